/*
 * Exercises the app's other screens through their gestures, keys and dialogs. It covers the
 * magnifier against a camera given torch and zoom support, the image viewer paging a folder and
 * renaming, sharing and deleting through its DEL-key menu, and the viewer opening a content URI
 * from a provider declared here. It also covers the photo search word screen and the permission
 * flow behind menu items. Permission answers are played back by reading the request the library
 * started and handing results to its fragment, so each answer() must follow the acceptance that
 * started a request.
 */
package com.elvator.rmbread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elvator.common.ListScreenTest;
import com.elvator.editor.HistoryDialog;
import com.elvator.rmbread.face.FaceDetectActivity;
import com.elvator.rmbread.kc.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import lib.permission.core.PermissionRequest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;

public class ScreensTest extends CoreTest {

    /**
     * Sends only the key-down straight to the activity, then runs the main looper so queued speech
     * and camera changes land before the asserts.
     */
    private static void key(Activity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    @Test
    public void magnifierFocusesSwitchesLightsZoomsBrightensAndShowsFilters() throws Exception {
        agreed();
        grantAll();
        MainActivity main = startApp();
        click(main, R.string.magnifier);
        MagnifierActivity magnifier = start(MagnifierActivity.class, started(main));
        assertTrue(spoke(app.getString(R.string.string_magnifier_enter_tips)));
        // The Camera is reached through two private fields, the screen's camera helper and then
        // its camera.
        Camera camera = (Camera) field(field(magnifier, "cameraHelper"), "camera");
        Camera.Parameters device = camera.getParameters();
        // Without these parameters the camera reports no torch and no zoom, so the swipe and
        // volume handling would have nothing to change; zoom starts at 0 with a maximum of 30.
        device.set("flash-mode-values", "off,torch");
        device.set("zoom-supported", "true");
        device.set("max-zoom", "30");
        device.set("zoom", "0");
        camera.setParameters(device);
        View view = magnifier.findViewById(R.id.glsurfaceview_camera);

        // A 2 by 1 pixel move counts as a tap, and the tap asks the camera to focus.
        ListScreenTest.swipe(view, 200, 300, 202, 301);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // An upward swipe asks for the front camera; CoreTest adds only a back camera, so the lack
        // of one is spoken.
        ListScreenTest.swipe(view, 200, 500, 200, 100);
        assertTrue(spoke(app.getString(R.string.string_phone_no_front_camera)));
        // A downward swipe turns the torch on.
        ListScreenTest.swipe(view, 200, 100, 200, 500);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        key(magnifier, KeyEvent.KEYCODE_VOLUME_UP);
        key(magnifier, KeyEvent.KEYCODE_VOLUME_UP);
        key(magnifier, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Two steps up and one down leave zoom at 3.
        assertEquals(3, camera.getParameters().getZoom());

        // Each right press raises the screen brightness one level and speaks the level, starting
        // from 1.
        key(magnifier, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(spoke(app.getString(R.string.magnifier_brightness) + 1));
        for (int i = 0; i < 10; i++) {
            key(magnifier, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Ten more presses hit the top, where the window brightness is 1.0 and the maximum is
        // announced.
        assertEquals(1f, magnifier.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(spoke(app.getString(R.string.string_is_max_brightness)));
        int from = speech.spoken.size();
        for (int i = 0; i < 11; i++) {
            key(magnifier, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        // Eleven left presses from the top reach the floor of 0.05.
        assertEquals(0.05f, magnifier.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(spoke(app.getString(R.string.string_is_min_brightness)));
        String level = "[dm5]" + app.getString(R.string.magnifier_brightness);
        // The first three lefts from the top speak 9, 8 and 7 with a [dm5] prefix, so the top
        // level is 10.
        assertEquals(List.of(level + 9, level + 8, level + 7), speech.spoken.subList(from, from + 3));

        View filters = magnifier.findViewById(R.id.framelayout_filter);
        // A left-to-right swipe starting at x 20 toggles the filter panel; the reverse swipe
        // leaves the screen.
        ListScreenTest.swipe(view, 20, 300, 400, 300);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertTrue(spoke(app.getString(R.string.string_magnifier_filter) + app.getString(R.string.string_open)));
        ListScreenTest.swipe(view, 20, 300, 400, 300);
        assertEquals(View.GONE, filters.getVisibility());
        ListScreenTest.swipe(view, 400, 300, 20, 300);
        assertTrue(magnifier.isFinishing());
    }

    private static File image(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 × 30 PNG is written whatever the name, so a.jpg and c.jpg also hold PNG
            // data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Native graphics mode makes the bitmaps really encode and decode, which the viewer's size
     * reading needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerPagesThroughTheFolderAndRenamesSharesAndDeletes() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        image(dir, "a.jpg");
        File opened = image(dir, "b.png");
        image(dir, "c.jpg");
        // A non-image file in the folder, which the pager must leave out of its count of 3.
        new File(dir, "notes.txt").createNewFile();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(opened), "image/png");
        // Resolving the VIEW intent shows the manifest routes image/png file URIs to
        // ImageViewActivity.
        String viewer = app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name;
        assertEquals(ImageViewActivity.class.getName(), viewer);
        ImageViewActivity activity = start(ImageViewActivity.class, view);
        assertTrue(spoke(app.getString(R.string.string_image_activity_tips)));
        ViewPager pager = activity.findViewById(R.id.iv_photo);
        assertEquals(3, pager.getAdapter().getCount());
        int at = pager.getCurrentItem();
        // the folder's images in the order the folder lists them
        java.util.List<String> names = new java.util.ArrayList<>();
        // listFiles gives no set order, so the pages' names are taken from the same listing
        // instead of assumed alphabetical.
        for (File f : dir.listFiles()) {
            if (!f.getName().endsWith(".txt")) {
                names.add(f.getName());
            }
        }
        assertEquals("b.png", names.get(at));
        // Moving off the opened page first makes setting page 2 a real change, so its announcement
        // is spoken whatever page the viewer opened on.
        pager.setCurrentItem(at == 0 ? 1 : 0);
        pager.setCurrentItem(2);
        idle();
        // a drag at the last page goes no further
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        // A drag that settles on the last page without moving is answered with the no-next
        // message; the same on page 0 gives the no-previous one.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        pager.setCurrentItem(0);
        idle();
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertTrue(spoke(app.getString(R.string.string_next_image) + names.get(2)));
        assertTrue(spoke(app.getString(R.string.string_not_has_next)));
        assertTrue(spoke(app.getString(R.string.string_pre_image) + names.get(0)));
        assertTrue(spoke(app.getString(R.string.string_not_has_pre)));
        pager.setCurrentItem(at);
        idle();

        // A full DEL press, down then up, opens the file menu as a HistoryDialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        HistoryDialog menu = latestDialog();
        // Menu item 0 renames; the new name keeps the file's .png extension and the old file is
        // gone.
        menu.onItemClick(null, null, 0, 0);
        InputDialog rename = latestDialog();
        ((EditText) rename.findViewById(com.elvator.support.R.id.name)).setText("花");
        rename.onFlingRight();
        idle();
        File renamed = new File(dir, "花.png");
        assertTrue(renamed.exists());
        assertFalse(opened.exists());
        assertTrue(spoke(app.getString(R.string.string_rename_success)));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        ((HistoryDialog) latestDialog()).onItemClick(null, null, 4, 0);
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("花.png", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        ((HistoryDialog) latestDialog()).onItemClick(null, null, 5, 0);
        assertTrue(spoke(app.getString(R.string.string_delete_photo_tips)));
        ((ConfirmDialog) latestDialog()).onFlingRight();
        idle();
        assertFalse(renamed.exists());
        assertTrue(spoke(app.getString(R.string.string_delete_success)));
        assertTrue(activity.isFinishing());
        // The folder is emptied so the next viewer sees only the unreadable image.
        for (File left : dir.listFiles()) {
            left.delete();
        }

        // an image whose size cannot be read is shown without a resize
        File bad = new File(dir, "bad.jpg");
        // Three bytes that decode to no image; the viewer must still show one page without
        // resizing it.
        java.nio.file.Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
        activity = start(ImageViewActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(bad), "image/jpeg"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.iv_photo)).getChildCount());
        bad.delete();
    }

    /** Another app's provider hands over an image without a file path: the viewer shows a copy of it. */
    public static class SharedImages extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whose display name is the URI's last segment, whatever projection was asked
            // for.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            cursor.addRow(new Object[] { uri.getLastPathSegment() });
            return cursor;
        }

        public boolean onCreate() { return true; }
        /**
         * Every URI is typed as a PNG image; insert, delete and update change nothing.
         */
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void imageViewerShowsAnImageSharedWithoutAFilePath() throws Exception {
        image(app.getFilesDir(), "shared.png");
        // Registered under its own authority, so the viewer gets a content URI with no file path
        // behind it.
        Robolectric.setupContentProvider(SharedImages.class, "com.other.files");
        ImageViewActivity activity = start(ImageViewActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://com.other.files/shared.png"), "image/png"));
        assertFalse(activity.isFinishing());
        ViewPager pager = activity.findViewById(R.id.iv_photo);
        assertTrue(pager.getAdapter().getCount() > 0);
    }

    @Test
    public void photoSearchReturnsTheTrimmedWordAndRefusesAnEmptyOne() {
        // Built without an intent, as the search screen needs no extras.
        PhotoSearchKeyActivity search = Robolectric.buildActivity(PhotoSearchKeyActivity.class).setup().get();
        assertTrue(spoke(app.getString(R.string.string_photo_search_tips)));
        EditText word = search.findViewById(R.id.et_searchword);
        word.setText("  ");
        // Key-up with keycode 2 submits; a word of spaces alone is refused aloud and the screen
        // stays open.
        search.onKeyUp(2, new KeyEvent(KeyEvent.ACTION_UP, 2));
        assertTrue(spoke(app.getString(R.string.string_keyword_not_empty)));
        assertFalse(search.isFinishing());
        word.setText(" 生日 ");
        search.onKeyUp(2, new KeyEvent(KeyEvent.ACTION_UP, 2));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The word comes back trimmed in the word_key extra with RESULT_OK.
        assertEquals("生日", shadowOf(search).getResultIntent().getStringExtra("word_key"));
        assertTrue(search.isFinishing());
    }

    /** The system's permission screen, which the helper started, answers. */
    private static void answer(Activity activity, boolean grant) {
        // The permission names come from the request intent the helper started, so exactly what
        // was asked for is answered.
        String[] asked = started(activity).getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) {
            // Granting in the shadow first means any re-check the callback makes sees the
            // permissions as held.
            shadowOf(activity.getApplication()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        ((PermissionRequest.ResultFragment) activity.getFragmentManager().findFragmentByTag("lib.permission.core.PermissionRequest"))
                .onRequestPermissionsResult(110, asked, results);
        idle();
    }

    @Test
    public void missingPermissionsAreAskedForAndADenialIsSpoken() throws Exception {
        agreed();
        MainActivity main = startApp();

        // the colour screen needs the camera (all-files access given)
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Only all-files access is held, so the camera is missing: a spoken explanation dialog
        // comes first, then the system request.
        click(main, R.string.color_vague_read);
        assertTrue(spoke(app.getString(R.string.string_check_photo_permission)));
        ((ConfirmDialog) latestDialog()).onFlingRight();
        answer(main, false);
        assertTrue(spoke(app.getString(R.string.string_photo_permission_not_allow)));
        // After a denial nothing is started; the next click asks again and a grant opens the
        // capture screen.
        assertNull(started(main));
        click(main, R.string.color_vague_read);
        ((ConfirmDialog) latestDialog()).onFlingRight();
        answer(main, true);
        assertEquals(CaptureActivity.class.getName(), started(main).getComponent().getClassName());

        // face detection needs storage, microphone and camera, then all-files access
        shadowOf(app).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // All-files access is denied again, and storage, microphone and camera are not yet held.
        click(main, R.string.face_detect_takepicture);
        assertTrue(spoke(app.getString(R.string.string_check_permission_tips)));
        ((ConfirmDialog) latestDialog()).onFlingRight();
        answer(main, false);
        assertTrue(spoke(app.getString(R.string.string_permission_not_allow)));
        click(main, R.string.face_detect_takepicture);
        ((ConfirmDialog) latestDialog()).onFlingRight();
        answer(main, true);
        // Once the runtime permissions are granted, a second dialog leads to the system's
        // all-files access settings.
        assertTrue(spoke(app.getString(R.string.string_main_tips_1)));
        ((ConfirmDialog) latestDialog()).onFlingRight();
        Intent settings = started(main);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Returning from settings with all-files access granted starts the face detection screen.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(FaceDetectActivity.class.getName(), started(main).getComponent().getClassName());

        // photo picking needs storage
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The callback finishes the menu whatever it is passed, so the menu still running after
        // the denial shows the callback was not called.
        ActivityGate.requestStoragePermission(main, granted -> main.finish());
        assertTrue(spoke(app.getString(R.string.string_check_storage_permission)));
        ((ConfirmDialog) latestDialog()).onFlingRight();
        answer(main, false);
        assertTrue(spoke(app.getString(R.string.string_permiss_not_allow)));
        assertFalse(main.isFinishing());
    }
}
