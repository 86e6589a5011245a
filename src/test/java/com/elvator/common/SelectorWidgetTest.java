/*
 * Opens SelectorWidget on one counter running from 1 to 10 and starting at 10. It checks that a
 * down key wraps the value to 1, a downward drag raises it by two, and a right swipe returns it as
 * SelectResult1. The voice-volume variant is built from a copy of the same intent with one added
 * extra.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.phoneapp.SpeakServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectorWidgetTest {
    @Test
    public void stepsAValueByKeyAndDragAndReturnsIt() {
        SpeakServiceStandIn speech = Host.speech();
        // The suffix 1 on each extra names the first counter. StartValue, EndValue and
        // CurrentValue set its range and starting value, and CounterPrompt its label.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectorWidget.class).putExtra("StartValue1", 1)
                .putExtra("EndValue1", 10).putExtra("CurrentValue1", 10).putExtra("CounterPrompt1", "间隔");
        SelectorWidget widget = Robolectric.buildActivity(SelectorWidget.class, intent).setup().get();
        // Down at 10, the end of the range, speaks 1, so the value wraps round.
        widget.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("[dm5][n2]1", speech.lastSpoken());

        View pad = widget.findViewById(CommonIdRes.linearlayout);
        long t = SystemClock.uptimeMillis();
        // A single 170 px downward move between down and up raises the value from 1 to 3.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 220, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 160, 220, 0));
        assertEquals("[dm5][n2]3", speech.lastSpoken());

        // A right swipe accepts and returns the current value, 3.
        ListScreenTest.swipe(pad, 20, 100, 280, 100);
        assertEquals(Activity.RESULT_OK, shadowOf(widget).getResultCode());
        assertEquals(3, shadowOf(widget).getResultIntent().getIntExtra("SelectResult1", -1));

        // the speech volume picker sends the volume tag with its sample phrase
        SelectorWidget volume = Robolectric.buildActivity(SelectorWidget.class, new Intent(intent)
                .putExtra("SpecialForVoiceVolume", true)).setup().get();
        volume.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(speech.lastSpoken(), speech.lastSpoken().startsWith("[v1]"));
    }
}
