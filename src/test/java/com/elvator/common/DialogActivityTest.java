/*
 * Drives DialogActivity through Robolectric with a fixed prompt and checks its three exits: a
 * rightward swipe or the centre key ends it with RESULT_OK, and a leftward swipe ends it with
 * RESULT_CANCELED. open() builds a fresh dialog for each case. The speech object from
 * Host.speech() records what is spoken.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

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
public class DialogActivityTest {
    /**
     * Passes the prompt as the PromptString extra. setup() takes the activity through create,
     * start and resume, so its text is set and spoken before this returns.
     */
    static DialogActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("PromptString", "删除文件");
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void okAndCancelByGestureAndKey() {
        SpeakServiceStandIn speech = Host.speech();
        DialogActivity dialog = open();
        // The shown text is the prompt followed by the swipe-right instruction string.
        String prompt = "删除文件" + dialog.getString(StringResourceIds.stroke_right_to_con);
        assertEquals(prompt, ((TextView) dialog.findViewById(CommonIdRes.text)).getText().toString());
        assertEquals("[dm5][n1]" + prompt, speech.lastSpoken());
        // The swipe runs from x 20 to x 280 at a fixed y, a rightward move, which accepts.
        ListScreenTest.swipe(dialog.findViewById(CommonIdRes.linearlayout), 20, 100, 280, 100);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        dialog = open();
        dialog.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        dialog = open();
        // The same swipe reversed, from 280 to 20, cancels and speaks the cancel string instead of
        // the prompt.
        ListScreenTest.swipe(dialog.findViewById(CommonIdRes.linearlayout), 280, 100, 20, 100);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals("[dm5]" + dialog.getString(StringResourceIds.cancel_return), speech.lastSpoken());
    }
}
