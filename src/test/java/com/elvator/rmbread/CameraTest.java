/*
 * Drives CaptureActivity's camera modes with built NV21 frames. Each test opens the screen,
 * reaches into its camera manager for the opened Camera, and hands a frame over only after the
 * screen has asked for focus, which feed() asserts. nextFrameAfter then pins the exact pause the
 * screen leaves before asking again, so a test alternates feed and nextFrameAfter. Colour naming,
 * light level, the light finder's beep rate, barcode naming and lookup, the torch keys and cleanup
 * on leaving are each checked through spoken text, toasts, handler state or camera parameters.
 */
package com.elvator.rmbread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elvator.rmbread.kc.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The camera screen's jobs, frames fed as the camera delivers them after focusing. */
public class CameraTest extends CoreTest {

    /** The screen a main menu item opens, the app started as its launcher starts it. */
    private Intent fromMenu(int titleId) throws Exception {
        // Policy agreed and every permission granted, so the menu click goes straight to the
        // screen's start instead of a dialog.
        agreed();
        grantAll();
        MainActivity main = startApp();
        click(main, titleId);
        return started(main);
    }

    /**
     * Opens the capture screen directly with a chosen mode extra, skipping the menu and its
     * permission checks; the modes used here are 1, 4, 5 and 6.
     */
    private Intent mode(int mode) {
        return new Intent(app, CaptureActivity.class).putExtra("mode", mode);
    }

    private String text(int id) {
        return app.getString(id);
    }

    /** Once the screen has taken the frame in, the camera asks for the next one after that many ms, not before. */
    private void nextFrameAfter(CaptureActivity screen, Camera camera, long ms) throws Exception {
        // A pending decode_succeeded message on the screen's handler marks the frame as taken in.
        // Splitting the wait into ms - 1 and then 1 pins the delay exactly: for 2000, no focus
        // request exists after 1999 ms and one exists after 2000.
        waitUntil(() -> screen.getHandler().hasMessages(R.id.decode_succeeded));
        idleFor(ms - 1);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        idleFor(1);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void colourOfTheFrameCentreIsSpokenAndShownEveryTwoSeconds() throws Exception {
        // Opened from the colour menu item, which MainMenuTest shows carries mode 2.
        CaptureActivity colour = capture(fromMenu(R.string.color_vague_read));
        assertTrue(spoke(text(R.string.string_begin_color_red)));
        assertEquals(View.VISIBLE, colour.findViewById(R.id.icon_focus).getVisibility());
        Camera camera = camera(colour);
        // One frame, every pixel luma 76, V 255 and U 85, which the screen names red.
        feed(camera, frame(camera, 76, 255, 85));
        // The name must reach both speech and the latest toast.
        waitUntil(() -> spoke(text(R.string.red)) && text(R.string.red).equals(ShadowToast.getTextOfLatestToast()));
        // In this mode the screen asks for the next frame 2000 ms after taking one in.
        nextFrameAfter(colour, camera, 2000);

        // mode 1 names by the same ranges: its formulas put pure green in the cyan range
        CaptureActivity accurate = capture(mode(1));
        // Starting a second screen moves the shared controller to it, and its camera is looked up
        // afresh.
        Camera second = camera(accurate);
        feed(second, frame(second, 150, 44, 21));
        waitUntil(() -> spoke(text(R.string.cyan)));
    }

    @Test
    public void lightLevelIsSpokenAfterEachSpeechEnds() throws Exception {
        CaptureActivity light = capture(fromMenu(R.string.light_detect));
        assertTrue(spoke(text(R.string.string_begin_lightness)));
        Camera camera = camera(light);
        // Counted after the opening prompt, so the unchanged size below shows the first reading
        // added no speech.
        int before = speech.spoken.size();
        feed(camera, frame(camera, 200, 128, 128));
        // the first reading after the start is taken, not spoken
        waitUntil(() -> light.menuIndex == 1);
        // menuIndex reaching 1 marks the first reading as taken while nothing was spoken.
        assertEquals(before, speech.spoken.size());
        nextFrameAfter(light, camera, 1000);
        // A luma of 10 is named by the darkest wording.
        feed(camera, frame(camera, 10, 128, 128));
        waitUntil(() -> spoke(text(R.string.string_very_much_black)));
        nextFrameAfter(light, camera, 1000);
        feed(camera, frame(camera, 200, 128, 128));
        // The same 200-luma frame that was only taken at first is now spoken as level 8.
        waitUntil(() -> spoke(text(R.string.string_light_level) + 8));
    }

    @Test
    public void lightFinderRepeatsFasterTheMoreBrightPixels() throws Exception {
        // Mode 4 is the light finder, as its opening prompt shows.
        CaptureActivity finder = capture(mode(4));
        assertTrue(spoke(text(R.string.string_begin_finder_lightn)));
        Camera camera = camera(finder);
        AtomicInteger beeps = new AtomicInteger();
        ((MediaPlayer) field(field(finder, "beepManager"), "player")).setOnCompletionListener(mp -> beeps.incrementAndGet());
        // A frame with every pixel at full luma; the finder answers it with a restartDelay of 50.
        byte[] bright = frame(camera, 255, 128, 128);
        feed(camera, bright);
        waitUntil(() -> finder.restartDelay == 50);
        // Beeps are counted only during the 1000 ms before the next frame request; each beep lasts
        // 100 ms by the media info set in CoreTest.
        beeps.set(0);
        nextFrameAfter(finder, camera, 1000);
        int brightBeeps = beeps.get();
        byte[] some = frame(camera, 0, 128, 128);
        // Copies the bright luma into the first 1000 pixels only, so the frame is partly bright
        // and the delay becomes 1500.
        System.arraycopy(bright, 0, some, 0, 1000);
        feed(camera, some);
        waitUntil(() -> finder.restartDelay == 1500);
        nextFrameAfter(finder, camera, 1000);
        // An all-dark frame gives the longest delay, 2000.
        feed(camera, frame(camera, 0, 128, 128));
        waitUntil(() -> finder.restartDelay == 2000);
        beeps.set(0);
        // 4100 ms at a 2000 ms spacing must still hold a beep, and the fully bright second must
        // have had more than twice as many.
        idleFor(4100);
        assertTrue(beeps.get() >= 1 && brightBeeps > beeps.get() * 2);
        // Pausing must drop the repeating runnable from the handler.
        controller.pause();
        assertFalse(finder.handler.hasCallbacks(finder.autoRestartRunnable));
    }

    /** A frame showing the EAN-13 code in black on white across its middle. */
    private static byte[] barcode(Camera camera, String code) {
        // White luma with neutral chroma 128, so only the bars carry dark pixels.
        byte[] data = frame(camera, 255, 128, 128);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The bar matrix spans the full preview width and half its height.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, size.width, size.height / 2);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // Rows are shifted down by a quarter of the height, so the bars fill the
                    // middle half; only the luma plane, the first width × height bytes, is
                    // written.
                    data[(y + size.height / 4) * size.width + x] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void barcodeIsNamedOnceAndSpokenOnLaterScans() throws Exception {
        agreed();
        startApp();
        // Mode 6 names an unknown code by starting a form for result with the code as its barcode
        // extra.
        CaptureActivity naming = capture(mode(6));
        assertTrue(spoke(text(R.string.string_begin_barcode_read_tips2)));
        Camera camera = camera(naming);
        feed(camera, barcode(camera, "6901234567892"));
        waitUntil(() -> shadowOf(naming).peekNextStartedActivityForResult() != null);
        Intent compose = started(naming);
        assertEquals("6901234567892", compose.getStringExtra("barcode"));
        BarcodeNameCompose form = start(BarcodeNameCompose.class, compose);
        // Saving with an empty name is refused aloud and the form stays open.
        form.findViewById(R.id.button2).performClick();
        assertTrue(spoke(text(R.string.string_compose_not_empty)));
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.barcodeNaming)).setText("牛奶");
        form.findViewById(R.id.button2).performClick();
        assertTrue(spoke(text(R.string.string_saved)));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Handing the form's OK back to the scanning screen lets it ask for the next frame after
        // 1000 ms.
        shadowOf(naming).receiveResult(compose, Activity.RESULT_OK, null);
        nextFrameAfter(naming, camera, 1000);
        // The same code scanned again is now announced with its stored name.
        feed(camera, barcode(camera, "6901234567892"));
        waitUntil(() -> spoke(text(R.string.string_barcode_to_1) + "牛奶"));

