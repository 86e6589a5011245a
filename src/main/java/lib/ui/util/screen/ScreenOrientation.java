package lib.ui.util.screen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * The orientation an activity is shown in, in the terms of setRequestedOrientation.
 */
public class ScreenOrientation {

    /** SCREEN_ORIENTATION_LANDSCAPE while the activity is shown in landscape, else SCREEN_ORIENTATION_PORTRAIT. */
    public static int getOrientation(Activity activity) {
        // Any orientation other than landscape, such as undefined, is reported as portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
