package com.elvator.rmbread;

import android.content.Intent;
import android.widget.Toast;

import b.g.a.a_2;
import b.g.a.c_2;

import com.elvator.rmbread.face.FaceDetectActivity;
import com.elvator.rmbread.kc.R;

/**
 * The overload taking permissions shows the not-allowed toast; the no-argument one opens
 * FaceDetectActivity inside mainActivity.runAfterCheck.
 */
class PermissionCallback implements c_2 {
    @Override
    public void a(a_2 permissions) {
        Toast.makeText(mainActivity, mainActivity.getString(R.string.string_permission_not_allow), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void a() {
        mainActivity.runAfterCheck(o -> {
            mainActivity.startActivity(new Intent(mainActivity, FaceDetectActivity.class));
        });
    }

    final MainActivity mainActivity;

    PermissionCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
