/*
 * Checks that each row of the face settings screen stores its choice and that the camera screen
 * reads the stored values back when it returns. openSettings sends the right key and pauses and
 * stops the camera screen as a covering activity would. It then builds the settings screen from
 * the intent the camera started. Other tests cover a camera that cannot open and the default
 * picture size when no size is 4:3 or wide.
 */
package com.elvator.rmbread.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.entity.PhotoInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FaceSettingsTest extends FaceTestBase {
    PhotoInfo newestPhoto() {
        List<String> rows = rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Returns null while the image store has no row, so waitUntil can poll before the first
        // save.
        return rows.isEmpty() ? null : JSON.parseObject(rows.get(0), PhotoInfo.class);
    }

    FaceSettingActivity openSettings(FaceDetectActivity camera) {
        key(camera, KeyEvent.KEYCODE_DPAD_RIGHT);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceSettingActivity.class.getName(), intent.getComponent().getClassName());
        // The camera screen is paused and stopped, not destroyed, so the test can later restart it
        // from the same controller.
        screen.pause().stop();
        FaceSettingActivity settings = Robolectric.buildActivity(FaceSettingActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    @Test
    public void eachChoiceIsStoredAndTheCameraReadsItBack() throws Exception {
        Camera.Parameters back = device(0);
        // The first 4:3 size, 1600x1200, becomes the default picture size, as row 3 shows below.
        back.set("picture-size-values", "1600x1200,1280x720,640x480");
        back.set("preview-size-values", "640x480,1280x720");
        back.set("max-num-detected-faces-hw", 5);
        FaceDetectActivity camera = openCamera();
        later(1);
        key(camera, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil(() -> newestPhoto() != null);
        PhotoInfo high = newestPhoto();
        // The first photo uses the defaults, high quality with shutter sound, as the baseline for
        // the photo taken after the changes.
        assertTrue(JpegCamera.shutterSound);

        FaceSettingActivity settings = openSettings(camera);
        List<String> rows = rows(settings);
        assertEquals(6, rows.size());
        assertTrue(rows.toString(), rows.get(3).contains("照片分辨率,1600x1200(4:3)"));
        // Row 0 toggles video mode, row 1 the shutter sound, row 2 clicked twice ends at low
        // quality, row 3 opens a list of two sizes whose row 1 is 1280x720, and rows 4 and 5 turn
        // face detection off and the address on.
        click(settings, 0);
        assertTrue(spoke("已切换为录像"));
        click(settings, 1);
        click(settings, 2);
        click(settings, 2);
        click(settings, 3);
        assertEquals(2, settings.getListItems().size());
        click(settings, 1);
        click(settings, 4);
        click(settings, 5);
        assertTrue(rows(settings).toString(), rows(settings).get(2).contains("照片质量,低"));
        assertTrue(FacePrefs.isVideoRecordMode(app));
        assertFalse(FacePrefs.isPictureSound(app));
        assertEquals("低", FacePrefs.getPictureQuality(app));
        assertEquals("1280x720", FacePrefs.getBackPictureSize(app));
        assertFalse(FacePrefs.isFaceDetectOpen(app));
        assertTrue(FacePrefs.isAddressOpen(app));

        settings.finish();
        // The camera screen gets a cancelled result, then is restarted and its preview surface
        // recreated, as when the settings screen closes.
        shadowOf(camera).receiveResult(new Intent(camera, FaceSettingActivity.class), Activity.RESULT_CANCELED, null);
        screen.restart().start().resume();
        surfaceCreated(camera);
        assertEquals(app.getString(R.string.string_face_video_menu_tips_1),
                ((TextView) camera.findViewById(R.id.face_textview)).getText().toString());
        // The left key switches back to photo mode, so the centre key takes a photo, now without
        // shutter sound.
        key(camera, KeyEvent.KEYCODE_DPAD_LEFT);
        key(camera, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(JpegCamera.shutterSound);
        waitUntil(() -> !high.getUrl().equals(newestPhoto().getUrl()));
        PhotoInfo low = newestPhoto();
        assertEquals("低", low.getQuality());
        assertEquals("1280x720", low.getResolving_power());
        // The sizes differ, so bytes are compared per pixel: 1,920,000 pixels for the high photo
        // against 921,600 for the low, and the low one must use under half the high one's bytes
        // per pixel.
        double highBytesPerPixel = new File(high.getUrl()).length() / (1600.0 * 1200);
        double lowBytesPerPixel = new File(low.getUrl()).length() / (1280.0 * 720);
        assertTrue(highBytesPerPixel + " " + lowBytesPerPixel, lowBytesPerPixel < highBytesPerPixel / 2);
        screen.pause().stop().destroy();
    }

    @Test
    public void cameraThatCannotOpenIsSpokenAndSettingsStillOpen() {
        // Opening any camera now throws, and the screen reports the failure in speech.
        JpegCamera.busy = true;
        FaceDetectActivity camera = openCamera();
        assertTrue(spoke("摄像头打开失败"));
        FaceSettingActivity settings = openSettings(camera);
        assertEquals(6, settings.getListItems().size());
        click(settings, 3);
        // With no camera opened there are no picture sizes, so the resolution list is empty.
        assertEquals(0, settings.getListItems().size());
    }

    @Test
    public void cameraWithNoFourThreeOrWidePictureSizeTakesItsFirst() {
        // 1280x800 and 640x400 are both 16:10, neither 4:3 nor 16:9, so the first is stored as
        // soon as the screen opens.
        device(0).set("picture-size-values", "1280x800,640x400");
        openCamera();
        assertEquals("1280x800", FacePrefs.getBackPictureSize(app));
        screen.pause().stop().destroy();
    }
}
