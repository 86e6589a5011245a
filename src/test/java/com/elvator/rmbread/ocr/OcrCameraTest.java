/*
 * Tests reading with the camera: a manual shot that opens the read text in the editor, the
 * automatic loop that speaks and stores a session, and the image and banknote modes by photo and
 * by camera. Two shadows make this possible off a device. FrameCamera records the camera that
 * registered a preview callback so tests can push frames to it. JpegYuvImage encodes those NV21
 * frames in Java. camera() starts the screen from the intent the menu clicks produced, creates its
 * surface and returns it. frame() renders a line of text into a sensor-shaped NV21 buffer, and
 * shutter() presses the center key.
 */
package com.elvator.rmbread.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.elvator.rmbread.ocr.fragment.OCRCameraActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** Read words with the camera: a manual shot, and the automatic loop. */
@Config(shadows = {OcrCameraTest.FrameCamera.class, OcrCameraTest.JpegYuvImage.class})
public class OcrCameraTest extends OcrTestBase {
    /** The camera whose preview frames the test hands over. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * Replaced each time a preview callback is set, so it names the camera of the screen
         * opened last; frame() reads the preview size from it and fails if no callback has been
         * set yet.
         */
        static FrameCamera last;

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            super.setPreviewCallback(callback);
            last = this;
        }

        Camera.Size previewSize() {
            return getParameters().getPreviewSize();
        }
    }

    /** The JPEG encoder of camera frames (native code on a device). */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // NV21 holds w*h luma bytes, then one interleaved V,U pair per 2x2 block. The chroma
            // index is w*h + (y/2)*w + (x with its low bit cleared), V first and U next.
            int w = real.getWidth(), h = real.getHeight();
            byte[] nv21 = real.getYuvData();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int l = (nv21[y * w + x] & 0xff) - 16, uv = w * h + y / 2 * w + (x & ~1);
                    int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                    // The conversion uses limited-range coefficients. For white (Y 235, U and V
                    // 128), l is 219 and 1.164*219 rounds to 255 in each channel.
                    pixels[y * w + x] = Color.rgb(clamp(1.164f * l + 1.596f * v), clamp(1.164f * l - 0.813f * v - 0.391f * u),
                            clamp(1.164f * l + 2.018f * u));
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            // Only the requested rectangle is cut from the full frame before it is encoded.
            return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(float value) {
            // Rounds, then bounds the value to 0..255; a black level below 16, such as l = -16,
            // gives -18.6 and becomes 0.
            return Math.max(0, Math.min(255, Math.round(value)));
        }
    }

    private Thread.UncaughtExceptionHandler handler;
    private ActivityController<OCRCameraActivity> controller;
    private String text;

    @Before
    public void keepHandler() {
        // Saved before each test and put back after it, so a handler set during one test does not
        // stay for the next.
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void closeCamera() {
        if (controller != null) {
            // Releases the screen and its camera; the loop in the banknote test calls this itself
            // and clears controller, so the teardown does not repeat it.
            controller.pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** The camera screen the menu items open, its preview running. */
    private OCRCameraActivity camera(OcrRecognizeActivity menu, String... items) {
        for (String item : items) {
            click(menu, item);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(OCRCameraActivity.class, intent).setup();
        OCRCameraActivity camera = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
                camera.findViewById(com.elvator.rmbread.kc.R.id.preview_view))).getFakeSurfaceHolder();
        // A copy is iterated so that callbacks which change the holder's callback list during
        // surfaceCreated do not break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
        return camera;
    }

    /** A preview frame (NV21, landscape as the sensor gives it) of a page held upright. */
    private static byte[] frame(String line) {
        Camera.Size size = FrameCamera.last.previewSize();
        // The page is drawn portrait, its width being the preview height. Turning it -90 degrees
        // gives a landscape bitmap of exactly the preview size.
        Bitmap page = Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text a tenth of the page width high, starting a twelfth in and centred vertically.
        paint.setTextSize(page.getWidth() / 10f);
        canvas.drawText(line, page.getWidth() / 12f, page.getHeight() / 2f, paint);
        Matrix matrix = new Matrix();
        matrix.setRotate(-90);
        Bitmap sensor = Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), matrix, true);
        int w = sensor.getWidth(), h = sensor.getHeight();
        int[] pixels = new int[w * h];
        sensor.getPixels(pixels, 0, w, 0, 0, w, h);
        // One luma byte per pixel plus one chroma byte pair per 2x2 block gives w*h*3/2 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // An integer forward conversion: white gives ((220*255+128)>>8)+16 = 219+16 = 235,
                // and its chroma both come to 128.
                nv21[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, V at the even index
                // and U at the next, matching the decoder above.
                if (y % 2 == 0 && x % 2 == 0) {
                    nv21[w * h + y / 2 * w + x] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[w * h + y / 2 * w + x + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static void shutter(Activity camera) {
        // The key goes straight to onKeyDown, not through dispatch; the idle lets the shot's
        // posted work run.
        camera.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
    }

    @Test
    public void aManualShotOpensItsWordsInTheEditor() throws Exception {
        OCRCameraActivity camera = camera(open(8), "拍照识字", "通用文字");
        // before the first preview frame a shot finds nothing, and the next one still works
        shutter(camera);
        FrameCamera.last.invokePreviewCallback(frame("今天天气很好"));
        shutter(camera);
        await(() -> (text = editorText()) != null);
        assertEquals("今天天气很好", text);
        assertTrue(dialogsClosed());
        // The manual shot is stored once in the manual results.
        Cursor cursor = OcrResultProvider.queryManuals();
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void theAutomaticLoopReadsAtTheChosenIntervalAndSavesOneSession() throws Exception {
        OcrRecognizeActivity menu = open(8);
        click(menu, "自动识字间隔");
        // The interval screen's result is delivered as if it had returned OK with the chosen value
        // 1.
        shadowOf(menu).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SelectResult1", 1));
        idle();
        OCRCameraActivity camera = camera(menu, "自动识字", "通用文字");
        FrameCamera.last.invokePreviewCallback(frame("你好世界"));
        shutter(camera);
        // Column 1 of the single date row must reach at least 2, so the loop has stored two or
        // more reads under one date.
        await(() -> {
            Cursor dates = OcrResultProvider.queryAutoDateCounts();
            boolean two = dates.moveToFirst() && dates.getCount() == 1 && dates.getInt(1) >= 2;
            dates.close();
            return two;
        });
        assertTrue(spoke("你好世界"));
        // The automatic loop speaks its result and opens no editor.
        assertEquals(null, editorText());
    }

    @Test
    public void imagesAndBanknotesAreAnsweredInTheEditorByPhotoAndByCamera() throws Exception {
        photo("Pets", "red.png", solid(Color.RED, 300, 200));
        // Each pair is a mode number and the opening its answer must start with; both modes offer
        // the same two entries.
        String[][] modes = {{"11", "你问的是：请描述这张图片的内容"}, {"13", "你问的是：这是哪种面额的人民币？"}};
        for (String[] mode : modes) {
            OcrRecognizeActivity menu = open(Integer.parseInt(mode[0]));
            assertEquals(Arrays.asList("拍照识别", "图片识别"), titles(menu));
            click(menu, "图片识别");
            await(() -> titles(menu).contains("Pets"));
            click(menu, "Pets");
            click(menu, "red.png");
            await(() -> (text = editorText()) != null);
            // The answer reports the picture's size and an average colour starting "RGB(25", which
            // fits a pure red of 255.
            assertTrue(text, text.startsWith(mode[1]) && text.contains("宽300像素，高200像素，平均颜色是RGB(25"));

            // Two backs leave the photo file list and then the folder list, returning to the
            // mode's top menu.
            menu.back();
            menu.back();
            OCRCameraActivity camera = camera(menu, "拍照识别");
            FrameCamera.last.invokePreviewCallback(frame("十元"));
            shutter(camera);
            await(() -> (text = editorText()) != null);
            assertTrue(text, text.startsWith(mode[1]) && text.contains("宽"));
            assertTrue(dialogsClosed());
            closeCamera();
            // Cleared so that the next pass, and the teardown, find no screen left open.
            controller = null;
        }
    }
}
