/*
 * Tests the "my photos" screen, which lists seeded photos and videos newest first on three tabs
 * and gives each item a menu to rename, inspect, share and delete it. Each test seeds files, opens
 * the screen with openMyPhotos and drives it with keys and row clicks. Rows are matched by the
 * text before their first full-width comma. Dialog results go through input and confirm, and each
 * opened share chooser is read back with shared. After each step the tests check the spoken
 * messages, the files in the face photo folder and the media store.
 */
package com.elvator.rmbread.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ListScreenTest;
import com.elvator.editor.HistoryDialog;
import com.elvator.rmbread.face.util.HackyViewPager;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.entity.PhotoInfo;
import com.elvator.rmbread.ocr.entity.VideoInfo;
import com.elvator.rmbread.video.IjkPlayerActivity;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPhotosTest extends FaceTestBase {
    /** "My photos", started with the intent the main menu's photoes item builds, once loaded. */
    MinePhotosActivity openMyPhotos(int rows) throws InterruptedException {
        // setup() runs the activity through create, start and resume; the list fills in later, so
        // the method waits for the expected row count rather than reading it at once.
        MinePhotosActivity activity = Robolectric.buildActivity(MinePhotosActivity.class,
                new Intent(app, MinePhotosActivity.class)).setup().get();
        waitUntil(() -> activity.getListItems().size() == rows);
        return activity;
    }

    static List<String> titles(MinePhotosActivity activity) {
        List<String> titles = new ArrayList<>();
        for (String row : rows(activity)) {
            // A row with no full-width comma yields its whole text as the title.
            titles.add(row.split("，")[0]);
        }
        return titles;
    }

    /** Puts the cursor on the row and presses the delete key, which opens the row's menu. */
    static void menuOf(MinePhotosActivity activity, int position) {
        activity.getListView().goToIndex(position);
        key(activity, KeyEvent.KEYCODE_DEL);
    }

    static void input(String text) {
        // The dialog's name field is filled and its right button pressed. The idle lets the screen
        // handle the result before the test reads it.
        InputDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(com.elvator.support.R.id.name)).setText(text);
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        idle();
    }

    static void confirm() {
        ((ConfirmDialog) latestDialog()).onFlingRight();
        idle();
    }

    /** The streams of the share chooser started last. */
    List<Uri> shared(String action) {
        // getNextStartedActivity takes the intent off the started queue, so each share has to be
        // read once, right after the click that starts it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, share.getAction());
        if (Intent.ACTION_SEND.equals(action)) {
            // A single share carries one stream extra and a multiple share an array list of them,
            // so both are returned as a list.
            return List.of((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        return share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void tabsListNewestFirstAndOpenPhotosInTheViewerAndVideosInThePlayer() throws Exception {
        PhotoInfo old = seedPhoto("旧照片", 2);
        VideoInfo video = seedVideo("视频一", 1);
        // The expected order below puts the item seeded with 0 first and the one seeded with 2
        // last.
        seedPhoto("新照片", 0);
        // a photo whose size cannot be read is still shown
        Files.write(Paths.get(old.getUrl()), new byte[] { 1, 2, 3 });
        MinePhotosActivity activity = openMyPhotos(3);
        assertEquals(List.of("新照片", "视频一", "旧照片"), titles(activity));
        // Each right key moves one tab along: all items, then photos only, then videos only.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitUntil(() -> titles(activity).equals(List.of("新照片", "旧照片")));
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitUntil(() -> titles(activity).equals(List.of("视频一")));

        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // The only row on the videos tab opens the player at playlist position 0.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(IjkPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("playlistPos", -1));

        // Back on the photos tab, the viewer opens on the clicked row, so row 1 gives pager page
        // 1.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        waitUntil(() -> titles(activity).size() == 2);
        click(activity, 1);
        PhotoViewDialog viewer = latestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(1, ((HackyViewPager) viewer.findViewById(R.id.iv_photo)).getCurrentItem());
    }

    @Test
    public void itemMenusRenameKeepingTheExtensionShowInfoShareAndDelete() throws Exception {
        PhotoInfo photo = seedPhoto("照片", 1);
        seedVideo("视频", 0);
        MinePhotosActivity activity = openMyPhotos(2);
        menuOf(activity, 1);
        // The photo menu keeps fixed positions: name at 1, resolution at 2, quality at 4, path at
        // 7, share at 8 and delete at 9.
        List<String> menu = rows(activity);
        assertTrue(menu.get(1), menu.get(1).endsWith("名称,照片"));
        assertTrue(menu.get(2), menu.get(2).endsWith("分辨率,40x30"));
        assertTrue(menu.get(4), menu.get(4).endsWith("质量,高"));
        assertTrue(menu.get(7), menu.get(7).endsWith("路径," + photo.getUrl()));

        click(activity, 1);
        input("家人");
        assertTrue(spoke("重命名成功"));
        // Only the base name is typed; the file keeps its ".jpg" ending. The media store entry is
        // rewritten rather than duplicated, so it stays one row with the new path.
        File renamed = new File(MediaFileUtil.getFacePhotoDir(), "家人.jpg");
        assertTrue(renamed.exists());
        assertFalse(new File(photo.getUrl()).exists());
        assertTrue(rows(activity).get(1), rows(activity).get(1).endsWith("名称,家人"));
        List<String> stored = rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, stored.size());
        assertEquals(renamed.getPath(), JSON.parseObject(stored.get(0), PhotoInfo.class).getUrl());

        click(activity, 8);
        Uri stream = shared(Intent.ACTION_SEND).get(0);
        assertEquals("com.elvator.rmbread.kc.fileprovider", stream.getAuthority());
        // The shared URI comes from the app's file provider and maps the photo folder to the
        // "/external/dmrmb/face_photo/" path.
        assertEquals("/external/dmrmb/face_photo/家人.jpg", stream.getPath());
        click(activity, 9);
        confirm();
        assertFalse(renamed.exists());
        assertTrue(spoke("删除成功"));
        assertEquals(List.of("视频"), titles(activity));

        menuOf(activity, 0);
        // A video's menu has its name at row 2, unlike the photo menu, and renaming it keeps
        // ".mp4".
        assertTrue(rows(activity).get(2), rows(activity).get(2).endsWith("视频"));
        click(activity, 2);
        input("聚会");
        assertTrue(new File(MediaFileUtil.getFacePhotoDir(), "聚会.mp4").exists());
        assertTrue(rows(activity).get(2), rows(activity).get(2).endsWith("聚会"));
    }

    @Test
    public void multiSelectSharesOrDeletesSeveral() throws Exception {
        PhotoInfo first = seedPhoto("一", 2);
        VideoInfo second = seedVideo("二", 1);
        seedPhoto("三", 0);
        MinePhotosActivity activity = openMyPhotos(3);
        // A key-down and a key-up one step apart enter multi-select, which adds one row to the
        // list, so 3 items give 4 rows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        later(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertEquals(4, activity.getListItems().size());
        // Rows 2 and 3 hold the two older items, as the file checks after the deletion show.
        activity.getListView().goToIndex(2);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        activity.getListView().goToIndex(3);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // With items selected, the delete key opens a two-row menu: delete at 0 and share at 1.
        key(activity, KeyEvent.KEYCODE_DEL);
        assertEquals(2, activity.getListItems().size());

        click(activity, 1);
        assertEquals(2, shared(Intent.ACTION_SEND_MULTIPLE).size());
        click(activity, 0);
        confirm();
        assertFalse(new File(first.getUrl()).exists());
        assertFalse(new File(second.getUrl()).exists());
        assertEquals(List.of("三"), titles(activity));
    }

    @Test
    public void viewerSpeaksPagesAndEndsAndItsMenuRenamesSharesDeletes() throws Exception {
        seedPhoto("第二张", 1);
        seedPhoto("第一张", 0);
        MinePhotosActivity activity = openMyPhotos(2);
        click(activity, 0);
        PhotoViewDialog viewer = latestDialog();
        HackyViewPager pager = viewer.findViewById(R.id.iv_photo);
        // the photo has loaded: it asks the pager not to take its touches
        waitUntil(() -> {
            later(1);
            return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
        });
        // A leftward swipe turns to the next page. The speech must include the page's title and a
        // remark for this photo, and the test checks that no end message is spoken.
        ListScreenTest.swipe(pager, 280, 200, 20, 200);
        later(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(speech.spoken.toString(), spoke("下一张，第二张，人脸较大"));
        assertFalse(spoke("没有下一张了"));
        // a swipe past the last page
        ListScreenTest.swipe(pager, 280, 200, 20, 200);
        assertTrue(speech.spoken.toString(), spoke("没有下一张了"));
        // A rightward swipe goes back, and one more past the first page speaks the first-page end
        // message.
        ListScreenTest.swipe(pager, 20, 200, 280, 200);
        later(1);
        assertTrue(speech.spoken.toString(), spoke("上一张，第一张"));
        ListScreenTest.swipe(pager, 20, 200, 280, 200);
        assertTrue(spoke("没有上一张了"));

        // The viewer's delete key opens a menu: rename at 0, share at 7 and delete at 8.
        key(viewer, KeyEvent.KEYCODE_DEL);
        HistoryDialog menu = latestDialog();
        menu.listView.performItemClick(null, 0, 0);
        input("生日");
        assertTrue(spoke("重命名成功"));
        assertTrue(new File(MediaFileUtil.getFacePhotoDir(), "生日.jpg").exists());
        key(viewer, KeyEvent.KEYCODE_DEL);
        ((HistoryDialog) latestDialog()).listView.performItemClick(null, 7, 0);
        assertEquals(1, shared(Intent.ACTION_SEND).size());
        key(viewer, KeyEvent.KEYCODE_DEL);
        ((HistoryDialog) latestDialog()).listView.performItemClick(null, 8, 0);
        confirm();
        assertFalse(new File(MediaFileUtil.getFacePhotoDir(), "生日.jpg").exists());
        // The deleted photo's page leaves the pager, and the list shows only the remaining photo
        // afterwards.
        assertEquals(1, pager.getAdapter().getCount());
        key(viewer, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of("第二张"), titles(activity));
    }
}
