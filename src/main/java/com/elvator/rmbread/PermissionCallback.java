/*
 * Handles the result of a permission request made through lib.permission, acting on the one
 * MainActivity given at construction.
 */
package com.elvator.rmbread;

import android.content.Intent;

import lib.permission.core.PermissionDenial;

import com.elvator.rmbread.face.FaceDetectActivity;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

/**
 * onDenied shows and speaks the not-allowed toast; onGranted opens FaceDetectActivity inside
 * mainActivity.ensureFileAccess.
 */
class PermissionCallback implements lib.permission.core.PermissionCallback {
    @Override
    public void onDenied(PermissionDenial permissions) {
        // The message text comes from the activity's string resources, so it follows the
        // activity's locale.
        Fusion.toast(mainActivity, mainActivity.getString(R.string.string_permission_not_allow));
    }

    @Override
    public void onGranted() {
        // FaceDetectActivity starts only if ensureFileAccess calls back; the callback's argument
        // is ignored.
        mainActivity.ensureFileAccess(o -> {
            mainActivity.startActivity(new Intent(mainActivity, FaceDetectActivity.class));
        });
    }

    final MainActivity mainActivity;

    PermissionCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
