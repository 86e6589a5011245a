package com.elvator.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.elvator.common.BaseItem;
import com.elvator.common.CommonIdRes;
import com.elvator.common.ListScreenTest;
import com.elvator.support.SupportTest;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Screens of the editor started as the app starts them, with the speech app stand-in connected. */
public abstract class EditorTestBase extends SupportTest {
    @Before
    public void freshClock() {
        // the clock starts again with each test; the last tap kept by the process does not
        EditorUtils.lastClickTime = -1000;
    }

    /** The activity the last started intent names, created with that intent. */
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each start is checked only
        // once.
        assertTrue("started: " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void click(Activity activity, int position) {
        ((ListView) activity.findViewById(CommonIdRes.list)).performItemClick(null, position, 0);
        idle();
    }

    protected static List<String> titles(List<BaseItem> items) {
        List<String> titles = new ArrayList<>();
        for (BaseItem item : items) {
            titles.add(String.valueOf(item.getCommonTitle()));
        }
        return titles;
    }

    protected static List<String> titles(CommonListActivity activity) {
        return titles(activity.getListItems());
    }

    /** Clicks the item of the list screen that bears this title. */
    protected static void click(CommonListActivity activity, String title) {
        // The first row with that title; when none matches, the assertion lists all titles.
        int position = titles(activity).indexOf(title);
        assertTrue(title + " in " + titles(activity), position >= 0);
        click(activity, position);
    }

    protected static void key(Activity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    protected static void longKey(Activity activity, int keyCode) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        activity.onKeyDown(keyCode, down);
        // Held just past the long-press timeout on the looper clock; the up event keeps the down
        // event's time.
        later(ViewConfiguration.getLongPressTimeout() + 10);
        activity.onKeyUp(keyCode, KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        idle();
    }

    /** Lets time pass on the main looper (delayed messages run). */
    protected static void later(long millis) {
        // Advances the looper clock and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The list dialog on top, with the titles of its rows. */
    protected static HistoryDialog menu() {
        return latestDialog();
    }

    protected static List<String> titles(HistoryDialog dialog) {
        List<BaseItem> items = new ArrayList<>();
        // Each row must be a BaseItem, or the cast throws.
        for (int i = 0; i < dialog.listView.getAdapter().getCount(); i++) {
            items.add((BaseItem) dialog.listView.getAdapter().getItem(i));
        }
        return titles(items);
    }

    protected static void tap(HistoryDialog dialog, String title) {
        int position = titles(dialog).indexOf(title);
        assertTrue(title + " in " + titles(dialog), position >= 0);
        dialog.listView.performItemClick(null, position, 0);
        idle();
    }

    /** A right swipe on the list: the selected row is tapped and the choice confirmed. */
    protected static void confirm(HistoryDialog dialog) {
        // A right swipe from x 20 to 300.
        ListScreenTest.swipe(dialog.listView, 20, 100, 300, 100);
    }

    /** A finger held on the view that long, then lifted: a tap, or with a second or more a long press. */
    protected static void press(View view, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    /** Types the text into the input dialog on top and confirms it. */
    protected static void input(String text) {
        InputDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(text);
        // The right button confirms the input.
        dialog.findViewById(R.id.btn_right).performClick();
        idle();
    }

    protected static void answer(boolean yes) {
        ConfirmDialog dialog = latestDialog();
        if (yes) {
            // A right fling answers yes, a left one no.
            dialog.onFlingRight();
        } else {
            dialog.onFlingLeft();
        }
        idle();
    }
}
