package com.elvator.rmbread;

import android.content.Intent;
import android.widget.Toast;

import lib.permission.core.PermissionDenial;

import com.elvator.rmbread.face.FaceDetectActivity;
import com.elvator.rmbread.kc.R;

/**
 * onDenied shows the not-allowed toast; onGranted opens FaceDetectActivity inside
 * mainActivity.ensureFileAccess.
 */
class PermissionCallback implements lib.permission.core.PermissionCallback {
    @Override
    public void onDenied(PermissionDenial permissions) {
        Toast.makeText(mainActivity, mainActivity.getString(R.string.string_permission_not_allow), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onGranted() {
        mainActivity.ensureFileAccess(o -> {
            mainActivity.startActivity(new Intent(mainActivity, FaceDetectActivity.class));
        });
    }

    final MainActivity mainActivity;

    PermissionCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
