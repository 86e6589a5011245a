package com.elvator.rmbread.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.elvator.common.BaseItem;
import com.elvator.common.CommonIdRes;

import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MyVideosTest extends VideoTestBase {

    @Test
    public void historyListsWhatWasWatchedAndItsRowMenuActs() throws Exception {
        File trip = video(movies, "trip.mp4", 120000);
        File talk = video(movies, "talk.mp4", 60000);
        PlayRecordDbHelper history = new PlayRecordDbHelper(app);
        history.saveRecord(trip.getAbsolutePath(), 30000);
        history.saveRecord(talk.getAbsolutePath(), 0);
        history.close();

        MineVideosActivity activity = openMyVideos();
        waitUntil(() -> activity.getListItems().size() == 5);
        List<String> rows = rows(activity);
        assertEquals(List.of("搜索视频", "全部视频", "按文件夹查看"), rows.subList(0, 3));
        assertTrue(rows.toString(), rows.contains("trip.mp4，已播放25% ，总时长2分"));
        assertTrue(rows.toString(), rows.contains("talk.mp4，未播放，总时长1分"));

        // play: the history is the playlist
        menuOf(activity, "trip.mp4");
        click(activity, "播放");
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(IjkPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getIntExtra("playlistPos", -1) >= 0);

        // rename: the file and its history go with the new name
        click(activity, "重命名");
        input("journey");
        assertTrue(spoke("重命名成功"));
        File journey = new File(movies, "journey.mp4");
        assertTrue(journey.exists());
        assertFalse(trip.exists());

        // the path goes to the file manager
        click(activity, "路径");
        Intent path = shadowOf(app).getNextStartedActivity();
        assertEquals("com.elvator.filemanager.action.opendir", path.getAction());
        assertEquals(journey.getAbsolutePath(), path.getStringExtra("path"));

        // share through the app's file provider
        click(activity, "分享");
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.elvator.rmbread.kc.fileprovider", stream.getAuthority());

        // delete the file: gone from the disk and the history
        click(activity, "删除文件");
        ((ConfirmDialog) latestDialog()).onFlingRight();
        idle();
        assertTrue(spoke("删除成功"));
        assertFalse(journey.exists());
        history = new PlayRecordDbHelper(app);
        assertEquals(-1, history.queryDuration(journey.getAbsolutePath()));
        history.close();
        activity.onBackPressed();
        idle();
        waitUntil(() -> activity.getListItems().size() == 4);
        assertTrue(rows(activity).toString(), rows(activity).get(3).startsWith("talk.mp4"));
    }

    /**
     * Waits until the list holds that many rows and the task that fills them has closed its dialog:
     * rows its background thread already added can show before its result arrives, and a result
     * that comes after the next page opened would refill the list with this page's rows.
     */
    private void waitForRows(CommonListActivity activity, int count) throws InterruptedException {
        waitUntil(() -> rows(activity).size() == count && !((Dialog) latestDialog()).isShowing());
    }

    @Test
    public void searchAllVideosFoldersAndThePickerFindTheStoredVideos() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File trip = video(movies, "旅行.mp4", 90000);
        File meeting = video(dcim, "会议.mp4", 30000);
        video(dcim, "生日.mp4", 45000);
        addToMediaStore(trip, 90000);
        addToMediaStore(meeting, 30000);
        // one watched video: the first page's history, which it reloads in the background when
        // shown first and after a playback, shows as its fourth row once loaded; a reload that
        // lands after the next page opened would refill the list with the first page's rows
        PlayRecordDbHelper history = new PlayRecordDbHelper(app);
        history.saveRecord(trip.getAbsolutePath(), 0);
        history.close();
        MineVideosActivity activity = openMyVideos();
        waitUntil(() -> rows(activity).size() == 4);

        click(activity, "搜索视频");
        input("旅行");
        waitForRows(activity, 1);
        assertTrue(rows(activity).get(0), rows(activity).get(0).startsWith("旅行.mp4，时长1分30秒，"));
        click(activity, "旅行.mp4");
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("playlistPos", -1));
        activity.onBackPressed();
        waitUntil(() -> rows(activity).size() == 4);

        click(activity, "全部视频");
        waitForRows(activity, 2);
        assertTrue(rows(activity).toString(), rows(activity).get(0).startsWith("旅行.mp4") || rows(activity).get(1).startsWith("旅行.mp4"));
        activity.onBackPressed();

        click(activity, "按文件夹查看");
        waitForRows(activity, 3);
        assertEquals("浏览存储卡", rows(activity).get(0));
        assertTrue(rows(activity).toString(), rows(activity).containsAll(List.of("Movies", "DCIM")));
        click(activity, "DCIM");
        waitForRows(activity, 2);
        assertTrue(rows(activity).toString(), rows(activity).get(0).startsWith("会议.mp4，时长30秒，"));
        assertTrue(rows(activity).toString(), rows(activity).get(1).startsWith("生日.mp4，时长45秒，"));
        activity.onBackPressed();

        // the picker browses the storage roots and hands back the chosen video, which is played
        click(activity, "浏览存储卡");
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        FileExplorer explorer = startNext(FileExplorer.class);
        pickRow(explorer, "SD1");
        pickRow(explorer, "Movies");
        pickRow(explorer, "旅行.mp4");
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        Intent picked = shadowOf(explorer).getResultIntent();
        assertEquals(trip.getAbsolutePath(), picked.getStringExtra("FilePathName"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(IjkPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(trip.getAbsolutePath(), play.getStringExtra("videoPath"));
    }

    private static void pickRow(FileExplorer explorer, String title) {
        ListView list = explorer.findViewById(CommonIdRes.list);
        int position = -1;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((BaseItem) list.getAdapter().getItem(i)).getCommonTitle()));
        }
        position = titles.indexOf(title);
        assertTrue(title + " in " + titles, position >= 0);
        list.performItemClick(null, position, 0);
        idle();
    }
}
