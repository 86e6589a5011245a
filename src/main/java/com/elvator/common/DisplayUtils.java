/*
 * Converts dp to whole pixels, rounding: 3 dp at density 1.5 gives 5.
 */
package com.elvator.common;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
