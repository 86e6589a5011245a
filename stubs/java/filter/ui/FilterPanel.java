package filter.ui;

import android.app.Activity;
import android.view.View;

import lib.camera.core.helper.CameraHelper;

/**
 * Stand-in for the filter panel of the GL camera-preview library (see CameraHelper). Its filters
 * are shaders of the library's renderer, which the stand-in does not draw, so the panel offers
 * none; the magnifier shows and hides the panel's two layouts itself.
 */
public class FilterPanel {

    public FilterPanel(Activity activity, CameraHelper cameraHelper) {
    }

    public void attach(View filterLayout, View gestureLayout) {
    }
}
