package com.elvator.common;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.elvator.phoneapp.SpeakServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a test: the speech app stand-in, handed to the app behind the vendor-key
 * check as the speech app's service connection would.
 */
public final class Host {
    public static SpeakServiceStandIn speech() {
        Application app = RuntimeEnvironment.getApplication();
        // An installed app always carries its signing certificate; this build's is not the vendor's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("00") };
        SpeakServiceStandIn speech = new SpeakServiceStandIn();
        SpeakServiceManager.getInstance().connectService(speech, app, null);
        return speech;
    }

    public static void idle() {
        // Runs the main looper tasks that are due now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
