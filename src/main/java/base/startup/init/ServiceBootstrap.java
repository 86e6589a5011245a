package base.startup.init;

import android.content.Context;

import com.elvator.common.SpeakServiceManager;

/**
 * Start-up step of every screen and service: hands the speech proxy the application context, so
 * that a speak call made before any screen resumes can bind the speech service.
 */
public class ServiceBootstrap {
    public static void start(Context context) {
        // The application context is passed, so the proxy does not hold on to one screen or
        // service.
        SpeakServiceManager.getInstance().initProxy(context.getApplicationContext());
    }
}
