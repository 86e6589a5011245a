package com.elvator.rmbread.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.providers.media.MediaProviderStandIn;
import com.elvator.common.BaseItem;
import com.elvator.common.CommonIdRes;
import com.elvator.common.CursorGestureConfig;
import com.elvator.common.ListScreenTest;
import com.elvator.support.R;
import com.elvator.support.SupportTest;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The video screens as the main menu starts them, with the host's speech app and media store. */
public abstract class VideoTestBase extends SupportTest {
    protected File movies;

    @Before
    public void host() {
        CursorGestureConfig.getInstance().setEnabled(false);
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        // the player binds the speech app itself
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp"),
                new ComponentName("com.elvator.phoneapp", "SpeakServiceForApp"), speech);
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
    }

    /** The file provider keeps the storage roots it first saw for the process; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so reflection is used and get(null) reads it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A video file of that length (ms), as its metadata gives it. */
    protected static File video(File dir, String name, int length) throws Exception {
        File file = new File(dir, name);
        // The file is empty; its length exists only as the shadow retriever's duration metadata,
        // in ms.
        new FileOutputStream(file).close();
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(length));
        return file;
    }

    /** A row of the media store for the video, as the system's scanner would add it. */
    protected void addToMediaStore(File file, long length) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DURATION, length);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** "My videos", started with the intent the main menu's videos item builds. */
    protected MineVideosActivity openMyVideos() {
        MineVideosActivity activity = Robolectric.buildActivity(MineVideosActivity.class,
                new Intent(app, MineVideosActivity.class)).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails unless an activity of that type was the next one started.
        assertTrue("started: " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Each row of the list: its title, and its description after a comma. */
    protected static List<String> rows(CommonListActivity activity) {
        List<String> rows = new ArrayList<>();
        for (BaseItem item : activity.getListItems()) {
            Object description = item.getCommonDescription();
            // A null or empty description leaves the title alone; otherwise a full-width comma
            // joins them.
            rows.add(item.getCommonTitle() + (description == null || "".equals(description) ? "" : "，" + description));
        }
        return rows;
    }

    protected static void click(Activity activity, String row) {
        List<String> rows = rows((CommonListActivity) activity);
        int position = -1;
        // The first row that starts with the text wins; the loop stops once a position is found.
        for (int i = 0; i < rows.size() && position < 0; i++) {
            position = rows.get(i).startsWith(row) ? i : -1;
        }
        assertTrue(row + " in " + rows, position >= 0);
        ((ListView) activity.findViewById(CommonIdRes.list)).performItemClick(null, position, 0);
        idle();
    }

    /** Selects the row and swipes right, which opens its menu. */
    protected static void menuOf(CommonListActivity activity, String row) {
        List<String> rows = rows(activity);
        int position = -1;
        for (int i = 0; i < rows.size() && position < 0; i++) {
            position = rows.get(i).startsWith(row) ? i : -1;
        }
        assertTrue(row + " in " + rows, position >= 0);
        activity.getListView().goToIndex(position);
        // From x 20 to x 300 at the same height, which is a swipe to the right.
        ListScreenTest.swipe(activity.getListView(), 20, 100, 300, 100);
    }

    /** Types the text into the input dialog on top and confirms it. */
    protected static void input(String text) {
        InputDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(text);
        dialog.findViewById(R.id.btn_right).performClick();
        idle();
    }

    protected static void later(long millis) {
        // Moves the main looper clock forward, so delayed posts fall due and run; idle() runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // A down followed by an up, as one press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }
}
