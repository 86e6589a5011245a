/*
 * Base class for the Robolectric tests. Before each test it takes the application, initialises
 * CommonUtils with it and gets the speech service from Host; the helpers search that service's
 * spoken list. After a UI action, subclasses call idle to run queued main-looper work. When
 * results come from background threads, they call waitUntil, which repeats idle every 10 ms until
 * a condition holds or ten seconds pass.
 */
package com.elvator.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvator.common.CommonUtils;
import com.elvator.common.Host;
import com.elvator.phoneapp.SpeakServiceStandIn;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Speech goes to the stand-in of the companion app; main-looper work is run by idle(). */
@RunWith(RobolectricTestRunner.class)
public abstract class SupportTest {
    protected Application app;
    protected SpeakServiceStandIn speech;

    @Before
    public void connectSpeech() {
        app = RuntimeEnvironment.getApplication();
        CommonUtils.init(app);
        speech = Host.speech();
    }

    /**
     * Runs only the tasks already due on the main looper; delayed tasks stay queued until the
     * looper clock is advanced.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails once the 10000 ms deadline set above has passed, and lists everything spoken
            // so far to help find where the flow stopped.
            assertTrue("timed out; spoken: " + speech.spoken, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Matches a substring of any utterance, so a short text also matches a longer sentence that
     * contains it.
     */
    protected boolean spoke(String text) {
        for (String s : speech.spoken) {
            if (s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T latestDialog() {
        // The unchecked cast is checked only where the caller assigns the result, so a dialog of
        // another type fails there with a ClassCastException.
        return (T) ShadowDialog.getLatestDialog();
    }

    /**
     * Down time and event time are both now; tests pass two of these as the start and end points
     * of an onFling call.
     */
    protected static MotionEvent at(float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
    }
}
