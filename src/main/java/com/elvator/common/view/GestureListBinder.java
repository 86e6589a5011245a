package com.elvator.common.view;

import android.util.SparseArray;

import com.elvator.common.SpeakServiceManager;
import com.elvator.common.gesture.GestureHelper;

/**
 * The gestures of a list: swipes up and down move the selection, a tap repeats the row (or clicks
 * it with the single-tap setting), a double tap clicks, a long press long-clicks, two-finger swipes
 * jump to the top or the end, and a two-finger move scrolls and flings.
 */
public class GestureListBinder extends SparseGestureBinder {
    /**
     * createBindings runs in the super constructor before this field is set, so the lambdas read
     * it only when a gesture fires.
     */
    private final CommonGestureListView listView;

    public GestureListBinder(CommonGestureListView listView) {
        this.listView = listView;
    }

    @Override
    protected SparseArray<GestureHelper.OnTouchActionListener> createBindings() {
        SparseArray<GestureHelper.OnTouchActionListener> bindings = new SparseArray<GestureHelper.OnTouchActionListener>();
        bindings.put(1, (event, action) -> listView.selectPreviousItem());
        bindings.put(2, (event, action) -> listView.selectNextItem());
        // The single-tap setting is read on every tap, not at binding time. It is off by default,
        // so a tap speaks the row.
        bindings.put(20, (event, action) -> {
            if (SpeakServiceManager.getInstance().getBooleanSetting("pref_single_tap", false)) {
                listView.highlightAfterDelay();
            } else {
                listView.speakSelectedItem();
            }
        });
        bindings.put(21, (event, action) -> listView.highlightAfterDelay());
        bindings.put(23, (event, action) -> listView.longClickLater());
        // Both keys jump to the index carried in the action's value.
        bindings.put(-10, (event, action) -> listView.goToIndex(action.getValue()));
        bindings.put(-11, (event, action) -> listView.goToIndex(action.getValue()));
        bindings.put(26, (event, action) -> listView.goToRange((int) action.getStart(), (int) action.getEnd()));
        // A value of 0 means there is no fling. The highlight clear is attempted either way.
        bindings.put(27, (event, action) -> {
            if (action.getValue() != 0) {
                listView.startFling(action.getValue());
            }
            listView.clearHighlightIfIdle();
        });
        return bindings;
    }
}
