package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvator.common.gesture.GestureHelper;

/**
 * The list of gesture mode: its own touches drive it through a GestureHelper, with the list's
 * gestures bound by GestureListBinder; a screen adds or replaces a gesture with addGestureListener.
 */
public class CommonGestureListView extends CommonListView {
    private GestureHelper gestureHelper;

    public CommonGestureListView(Context context) {
        super(context);
        init(context);
    }

    public CommonGestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The helper makes itself this view's touch listener and the one startGesture finds for
        // this context.
        gestureHelper = new GestureHelper(context, this);
        // Bound first, so a later addGestureListener for the same code replaces the binder's
        // listener.
        new GestureListBinder(this).attach(gestureHelper);
    }

    public void addGestureListener(int code, GestureHelper.OnTouchActionListener listener) {
        gestureHelper.addGestureListener(code, listener);
    }

    /** Long press on or off, and how long it must be held (ms). */
    public void setGestureEnabled(boolean longPress, int timeout) {
        gestureHelper.configure(longPress, timeout);
    }

    /** Selects the row at index, or the last row when index is past the end. */
    public void goToIndex(int index) {
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            // For example, Integer.MAX_VALUE becomes the last row; a negative index is left for
            // setSelection to ignore.
            selectPositionIfIdle(Math.min(index, getAdapter().getCount() - 1));
        }
    }

    /** Scrolls the rows as a two-finger move from y start to y end. */
    public void goToRange(int start, int end) {
        // For example, a move from y 300 to 250 scrolls by -50.
        handleScroll(0, end - start);
    }
}
