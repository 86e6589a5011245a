/*
 * Base for activities that supply a layout, bind views with ButterKnife and ask for storage,
 * camera and microphone permissions on each creation.
 */
package com.elvator.rmbread.base;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {
    private final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    protected void askPermissions() {
        // Results return to onRequestPermissionsResult with request code 123.
        ActivityCompat.requestPermissions(this, permissions,  123);
    }

    //获取布局资源 ID
    protected abstract int getLayoutId();

    // 重写如下方法进行初始化工作
    public void onAfterCreate() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because ButterKnife looks up views in it;
        // onAfterCreate runs before the user answers the permission request.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        askPermissions();
        onAfterCreate();
    }

}
