/*
 * Base service that runs ServiceBootstrap startup with itself as soon as the platform creates it.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Service;

import base.startup.init.ServiceBootstrap;

@SuppressLint("NewApi")
public abstract class CommonService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceBootstrap.start(this);
    }
}