        // Mode 5 only reads codes: a named one is spoken with a [p300] prefix, an unnamed one with
        // string_barcode_to_2.
        CaptureActivity scan = capture(mode(5));
        assertTrue(spoke(text(R.string.string_begin_barcode_read_tips)));
        Camera back = camera(scan);
        feed(back, barcode(back, "6901234567892"));
        waitUntil(() -> spoke("[p300]牛奶"));
        nextFrameAfter(scan, back, 1000);
        feed(back, barcode(back, "4006381333931"));
        waitUntil(() -> spoke(text(R.string.string_barcode_to_2)));
    }

    @Test
    public void volumeKeysToggleTheTorchAndBackLeaves() throws Exception {
        CaptureActivity screen = capture(fromMenu(R.string.light_detect));
        Camera camera = camera(screen);
        Camera.Parameters torch = camera.getParameters();
        // The camera reports torch support only once flash-mode-values lists it, so the key
        // handling has a torch mode to switch to.
        torch.set("flash-mode-values", "off,torch");
        torch.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(torch);
        // Keys go straight to onKeyDown: volume up turns the torch on and volume down turns it
        // off.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(spoke(text(R.string.string_open_torch)));
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(spoke(text(R.string.string_clode_torch)));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheScreenStopsItsBatteryWatchAndItsRepeatingTask() throws Exception {
        CaptureActivity finder = capture(mode(4));
        // The battery receiver is registered while the screen is resumed and must be gone after
        // pause.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        assertTrue(shadowOf(app).hasReceiverForIntent(battery));
        controller.pause();
        assertFalse(shadowOf(app).hasReceiverForIntent(battery));
        controller.stop().destroy();
        // 4000 ms after destroy, the repeating runnable must not be pending.
        idleFor(4000);
        assertFalse(finder.handler.hasCallbacks(finder.autoRestartRunnable));
    }
}
