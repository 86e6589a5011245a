package input.key.tap;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Tells a short key press from a held key: a key released before the long-press time is a tap,
 * a key held that long is reported once as a long press and gives no tap.
 */
public class KeyTapDetector {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnKeyTapListener listener;
    /**
     * -1 means no key is being tracked.
     */
    private int downKeyCode = -1;
    private boolean longPressed = false;
    private Runnable longPressRunnable;

    public void setOnKeyTapListener(OnKeyTapListener listener) {
        this.listener = listener;
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first down starts the timer. Auto-repeat downs of a held key do not restart it.
        if (event.getRepeatCount() == 0) {
            // Drops a pending timer from an earlier key whose up never came.
            handler.removeCallbacks(longPressRunnable);
            downKeyCode = keyCode;
            longPressed = false;
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    longPressed = true;
                    if (listener != null) {
                        listener.onKeyLongPress(keyCode, event);
                    }
                }
            };
            handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        }
        // Down events are never consumed.
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // An up for a key other than the last one pressed is ignored.
        if (keyCode != downKeyCode) {
            return false;
        }
        handler.removeCallbacks(longPressRunnable);
        downKeyCode = -1;
        // After a long press the up is not reported as a tap. Otherwise the listener's answer
        // decides whether the up is consumed.
        return !longPressed && listener != null && listener.onKeyTap(keyCode);
    }

    public interface OnKeyTapListener {
        boolean onKeyTap(int keyCode);

        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }
}
