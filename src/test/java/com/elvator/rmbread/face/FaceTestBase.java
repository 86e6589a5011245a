package com.elvator.rmbread.face;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.alibaba.fastjson.JSON;
import com.android.providers.media.MediaProviderStandIn;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.elvator.common.BaseItem;
import com.elvator.common.CursorGestureConfig;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.ocr.entity.PhotoInfo;
import com.elvator.rmbread.ocr.entity.VideoInfo;
import com.elvator.support.SupportTest;
import com.elvator.support.ui.CommonListActivity;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host of the face screens: the speech app stand-in, a mounted card with free space, a media
 * store, and the camera and recorder as Robolectric's shadows, which here also hand over a JPEG
 * and write each recorded segment as an MP4, as the devices do.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the face screens read the time through System.currentTimeMillis: instrumented, they read the looper's clock
@Config(shadows = {FaceTestBase.JpegCamera.class, FaceTestBase.Mp4Recorder.class}, instrumentedPackages = "com.elvator.rmbread.face")
public abstract class FaceTestBase extends SupportTest {
    protected ActivityController<FaceDetectActivity> screen;

    @Before
    public void host() {
        ShadowCamera.clearCameraInfo();
        JpegCamera.busy = false;
        ReflectionHelpers.setStaticField(CameraRecorder.class, "instance", null);
        CursorGestureConfig.getInstance().setEnabled(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the photo folder is fixed when its class loads: the card stays the same from test to test
        ShadowEnvironment.setExternalStorageDirectory(new File(MediaFileUtil.getFacePhotoDir()).getParentFile().getParentFile().toPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        for (File file : new File(MediaFileUtil.getFacePhotoDir()).listFiles()) {
            file.delete();
        }
    }

    /** The parameters the camera with this id reports, changed in place to make the device. */
    static Camera.Parameters device(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    /** The camera screen, started with the intent the main menu builds, once its preview is up. */
    protected FaceDetectActivity openCamera() {
        screen = Robolectric.buildActivity(FaceDetectActivity.class, new Intent(app, FaceDetectActivity.class)).setup();
        surfaceCreated(screen.get());
        return screen.get();
    }

    /** A photo the camera saved days ago: its file and its media-store row with the info JSON. */
    protected PhotoInfo seedPhoto(String title, int daysAgo) throws IOException {
        File file = new File(MediaFileUtil.getFacePhotoDir(), title + ".jpg");
        Files.write(file.toPath(), jpeg(40, 30));
        PhotoInfo info = new PhotoInfo();
        info.setTitle(title);
        info.setQuality("高");
        info.setResolving_power("40x30");
        info.setSize(file.length());
        info.setUrl(file.getAbsolutePath());
        info.setCdate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        info.setFaceInfo("人脸较大");
        ContentValues row = row(file, info.getCdate(), JSON.toJSONString(info), "image/jpeg");
        row.put(MediaStore.Images.ImageColumns.PICASA_ID, row.getAsString(MediaStore.Images.ImageColumns.DESCRIPTION));
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return info;
    }

    /** A video the camera recorded days ago: a one-second MP4 and its row with the info JSON. */
    protected VideoInfo seedVideo(String title, int daysAgo) throws IOException {
        File file = new File(MediaFileUtil.getFacePhotoDir(), title + ".mp4");
        writeMp4(file.getAbsolutePath());
        VideoInfo info = new VideoInfo();
        info.setTitle(title);
        info.setSize(file.length());
        info.setUrl(file.getAbsolutePath());
        info.setCdate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        info.setDuration(1000);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                row(file, info.getCdate(), JSON.toJSONString(info), "video/mp4"));
        return info;
    }

    private static ContentValues row(File file, Date date, String json, String mimeType) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.Images.ImageColumns.DESCRIPTION, json);
        row.put(MediaStore.MediaColumns.DATE_ADDED, date.getTime() / 1000);
        return row;
    }

    /** The info JSON of the media-store rows of that kind, newest first. */
    protected List<String> rows(Uri uri) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, "date_added desc, _id desc")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DESCRIPTION)));
            }
        }
        return rows;
    }

    /** The camera hands the picture callback a JPEG of its picture size. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /** Another app holds the camera: it cannot be opened. */
        static boolean busy;
        /** Whether the last picture was taken with the shutter sound. */
        static boolean shutterSound;

        @Implementation
        protected static Camera open(int id) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutterSound = shutter != null;
            if (shutter != null) {
                shutter.onShutter();
            }
            Camera.Size size = getParameters().getPictureSize();
            jpeg.onPictureTaken(jpeg(size.width, size.height), null);
        }
    }

    /** The recorder writes the segment it recorded when stopped: 25 frames, one second. */
    @Implements(MediaRecorder.class)
    public static class Mp4Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try {
                writeMp4(getOutputPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void writeMp4(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Movie movie = new Movie();
            movie.addTrack(new Frames(25));
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /** A video track of n small frames at 25 per second. */
    static class Frames extends AbstractTrack {
        private final List<Sample> samples = new ArrayList<>();
        private final SampleDescriptionBox stsd = new SampleDescriptionBox();
        private final TrackMetaData meta = new TrackMetaData();

        Frames(int n) {
            super("camera");
            VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
            avc1.setWidth(1280);
            avc1.setHeight(720);
            avc1.setDataReferenceIndex(1);
            stsd.addBox(avc1);
            meta.setTimescale(25);
            meta.setWidth(1280);
            meta.setHeight(720);
            for (int i = 0; i < n; i++) {
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[] {0, 0, 0, 1, (byte) i})));
            }
        }

        public SampleDescriptionBox getSampleDescriptionBox() {
            return stsd;
        }

        public long[] getSampleDurations() {
            long[] durations = new long[samples.size()];
            Arrays.fill(durations, 1);
            return durations;
        }

        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        public String getHandler() {
            return "vide";
        }

        public List<Sample> getSamples() {
            return samples;
        }

        public void close() {
        }
    }

    /** A noisy picture as JPEG, so a lower quality gives a smaller file. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), x % 256, y % 256));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The display system creates the preview surface of the camera screen. */
    static void surfaceCreated(FaceDetectActivity activity) {
        CameraSurfaceView view = activity.findViewById(com.elvator.rmbread.kc.R.id.camera_surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    /** Taps the row of the list screen. */
    static void click(CommonListActivity activity, int position) {
        activity.getListView().performItemClick(null, position, 0);
        idle();
    }

    /** What each row of the list screen speaks. */
    static List<String> rows(CommonListActivity activity) {
        List<String> rows = new ArrayList<>();
        for (BaseItem item : activity.getListItems()) {
            rows.add(item.getDfCommonSpeakString(activity));
        }
        return rows;
    }

    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    static void key(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

}
