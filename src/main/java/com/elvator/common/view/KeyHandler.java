/*
 * A list view passes its key down and up events here. On down, the key listener gets the first
 * chance; otherwise a key held past the long-press timeout is reported once. On up, the mark is
 * cleared so the next hold reports again.
 */
package com.elvator.common.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Key filter of a list view: the app's key listener sees each key first, and a held key is
 * reported once to the long-press listener.
 */
public class KeyHandler {
    private View.OnKeyListener keyListener;
    private LongPressListener longPressListener;
    /**
     * A value of -1 means no key is marked as long-pressed.
     */
    private int longPressedKey = -1;

    public void setKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public boolean handleKeyDown(View view, int keyCode, KeyEvent event) {
        if (keyListener != null && keyListener.onKey(view, keyCode, event)) {
            return true;
        }
        // A key counts as held when the platform flags a long press, or when it repeats after the
        // timeout. Because && binds before ||, the repeat and timeout tests apply together.
        if (longPressedKey != keyCode && (event.isLongPress() || event.getRepeatCount() > 0
                && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout())) {
            longPressedKey = keyCode;
            // The event is consumed only when a long-press listener exists and returns true.
            return longPressListener != null && longPressListener.onKeyLongPress(keyCode, event);
        }
        return false;
    }

    public boolean handleKeyUp(View view, int keyCode, KeyEvent event) {
        longPressedKey = -1;
        return keyListener != null && keyListener.onKey(view, keyCode, event);
    }

    public interface LongPressListener {
        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }
}
