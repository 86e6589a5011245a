/*
 * Drives the camera screen in Robolectric through key presses, gestures and face reports, and
 * checks what it speaks, draws, stores and saves. Each test first builds the device through the
 * camera parameters from FaceTestBase. It then opens the screen, advances the looper clock with
 * later and presses keys, and at the end takes the screen through pause, stop and destroy. Face
 * reports go straight to the listener the screen set on the camera, so detect works only after
 * openCamera. Saved photos and videos are read back as the info JSON of their media-store rows,
 * newest first.
 */
package com.elvator.rmbread.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.editor.HistoryDialog;

import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.face.util.HackyViewPager;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.entity.PhotoInfo;
import com.elvator.rmbread.ocr.entity.VideoInfo;
import com.elvator.rmbread.video.IjkPlayerActivity;
import com.elvator.support.app.ConfirmDialog;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class FaceCameraTest extends FaceTestBase {
    /**
     * Builds a face in the camera's driver coordinates, where the frame runs from -1000 to 1000 on
     * each axis.
     */
    static Camera.Face face(int left, int top, int right, int bottom) {
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(left, top, right, bottom);
        face.score = 90;
        return face;
    }

    /** The camera's face-detection listener reports these faces. */
    static void detect(Camera.Face... faces) {
        Camera camera = CameraRecorder.getInstance().getCamera();
        // Takes the listener the screen registered from the camera's private field and calls it as
        // the device would; the camera comes from the CameraRecorder singleton, so the screen must
        // already be open.
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(camera, "mFaceListener");
        listener.onFaceDetection(faces, camera);
        // Runs the work the listener posted to the main looper, so its effects are in place for
        // the next assertion.
        idle();
    }

    @Test
    public void facesAreDrawnAndSpokenAndNoFaceIsSaid() {
        // A hardware face limit on the back camera makes face detection count as supported;
        // without it the screen says detection is unsupported, as the next test shows.
        device(0).set("max-num-detected-faces-hw", 5);
        FaceDetectActivity activity = openCamera();
        assertTrue(spoke(app.getString(R.string.string_face_photo_menu_tips_1)));

        later(6);
        detect(face(-600, -600, -100, -100), face(100, 100, 600, 600));
        assertTrue(speech.spoken.toString(), spoke("2张人脸"));
        FaceView faceView = activity.findViewById(R.id.face_view);
        faceView.layout(0, 0, 400, 400);
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        faceView.draw(new Canvas(drawn));
        // driver (-350,-350) and (350,350): the centres of the two faces on the view
        assertTrue(drawn.getPixel(130, 270) != 0 && drawn.getPixel(270, 130) != 0);
        // The boxes span 80 to 180 and 220 to 320 pixels on each axis, so the middle pixel 200
        // falls in the gap between them and must stay transparent.
        assertEquals(0, drawn.getPixel(200, 200));

        later(6);
        // 600 x 600 of the camera's 2000 x 2000 frame: small, whatever the screen's size
        detect(face(-900, -300, -300, 300));
        // The face spans x -900 to -300 and y -300 to 300, centred on one axis and off to one side
        // on the other; the spoken text gives its size and its place in the frame.
        assertTrue(speech.lastSpoken(), speech.lastSpoken().contains("人脸较小，位于中上"));

        // An empty report followed by eleven seconds without faces leads the screen to say that no
        // face is detected.
        detect();
        later(11);
        assertTrue(spoke("没有检测到人脸"));
        screen.pause().stop().destroy();
    }

    @Test
    public void cameraWithoutFaceDetectionTurnsItOff() {
        openCamera();
        // No hardware face limit is set here, so the back camera reports no face detection; the
        // screen says so and turns the stored setting off.
        assertTrue(spoke("当前摄像头不支持人脸检测"));
        assertFalse(FacePrefs.isFaceDetectOpen(app));
        screen.pause().stop().destroy();
    }

    /** The saved photos of the face_photo folder, as the media store lists them, newest first. */
    List<PhotoInfo> photos() {
        List<PhotoInfo> photos = new ArrayList<>();
        for (String json : rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            photos.add(JSON.parseObject(json, PhotoInfo.class));
        }
        return photos;
    }

    @Test
    public void takePhotoSavesJpegWithRowAndInfo() throws Exception {
        FaceDetectActivity activity = openCamera();
        later(1);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(spoke("拍照完成"));
        // The row may appear later than the spoken confirmation, so the test polls for it.
        waitUntil(() -> photos().size() == 1);
        PhotoInfo photo = photos().get(0);
        File file = new File(photo.getUrl());
        assertEquals(new File(MediaFileUtil.getFacePhotoDir(), photo.getTitle() + ".jpg"), file);
        // The title is "photo" plus the fourteen digits of a yyyyMMddHHmmss stamp, the same
        // pattern the same-second test below uses for its file names.
        assertTrue(photo.getTitle().matches("photo\\d{14}"));
        assertEquals("高", photo.getQuality());
        // The stored resolution is the picture size the camera hands over, 800 wide and 600 high,
        // while the file below is stored upright with the two swapped.
        assertEquals("800x600", photo.getResolving_power());
        assertEquals(file.length(), photo.getSize());
        // taken in portrait: turned upright
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(600, bounds.outWidth);
        assertEquals(800, bounds.outHeight);
        screen.pause().stop().destroy();
    }

    @Test
    public void recordPauseResumeSaveAndDiscard() throws Exception {
        // The mode is stored before the screen opens, so the centre key starts, pauses and resumes
        // recording instead of taking photos.
        FacePrefs.setVideoRecordMode(app, true);
        FaceDetectActivity activity = openCamera();
        CameraRecorder recorder = CameraRecorder.getInstance();
        later(3);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(spoke("开始录像"));
        assertTrue(recorder.isRecording());
        later(3);
        TextView time = activity.findViewById(R.id.tv_video_recorder);
        // The label shows minutes and seconds: 0 minutes and the 3 seconds since recording began.
        assertEquals("录像中，0:3", time.getText().toString());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(speech.lastSpoken(), speech.lastSpoken().endsWith("录像已暂停，已录制3秒"));
        later(3);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(spoke("继续录像"));
        assertFalse(recorder.isPaused());
        later(2);
        // While recording, the right key opens a confirm dialog, and a right fling on it confirms
        // saving.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        ConfirmDialog finish = latestDialog();
        finish.onFlingRight();
        idle();
        assertTrue(spoke("视频保存成功"));
        List<String> videos = rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, videos.size());
        VideoInfo video = JSON.parseObject(videos.get(0), VideoInfo.class);
        assertTrue(video.getUrl().startsWith(MediaFileUtil.getFacePhotoDir() + "/video"));
        assertEquals(new File(video.getUrl()).getName(), video.getTitle() + ".mp4");
        // both segments, one second each, in one track
        assertEquals(50, MovieCreator.build(video.getUrl()).getTracks().get(0).getSamples().size());
        // The temp folder that held the segments must be empty once they are merged and saved.
        assertEquals(0, new File(MediaFileUtil.getVideoTempDir()).list().length);

        later(3);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(recorder.isRecording());
        later(2);
        // While recording, the down key asks to discard; confirming stops the recorder without
        // adding a row, so the count stays at the one video saved above and the temp folder is
        // emptied.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        ConfirmDialog discard = latestDialog();
        discard.onFlingRight();
        idle();
        assertFalse(recorder.isRecording());
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size());
        assertEquals(0, new File(MediaFileUtil.getVideoTempDir()).list().length);
        screen.pause().stop().destroy();
    }

    @Test
    public void zoomTorchSwitchCameraAndMode() {
        // device(0) returns the parameters object the shadow camera keeps, so whatever the screen
        // sets on it, such as zoom and flash mode, can be read back from back.
        Camera.Parameters back = device(0);
        back.set("zoom-supported", "true");
        back.set("max-zoom", 30);
        back.set("flash-mode-values", "off,on,torch");
        back.set("flash-mode", "off");
        FaceDetectActivity activity = openCamera();
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(speech.lastSpoken().endsWith("放大1级"));
        // One step up from 0 moves zoom to 3 of the maximum 30.
        assertEquals(3, back.getZoom());
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(speech.lastSpoken().endsWith("已恢复原始大小"));
        assertEquals(0, back.getZoom());

        // In photo mode the down key toggles between torch and off; in recording mode the same key
        // discards, as the test above shows.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getFlashMode());
        assertTrue(speech.lastSpoken().endsWith("闪光灯已打开"));
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getFlashMode());
        assertTrue(speech.lastSpoken().endsWith("闪光灯已关闭"));

        // The up key switches to camera id 1, spoken as the front camera; its parameters were
        // never given flash modes, so the down key there only speaks that flash is unsupported.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(speech.lastSpoken().endsWith("前置摄像头"));
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(speech.lastSpoken().endsWith("前置摄像头不支持闪光灯"));

        // The left key switches to video mode, stores it, and changes the tips text to the video
        // menu.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(FacePrefs.isVideoRecordMode(app));
        assertTrue(spoke("已切换到录像模式"));
        assertEquals(app.getString(R.string.string_face_video_menu_tips_1),
                ((TextView) activity.findViewById(R.id.face_textview)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void galleryOfTheModeOpensPhotosInTheViewerAndVideosInThePlayer() throws Exception {
        // Seeded 2, 1 and 0 days ago, so the newest-first order is 新照片, 照片二, 旧照片 and the viewer
        // opens on the newest at page 0; the video belongs to the other mode's gallery.
        seedPhoto("旧照片", 2);
        seedPhoto("照片二", 1);
        seedPhoto("新照片", 0);
        VideoInfo video = seedVideo("视频一", 1);
        FaceDetectActivity activity = openCamera();
        // The gesture with code -8 opens the gallery of the current mode, which in photo mode is
        // the viewer dialog.
        GestureHelper.startGesture(activity, -8);
        waitUntil(() -> latestDialog() instanceof PhotoViewDialog);
        PhotoViewDialog viewer = latestDialog();
        HackyViewPager pager = viewer.findViewById(R.id.iv_photo);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // the shown photo deleted in the viewer: the menu then belongs to the next one
        key(viewer, KeyEvent.KEYCODE_DEL);
        HistoryDialog menu = latestDialog();
        // The menu row at position 8, once its confirm dialog is flung right, removes the shown
        // photo, leaving 2 pages.
        menu.listView.performItemClick(null, 8, 0);
        ((ConfirmDialog) latestDialog()).onFlingRight();
        idle();
        assertEquals(2, pager.getAdapter().getCount());
        key(viewer, KeyEvent.KEYCODE_DEL);
        menu = latestDialog();
        // Item 0 of the new menu names 照片二, so after the deletion the viewer shows the next photo,
        // not a stale page.
        assertEquals("照片二", ((CommandItem) menu.listView.getAdapter().getItem(0)).cmdDes);
        menu.dismiss();
        key(viewer, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(viewer.isShowing());

        // The left key switches to video mode, so the same gesture now starts the player with the
        // single video as its playlist at position 0.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        GestureHelper.startGesture(activity, -8);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(IjkPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("playlistPos", -1));
        List<File> playlist = ReflectionHelpers.getStaticField(IjkPlayerActivity.class, "playlist");
        assertEquals(List.of(new File(video.getUrl())), playlist);
        screen.pause().stop().destroy();
    }

    @Test
    public void photoTakenInTheSameSecondAsAnotherGetsItsOwnName() throws Exception {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss");
        long now = System.currentTimeMillis();
        // Ten files cover each whole second from now to nine seconds on, so whatever second the
        // shot lands in soon after, its plain name is already taken; createNewFile succeeds only
        // because host empties the folder.
        for (int s = 0; s < 10; s++) {
            assertTrue(new File(MediaFileUtil.getFacePhotoDir(), "photo" + stamp.format(new Date(now + s * 1000)) + ".jpg").createNewFile());
        }
        FaceDetectActivity activity = openCamera();
        later(1);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil(() -> photos().size() == 1);
        PhotoInfo photo = photos().get(0);
        // The taken name gets a 1 after the fourteen digits, and the new file has content, unlike
        // the empty seeded ones.
        assertTrue(photo.getUrl(), photo.getUrl().matches(".*/face_photo/photo\\d{14}1\\.jpg"));
        assertTrue(new File(photo.getUrl()).length() > 0);
        screen.pause().stop().destroy();
    }
}
