/*
 * Exercises ListTouchFormActivity through two small subclasses. Menu is a three-row first level
 * whose click records the position and opens a two-row second level; LongList is forty rows that
 * overflow the screen. key, swipe and twoFingerSwipe build key and touch sequences and drain the
 * main looper, and other tests in the package reuse key and swipe. One test checks that one-finger
 * vertical swipes move the selection a single row while two-finger moves scroll or fling. The
 * other checks key moves, the spoken position, the chime effect, a click into level 2 and a left
 * swipe back.
 */
package com.elvator.common;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.view.CommonListView;
import com.elvator.support.SupportTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ListScreenTest extends SupportTest {
    /** A two-level menu as the app's list screens build one. */
    public static class Menu extends ListTouchFormActivity {
        /**
         * Holds the level-1 positions clicked, in order. Level 2 has no listener, so only level-1
         * clicks land here.
         */
        final List<Integer> clicks = new ArrayList<Integer>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            notifyNewLevelEnter(this, new LevelInfo(new int[] { StringResourceIds.ok, StringResourceIds.back, StringResourceIds.search },
                    (parent, view, position, id) -> {
                        clicks.add(position);
                        // Each click pushes level 2, with select and unselect rows and no click
                        // listener.
                        notifyNewLevelEnter(this, new LevelInfo(new int[] { StringResourceIds.select, StringResourceIds.unselect }, null, null, null));
                    }, null, null));
        }

        @Override
        public void onBackPressed() {
            // Above level 1, back steps down one level. Only at level 1 does the activity's own
            // back handling run.
            if (mCurrentLevel > 1) {
                notifyBackToPreviousLevel(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    /** Forty rows, more than the screen shows. */
    public static class LongList extends ListTouchFormActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Forty copies of the same string, so rows differ only by position.
            int[] ids = new int[40];
            Arrays.fill(ids, StringResourceIds.ok);
            notifyNewLevelEnter(this, new LevelInfo(ids, null, null, null));
        }
    }

    /**
     * Sends down then up, as a physical press arrives, then drains the looper so speech and level
     * changes settle before asserts.
     */
    static void key(ListTouchFormActivity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Host.idle();
    }

    /** A one-finger swipe from y0 to y1 on the view, as the touch screen reports it. */
    public static void swipe(View view, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four MOVE events at 1/5 to 4/5 of the way, 20 ms apart. For example, x0 20 and x1 280
        // give x 72, 124, 176 and 228, then UP at 280 after 100 ms.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        Host.idle();
    }

    /** A two-finger move from y0 to y1 in the given time, the second finger 60 px to the right. */
    static void twoFingerSwipe(View view, int y0, int y1, int millis) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        // Pointer 0 keeps the default id 0, and the second finger gets id 1.
        properties[1].id = 1;
        for (int i = 0; i <= 6; i++) {
            // y stays at y0 for i 0 and 1, then moves a quarter of the way per step until i 5
            // reaches y1; i 6 lifts there. For example, 40 to 400 gives 40, 40, 130, 220, 310,
            // 400, 400.
            int y = y0 + (y1 - y0) * Math.max(0, Math.min(i, 5) - 1) / 4;
            // i 0 is the first finger down and i 1 the second finger down at pointer index 1. i 6
            // is the final up, and every other step is a move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
            coords[0].x = 100;
            coords[1].x = 160;
            coords[0].y = coords[1].y = y;
            // The first and last events carry one pointer, and all others carry both.
            int pointers = i == 0 || i == 6 ? 1 : 2;
            // Event times spread the gesture over millis and reach the end at i 5; the final up
            // shares that time. For example, millis 100 gives 0, 20, 40, 60, 80, 100, 100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * Math.min(i, 5) / 5, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            Host.idle();
        }
    }

    @Test
    public void swipesStayOnTheirRowAndTwoFingerMovesScroll() throws InterruptedException {
        CursorGestureConfig.getInstance().setEnabled(false);
        CommonListView list = Robolectric.buildActivity(LongList.class).setup().get().mListView;
        Host.idle();

        // Two downward swipes from no selection end on row 1: the first selects row 0, and the
        // second moves one row, not as far as the finger travelled.
        swipe(list, 100, 40, 100, 300);
        swipe(list, 100, 40, 100, 300);
        // Waits for any fling to stop before reading the position.
        waitUntil(() -> !list.isFlinging());
        assertEquals(1, list.getSelectedPosition());
        swipe(list, 100, 300, 100, 40);
        waitUntil(() -> !list.isFlinging());
        assertEquals(0, list.getSelectedPosition());

        // A two-finger move from 40 to 400 in 100 ms ends on the last row, 39.
        twoFingerSwipe(list, 40, 400, 100);
        waitUntil(() -> !list.isFlinging());
        assertEquals(39, list.getSelectedPosition());

        // 100 px in 50 ms leaves the list still flinging right after the gesture.
        twoFingerSwipe(list, 200, 300, 50);
        assertTrue(list.isFlinging());
        waitUntil(() -> !list.isFlinging());
    }

    @Test
    public void keysAndGesturesMoveSpeakAndClickThroughLevels() {
        // With serial-number prompting on and not placed first, the spoken row ends with its
        // position after the title.
        speech.settings.put("SerialNumberPromptEnabled", true);
        speech.settings.put("SerialNumberPromptAtFirst", false);
        SpeakServiceManager.getInstance().reload();
        CursorGestureConfig.getInstance().setEnabled(false);
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        Host.idle();

        // From no selection, down selects row 0. Up from row 0 then wraps to the last row, 2.
        key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, menu.mListView.getSelectedPosition());
        assertTrue(speech.lastSpoken(), speech.lastSpoken().endsWith("确定[n2]第1项，共3项"));
        key(menu, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, menu.mListView.getSelectedPosition());

        // A downward swipe from the last row lands on row 0, and the chime-up effect is recorded.
        swipe(menu.mListView, 100, 40, 100, 300);
        assertEquals(0, menu.mListView.getSelectedPosition());
        assertTrue(speech.events.contains("effect:" + SystemUtils.SoundEffect.EFFECT_TYPE_TB_CHIME_UP.effectValue));

        // Centre clicks row 0: the listener records it, and the two-row level 2 replaces the three
        // rows.
        key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, menu.clicks.size());
        assertEquals(2, menu.mCurrentLevel);
        assertEquals(2, menu.mListView.getAdapter().getCount());

        // A left swipe on level 2 returns to level 1 and its three rows.
        swipe(menu.mListView, 280, 100, 20, 100);
        assertEquals(1, menu.mCurrentLevel);
        assertEquals(3, menu.mListView.getAdapter().getCount());
    }
}
