package com.elvator.rmbread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elvator.rmbread.kc.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The camera screen's jobs, frames fed as the camera delivers them after focusing. */
public class CameraTest extends CoreTest {

    /** The screen a main menu item opens, the app started as its launcher starts it. */
    private Intent fromMenu(int titleId) throws Exception {
        agreed();
        grantAll();
        MainActivity main = startApp();
        click(main, titleId);
        return started(main);
    }

    private Intent mode(int mode) {
        return new Intent(app, CaptureActivity.class).putExtra("mode", mode);
    }

    private String text(int id) {
        return app.getString(id);
    }

    /** The camera asks for its next frame after that many ms, not before. */
    private static void nextFrameAfter(Camera camera, long ms) {
        idleFor(ms - 1);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        idleFor(1);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void colourOfTheFrameCentreIsSpokenAndShownEveryTwoSeconds() throws Exception {
        CaptureActivity colour = capture(fromMenu(R.string.color_vague_read));
        assertTrue(spoke(text(R.string.string_begin_color_red)));
        assertEquals(View.VISIBLE, colour.findViewById(R.id.icon_focus).getVisibility());
        Camera camera = camera(colour);
        feed(camera, frame(camera, 76, 255, 85));
        waitUntil(() -> spoke(text(R.string.red)) && text(R.string.red).equals(ShadowToast.getTextOfLatestToast()));
        nextFrameAfter(camera, 2000);

        // mode 1 names by the same ranges: its formulas put pure green in the cyan range
        CaptureActivity accurate = capture(mode(1));
        Camera second = camera(accurate);
        feed(second, frame(second, 150, 44, 21));
        waitUntil(() -> spoke(text(R.string.cyan)));
    }
}
