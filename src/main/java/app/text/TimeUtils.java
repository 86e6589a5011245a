/*
 * Wraps SystemClock so callers get monotonic time since boot and uninterruptible sleeps.
 */
package app.text;

import android.os.SystemClock;

public class TimeUtils {
    public TimeUtils() {
    }

    public static final long now() {
        return SystemClock.elapsedRealtime();
    }

    public static final void sleep(long n) {
        SystemClock.sleep(n);
    }
}
