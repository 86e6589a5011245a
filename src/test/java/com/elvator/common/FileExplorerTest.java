/*
 * Checks FileExplorer against a small folder built on Robolectric's external storage. In
 * single-pick mode it returns one path, in multi-pick mode an array of paths, and backing out of a
 * subfolder announces the parent once. folder() creates the files, open() starts the explorer on
 * them and drains the main looper, and lastBroadcast() reads the speakNow extra of the newest
 * broadcast. Speech is checked either through those broadcasts or through the object Host.speech()
 * connects, and both tests connect it before opening a screen.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.phoneapp.SpeakServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {
    /**
     * Builds Docs holding a.txt, b.pdf, c.mp3 and sub/d.doc. mkdirs and createNewFile leave
     * existing entries alone, so repeated calls give the same tree.
     */
    static File folder() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        new File(docs, "sub").mkdirs();
        for (String name : new String[] { "a.txt", "b.pdf", "c.mp3", "sub/d.doc" }) {
            new File(docs, name).createNewFile();
        }
        return docs;
    }

    static FileExplorer open(File folder, boolean multi) {
        // multi turns on multi-pick mode through multipleModeSupport, and TargetPath opens the
        // explorer directly on the folder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorer.class).putExtra("InvokeType", 2)
                .putExtra("TargetPath", folder.getAbsolutePath()).putExtra("multipleModeSupport", multi);
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
        // Runs whatever the explorer posted to the main looper during setup, so the list and its
        // announcement are in place before the caller asserts.
        Host.idle();
        return explorer;
    }

    /**
     * If nothing has been broadcast yet, get(-1) throws. If the newest broadcast has no speakNow
     * extra, the result is null.
     */
    static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getStringExtra("speakNow");
    }

    @Test
    public void listsDocumentsAndReturnsThePickedOnes() throws Exception {
        SpeakServiceStandIn speech = Host.speech();
        CursorGestureConfig.getInstance().setEnabled(false);
        File docs = folder();
        FileExplorer explorer = open(docs, false);
        // The list has three rows, not five: c.mp3 is left out and d.doc sits inside sub. The
        // folder comes first.
        assertEquals(3, explorer.mItemList.size());
        assertEquals("sub", explorer.mItemList.get(0).getCommonTitle());
        assertEquals("a.txt", explorer.mItemList.get(1).getCommonTitle());
        assertEquals("b.pdf", explorer.mItemList.get(2).getCommonTitle());
        // The arguments 3 and 2 match the three rows, two of which are files.
        assertEquals("[dm5]" + explorer.getString(StringResourceIds.directory_file_list, 3, 2), lastBroadcast());
        // From no selection the first down selects row 0 and the second reaches row 1, a.txt.
        // Centre then picks it.
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        assertEquals(new File(docs, "a.txt").getAbsolutePath(), shadowOf(explorer).getResultIntent().getStringExtra("FilePathName"));

        explorer = open(docs, true);
        long t = SystemClock.uptimeMillis();
        // A 700 ms hold on the list at (160, 60) with no movement. Afterwards the list has four
        // rows, one more than in single mode.
        explorer.mListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 60, 0));
        explorer.mListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 160, 60, 0));
        Host.idle();
        assertEquals(4, explorer.mItemList.size());
        // Three downs reach row 2, and the result below shows that this row is a.txt.
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_CENTER);
        // A right swipe confirms the selection and finishes with the picked paths.
        ListScreenTest.swipe(explorer.mListView, 20, 100, 280, 100);
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // FilePathNames holds a JSON-style array of quoted absolute paths, here with one entry.
        assertEquals("[\"" + new File(docs, "a.txt").getAbsolutePath() + "\"]",
                shadowOf(explorer).getResultIntent().getStringExtra("FilePathNames"));

        // select all, then one file taken out: the count spoken is of the files still selected
        explorer = open(docs, true);
        explorer.mListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 60, 0));
        explorer.mListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 160, 60, 0));
        Host.idle();
        // Down then centre acts on row 0. The next two downs reach row 2, a.txt, and centre takes
        // it out.
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_CENTER);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_CENTER);
        // item_setselected_w takes the action word, the title and a count, in that order.
        assertEquals("[dm5]" + explorer.getString(StringResourceIds.item_setselected_w,
                explorer.getString(StringResourceIds.unselect), "a.txt", 1), speech.lastSpoken());
    }

    @Test
    public void leavingAFolderAnnouncesOnlyTheParent() throws Exception {
        Host.speech();
        CursorGestureConfig.getInstance().setEnabled(false);
        FileExplorer explorer = open(folder(), false);
        // The first down selects row 0, sub, and centre enters it, leaving d.doc as the only row.
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_DOWN);
        ListScreenTest.key(explorer, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, explorer.mItemList.size());
        // Counts the broadcasts so far, so the check below requires exactly one more after going
        // back.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        explorer.onBackPressed();
        assertEquals(sent + 1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        // Returning to Docs repeats the same three-row announcement as the first open.
        assertEquals("[dm5]" + explorer.getString(StringResourceIds.directory_file_list, 3, 2), lastBroadcast());
    }
}
