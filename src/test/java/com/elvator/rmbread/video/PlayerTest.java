/*
 * Tests IjkPlayerActivity under Robolectric, started from a row of "My videos" or from the cut
 * item of a history row's menu. The play test covers resuming from the saved position, controls by
 * tap, key and long press, list looping and the positions stored on leaving. The edit tests write
 * real mp4 files with mp4parser and register their duration with the shadow metadata retriever.
 * They mark parts with keys and menu items, and check the saved clips by summing their sample
 * durations. A shadow of EpEditor reports success before its calls return, to check that saving
 * still ends.
 */
package com.elvator.rmbread.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import com.dl7.player.media.IjkPlayerView;
import com.elvator.common.BaseItem;
import com.elvator.editor.HistoryDialog;
import com.elvator.rmbread.kc.R;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class PlayerTest extends VideoTestBase {

    /** The player as a row of "My videos" starts it. */
    protected ActivityController<IjkPlayerActivity> play(String row) {
        // Clicks the row in "My videos", then builds the player from the intent that click started
        // and runs its full setup.
        MineVideosActivity videos = openMyVideos();
        click(videos, row);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<IjkPlayerActivity> player = Robolectric.buildActivity(IjkPlayerActivity.class, intent).setup();
        idle();
        return player;
    }

    protected static IjkPlayerView view(IjkPlayerActivity player) {
        return player.findViewById(R.id.player_view);
    }

    /**
     * Sends a down and an up event at one point, holdMillis apart in event time; the tests use 50
     * ms for a tap and 700 ms for a long press that opens the menu.
     */
    protected static void touch(IjkPlayerActivity player, long holdMillis) {
        View box = view(player).getmFlVideoBox();
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    protected static HistoryDialog menu() {
        return latestDialog();
    }

    /**
     * Collects the dialog's row titles and asserts the wanted one is present, so a missing row
     * fails with the list in the message.
     */
    protected static void tap(HistoryDialog dialog, String title) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < dialog.listView.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((BaseItem) dialog.listView.getAdapter().getItem(i)).getCommonTitle()));
        }
        assertTrue(title + " in " + titles, titles.contains(title));
        dialog.listView.performItemClick(null, titles.indexOf(title), 0);
        idle();
    }

    @Test
    public void playsFromTheSavedPositionIsControlledAndSavesWhereItLeft() throws Exception {
        // second.mp4 resumes at 20000 ms and first.mp4 at 0.
        File first = video(movies, "first.mp4", 60000);
        File second = video(movies, "second.mp4", 90000);
        PlayRecordDbHelper history = new PlayRecordDbHelper(app);
        history.saveRecord(first.getAbsolutePath(), 0);
        history.saveRecord(second.getAbsolutePath(), 20000);
        history.close();

        ActivityController<IjkPlayerActivity> controller = play("second.mp4");
        IjkPlayerActivity player = controller.get();
        IjkPlayerView view = view(player);
        assertTrue(view.isPlaying());
        // Play starts within a second after the saved 20 s.
        assertTrue("" + view.getCurPosition(), view.getCurPosition() >= 20000 && view.getCurPosition() < 21000);
        assertEquals(true, speech.settings.get("DMKankanVideoPlaying"));

        // a tap pauses and tells where; the centre key plays on; the right key jumps 5 s
        touch(player, 50);
        assertFalse(view.isPlaying());
        assertTrue(spoke("已暂停，当前位置0分20秒"));
        int paused = view.getCurPosition();
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(view.isPlaying());
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The right key moves 5000 ms ahead, within 100 ms.
        assertEquals(paused + 5000, view.getCurPosition(), 100);

        // holding the centre key opens the menu: twice the speed
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        player.dispatchKeyEvent(down);
        later(ViewConfiguration.getLongPressTimeout() + 10);
        player.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        idle();
        tap(menu(), "播放速度");
        tap(menu(), "2倍速");
        int before = view.getCurPosition();
        later(1000);
        // At double speed, 1000 ms of clock moves the position by 2000 ms.
        assertEquals(before + 2000, view.getCurPosition(), 100);

        // a long press opens it too: the list repeats, so the end goes on to the other video
        touch(player, 700);
        tap(menu(), "循环模式");
        tap(menu(), "列表循环");
        // About 27 s of the 90 s video have played, so 63 s remain; at double speed that is 31.5 s
        // of clock, and 35 s goes past the end on to first.mp4.
        later(35000);
        assertTrue(spoke("下一个，first.mp4"));
        touch(player, 50);
        int left = view.getCurPosition();
        assertTrue("" + left, left > 0 && left < 60000);

        // leaving keeps the positions for the history
        controller.pause().stop().destroy();
        history = new PlayRecordDbHelper(app);
        // first.mp4 keeps the position where it was paused, and the finished second.mp4 is stored
        // at its full 90000 ms.
        assertEquals(left, history.queryDuration(first.getAbsolutePath()));
        assertEquals(90000, history.queryDuration(second.getAbsolutePath()));
        history.close();
        assertEquals(false, speech.settings.get("DMKankanVideoPlaying"));
    }

    /** An mp4 of that many seconds: one text track, a sample each 100 ms. */
    protected static File mp4(File dir, String name, int seconds) throws Exception {
        // Each second adds ten 100 ms subtitle samples; 4 s gives 40 samples.
        TextTrackImpl track = new TextTrackImpl();
        for (int i = 0; i < seconds * 10; i++) {
            track.getSubs().add(new TextTrackImpl.Line(i * 100, i * 100 + 100, String.valueOf(i)));
        }
        Movie movie = new Movie();
        movie.addTrack(track);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // The shadow retriever reports this registered duration, since it does not read the file.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000));
        return file;
    }

    /** Seconds the mp4 plays. */
    protected static double lengthOf(File file) throws Exception {
        Track track = MovieCreator.build(file.getAbsolutePath()).getTracks().get(0);
        long units = 0;
        for (long duration : track.getSampleDurations()) {
            units += duration;
        }
        // Sums the first track's sample durations in track units and divides by the timescale; 40
        // samples of 100 ms give 4.0 s.
        return (double) units / track.getTrackMetaData().getTimescale();
    }

    /** The player in edit mode, as the cut item of a history row's menu starts it. */
    protected IjkPlayerActivity edit(File video) {
        // The history record makes the video the fourth row of "My videos", after its three fixed
        // rows, which is what the wait checks.
        PlayRecordDbHelper history = new PlayRecordDbHelper(app);
        history.saveRecord(video.getAbsolutePath(), 0);
        history.close();
        MineVideosActivity videos = openMyVideos();
        try {
            waitUntil(() -> videos.getListItems().size() == 4);
        } catch (InterruptedException e) {
            // Wrapped as an AssertionError because this helper declares no checked exception.
            throw new AssertionError(e);
        }
        menuOf(videos, video.getName());
        click(videos, "剪辑");
        IjkPlayerActivity player = startNext(IjkPlayerActivity.class);
        // Taps the video once before returning it.
        touch(player, 50);
        return player;
    }

    /**
     * A 700 ms touch opens the menu, and the item is then tapped in it.
     */
    protected static void editMenu(IjkPlayerActivity player, String item) {
        touch(player, 700);
        tap(menu(), item);
    }

    protected static void step(IjkPlayerActivity player, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            key(player, keyCode);
        }
    }

    @Test
    public void editingCutsAClipAndJoinsTheKeptParts() throws Exception {
        File walk = mp4(movies, "walk.mp4", 4);
        IjkPlayerActivity player = edit(walk);
        File cuts = new File(Environment.getExternalStorageDirectory(), "dmrmb/video_cut");

        // the marked part from 1.5 s to 3 s as a video of its own
        step(player, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        editMenu(player, "标记起点");
        step(player, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        editMenu(player, "标记的片段另存为新视频");
        input("clip");
        later(300);
        waitUntil(() -> spoke("片段已保存"));
        // The clip should last 1.5 s, within 0.15 s.
        assertEquals(1.5, lengthOf(new File(cuts, "clip.mp4")), 0.15);

        // without 1 s to 2 s: the two kept parts are cut and joined
        editMenu(player, "取消标记");
        step(player, KeyEvent.KEYCODE_DPAD_LEFT, 3);
        editMenu(player, "标记起点");
        step(player, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        editMenu(player, "删除标记处到当前位置");
        editMenu(player, "保存编辑");
        input("short");
        later(400);
        waitUntil(() -> spoke("保存完成"));
        waitUntil(() -> !((Dialog) latestDialog()).isShowing());
        // Removing 1 s from the 4 s video leaves 3 s.
        assertEquals(3.0, lengthOf(new File(cuts, "short.mp4")), 0.15);
        // The temporary pieces cut for the join are gone from the cache once saving has ended.
        assertEquals(0, new File(app.getCacheDir(), "videotemp").list().length);
    }

    /** An editor that reports its result before it returns, as a blocking FFmpeg run does. */
    @Implements(EpEditor.class)
    public static class ReportingEditor {
        /**
         * Reports success without writing a file, before it returns.
         */
        @Implementation
        protected static void exec(EpVideo video, EpEditor.OutputOption output, OnEditorListener listener) {
            listener.onSuccess();
        }

        @Implementation
        protected static void merge(List<EpVideo> videos, EpEditor.OutputOption output, OnEditorListener listener) {
            listener.onSuccess();
        }
    }

    /**
     * Robolectric shadows only instrumented classes, so the VideoHandle package is listed for
     * EpEditor to take the shadow.
     */
    @Test
    @Config(shadows = ReportingEditor.class, instrumentedPackages = "VideoHandle")
    public void savingEndsWhenTheEditorReportsBeforeItReturns() throws Exception {
        IjkPlayerActivity player = edit(mp4(movies, "walk.mp4", 4));
        step(player, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        editMenu(player, "标记起点");
        step(player, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        editMenu(player, "删除标记处到当前位置");
        editMenu(player, "保存编辑");
        input("short");
        later(400);
        // The test passes only when the completion message is spoken even though success came
        // before the save call returned.
        waitUntil(() -> spoke("保存完成"));
    }
}
