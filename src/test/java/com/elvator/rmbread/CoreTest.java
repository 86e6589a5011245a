package com.elvator.rmbread;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvator.common.CommandItem;
import com.elvator.rmbread.kc.R;
import com.elvator.support.SupportTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app as its launcher starts it, with one back camera, speech going to the stand-in. */
public abstract class CoreTest extends SupportTest {

    @Before
    public void oneBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the one back camera.
        ShadowCamera.addCameraInfo(0, back);
        // the device's shared storage, which all-files access is asked for
        ShadowEnvironment.addExternalDir("sdcard");
        // all-files access follows its permission, as on a device where the user has not set it
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // the device's player plays any sound it is given: the beep lasts 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The policy and the AI notice were agreed to on an earlier start. */
    protected void agreed() {
        // commit rather than apply, so the flags are written before the app reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dmkankan_privacy_policy_agreed", true)
                .putBoolean("DISCLAIMER", true).putBoolean("first_entry", false).commit();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected void grantAll() {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The launcher's first entry, started as the launcher starts it. */
    protected MainActivity startApp() throws Exception {
        // The launcher entry is looked up from the manifest rather than named. Casting to
        // MainActivity fails if another class is listed first.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, launchers.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        idle();
        return (MainActivity) activity;
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the menu item of that title. */
    protected static void click(MainActivity main, int titleId) {
        // Matches by string id and clicks the first match. A missing title fails the test with its
        // text.
        List<?> items = main.getListItems();
        for (int i = 0; i < items.size(); i++) {
            if (((CommandItem) items.get(i)).cmdStrId == titleId) {
                main.getListView().performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + main.getString(titleId));
    }

    /** Starts the screen that the intent names, and gives it its preview surface as the device does. */
    /** The lifecycle of the screen started last. */
    protected static ActivityController<? extends Activity> controller;

    /**
     * Each start replaces controller, so pause and destroy act on the screen started last.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controller = started;
        idle();
        return started.get();
    }

    protected static CaptureActivity capture(Intent intent) {
        CaptureActivity activity = start(CaptureActivity.class, intent);
        SurfaceView view = activity.findViewById(R.id.preview_view);
        // Calls back on a copy of the list, so a callback that adds or removes callbacks does not
        // break the loop. Preview starts only after surfaceCreated.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(view.getHolder());
        }
        idle();
        return activity;
    }

    /** A private field's value, e.g. the camera a screen's helper opened. */
    protected static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the runtime class itself are found, not those of its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static Camera camera(CaptureActivity activity) throws Exception {
        return (Camera) field(activity.getCameraManager(), "camera");
    }

    /** An NV21 frame of the preview size, every pixel of luma y and chroma v, u. */
    protected static byte[] frame(Camera camera, int y, int v, int u) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is width*height luma bytes, then interleaved V and U at half that size. A 4×2
        // preview gives 12 bytes: 8 luma, then V U V U.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        int luma = size.width * size.height;
        for (int i = 0; i < data.length; i++) {
            // Values up to 255 are cast to byte, so 255 is stored as -1 and read back unsigned as
            // 255.
            data[i] = (byte) (i < luma ? y : (i - luma) % 2 == 0 ? v : u);
        }
        return data;
    }

    /** The camera focuses and delivers the frame through the callback the screen set, as the device does. */
    protected static void feed(Camera camera, byte[] frame) {
        // A frame is delivered only after the screen has asked for focus.
        assertTrue("no frame was asked for", shadowOf(camera).hasRequestedAutoFocus());
        // Focus succeeds before the frame arrives, in the order the device uses.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
