/*
 * Settings screen that hosts FaceSettingFragment; FaceDetectActivity opens it for a result.
 */
package com.elvator.rmbread.face;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class FaceSettingActivity extends CommonListActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        enter(new FaceSettingFragment(this));
    }
}
