package com.elvator.rmbread.ocr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import cloud.chat.ChatServiceStandIn;
import cloud.ocr.OcrServiceStandIn;

import com.android.providers.media.MediaProviderStandIn;
import com.elvator.common.BaseItem;
import com.elvator.common.CommonIdRes;
import com.elvator.common.CursorGestureConfig;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.rmbread.ocr.share.PhotoStore;
import com.elvator.rmbread.ocr.share.SoundPlayer;
import com.elvator.support.SupportTest;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host of the OCR screens: the speech app stand-in, a mounted card with a media store, the
 * permissions granted, and the OCR and chat services as their stand-ins on this machine.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OcrTestBase extends SupportTest {
    /**
     * Started once per class and shared by its tests, which read the requests they record.
     */
    static OcrServiceStandIn ocrService;
    static ChatServiceStandIn chatService;

    @BeforeClass
    public static void startServices() throws IOException {
        ocrService = new OcrServiceStandIn();
        ocrService.start();
        chatService = new ChatServiceStandIn();
        chatService.start();
    }

    @AfterClass
    public static void stopServices() {
        ocrService.stop();
        chatService.stop();
    }

    @Before
    public void host() throws Exception {
        CursorGestureConfig.getInstance().setEnabled(false);
        // A mounted card whose StatFs reports 100000 blocks, 50000 of them free, so space checks
        // find room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Under the "media" authority, which MediaStore URIs use, so photo() and the gallery lists
        // reach it.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the process keeps these from the app of an earlier test: the app of this test starts afresh
        for (String name : new String[] {"manualsHelper", "autosHelper", "photoWordsHelper"}) {
            set(OcrResultProvider.class, name, null);
        }
        // Helpers built against this test's app, after the old ones are cleared.
        OcrResultProvider.initHelpers(app);
        set(OcrTalkDb.class, "instance", null);
        set(SoundPlayer.class, "instance", null);
        set(PhotoStore.class, "scanning", false);
        // Cleared, so no gallery listing carries over from an earlier test.
        PhotoStore.imagesByFolder = null;
    }

    /**
     * Writes a static field by reflection, private ones included; passing null as the target works
     * only for static fields.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; recognition takes a few seconds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Waits 60 s at most; the message shows what was spoken so far.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; spoken: " + speech.spoken, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // the screens' own delays (speech batching) pass as the real time does
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Whether no dialog is left on screen. */
    protected static boolean dialogsClosed() {
        // Shown dialogs include ones closed since, so each is asked whether it is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** The OCR screen as the main menu starts it, with its mode. */
    protected OcrRecognizeActivity open(int mode) {
        Intent intent = new Intent(app, OcrRecognizeActivity.class).putExtra("mode", mode);
        OcrRecognizeActivity activity = Robolectric.buildActivity(OcrRecognizeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity the last started intent names, created with that intent. */
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails unless the next started intent names this type.
        assertTrue("started: " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The text the editor was last opened with, or null when it was not opened. */
    protected String editorText() {
        Intent intent;
        // Takes started intents off the queue until the editor's, dropping any before it; called
        // again, it returns null unless the editor was opened again.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (ContentDetailEditor.class.getName().equals(intent.getComponent().getClassName())) {
                return intent.getStringExtra("ContentDetail");
            }
        }
        return null;
    }

    protected static List<String> titles(CommonListActivity activity) {
        List<String> titles = new ArrayList<>();
        for (BaseItem item : activity.getListItems()) {
            // valueOf turns a null title into "null" rather than throwing.
            titles.add(String.valueOf(item.getCommonTitle()));
        }
        return titles;
    }

    /** Clicks the row whose title starts with this text. */
    protected static void click(CommonListActivity activity, String title) {
        List<String> titles = titles(activity);
        int position = -1;
        // A prefix match, so a long title can be clicked by its start; the loop stops at the first
        // row that matches.
        for (int i = 0; i < titles.size() && position < 0; i++) {
            position = titles.get(i).startsWith(title) ? i : -1;
        }
        assertTrue(title + " in " + titles, position >= 0);
        ((ListView) activity.findViewById(CommonIdRes.list)).performItemClick(null, position, 0);
        idle();
    }

    /** A printed page: black lines of text on white, upright. */
    protected static Bitmap page(String... lines) {
        // The first baseline is at y 120, each next one 90 lower, e.g. two lines: 900x300 with
        // baselines 120 and 210. No lines give a blank 900x120 page.
        Bitmap bitmap = Bitmap.createBitmap(900, 120 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(52);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 120 + 90 * i, paint);
        }
        return bitmap;
    }

    /** A picture of one colour. */
    protected static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A photo saved on the card under DCIM/folder and listed in the media store. */
    protected String photo(String folder, String name, Bitmap bitmap) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG or JPEG by the name's ending; PNG ignores the quality of 95.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        // The size is read after the file is written and closed.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }
}
