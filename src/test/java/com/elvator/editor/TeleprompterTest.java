/*
 * Walks one round trip from the editor into the teleprompter and back. The editor opens four
 * sentences and the cursor is moved into the second. The long-press menu's teleprompter entry
 * starts TeleprompterActivity with that sentence's index, and a long volume-down reads on from
 * there one sentence at a time. The result sent back on leaving moves the editor's cursor to the
 * last sentence read.
 */
package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elvator.support.tts.InVoiceEngine;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TeleprompterTest extends EditorTestBase {
    @Test
    public void readsOnFromTheSegmentAtTheCursorWaitingTheDelayAndReturnsItsOffset() {
        speech.settings.put("teleprompter_InVoice_Ordinal", InVoiceEngine.IflytekVoice.ordinal());
        speech.settings.put("supperedit_teleprompter_delay", 2);
        ContentDetailEditor.startWithContent(Robolectric.setupActivity(Activity.class), "第一句。第二句。第三句。第四句。", "识别结果");
        ContentDetailEditor editor = startNext(ContentDetailEditor.class);
        // Each sentence is four characters with its full stop, so six moves right leave the cursor
        // at offset 6, inside sentence index 1 (offsets 4 to 7), the focusIndex checked below.
        for (int i = 0; i < 6; i++) {
            key(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        later(1000);
        longKey(editor, KeyEvent.KEYCODE_ENTER);
        tap(menu(), "提词器");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(1, launch.getIntExtra("focusIndex", -1));
        TeleprompterActivity teleprompter = Robolectric.buildActivity(TeleprompterActivity.class, launch).setup().get();
        later(1000);
        assertEquals(1, teleprompter.getListView().getSelectedPosition());

        int before = speech.spoken.size();
        longKey(teleprompter, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(speech.spoken.get(before).endsWith("第二句。"));
        later(550);
        assertEquals(before + 1, speech.spoken.size());
        later(100);
        assertTrue(speech.lastSpoken().endsWith("第三句。"));
        later(2000);
        assertTrue(speech.lastSpoken().endsWith("第四句。"));

        teleprompter.onBackPressed();
        assertTrue(teleprompter.isFinishing());
        shadowOf(editor).receiveResult(launch, Activity.RESULT_OK, shadowOf(teleprompter).getResultIntent());
        // 12 is 3 × 4, the start offset of the fourth sentence, the last one read aloud above.
        assertEquals(12, editor.editText.getSelectionStart());
        assertFalse(editor.isFinishing());
    }
}
