/*
 * Runs note backup, restore and deletion through CloudServerStandIn, starting from a SyncFragment
 * list screen. setUp starts the server, registers NoteProviderStandIn under "dmnote" and inserts
 * two live notes and one flagged deleted. It then clears the auth token and opens the fragment,
 * whose restore and backup callbacks call NoteSync with the current token. The tests sign in
 * through DmAccountStandIn and NewDAuth.loginCloud, then tap rows, confirm dialogs and poll with
 * waitUntil until speech or server.backups shows that the background work has ended.
 */
package com.elvator.support.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.elvator.account.authenticator.DmAccountStandIn;
import com.elvator.cloud.CloudServerStandIn;
import com.elvator.common.CommonIdRes;
import com.elvator.notepad.NoteProviderStandIn;
import com.elvator.support.SupportTest;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.auth.syncv1.NoteSync;
import com.elvator.support.auth.syncv1.NoteTable;
import com.elvator.support.auth.syncv1.SyncFragment;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CloudSyncTest extends SupportTest {
    private final CloudServerStandIn server = new CloudServerStandIn();
    private CommonListActivity activity;
    private ContentResolver notes;

    @Before
    public void setUp() throws IOException {
        server.start();
        Robolectric.setupContentProvider(NoteProviderStandIn.class, "dmnote");
        notes = app.getContentResolver();
        addNote("购物", "牛奶", 0);
        addNote("会议", "周三下午", 0);
        addNote("旧事", "已删除", 1);
        // Clearing the token makes each test start signed out, which is why the first tap in the
        // first test only asks for a login.
        NewDAuth.getInstance().setAuthToken(null);
        activity = Robolectric.setupActivity(CommonListActivity.class);
        // The restore callback passes the chosen backup's id; the backup callback ignores the sync
        // type it gets.
        activity.enter(new SyncFragment(activity, SyncType.SYNC_NOTE,
                file -> NoteSync.restore(activity, NewDAuth.getInstance().getAuthToken(), file.getId()),
                type -> NoteSync.backup(activity, NewDAuth.getInstance().getAuthToken())));
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, so each test runs with its own server.
        server.stop();
    }

    private void addNote(String title, String content, int del) {
        ContentValues values = new ContentValues();
        values.put(NoteTable.TitleColumn, title);
        values.put(NoteTable.ContentColumn, content);
        values.put(NoteTable.CreateDateColumn, 1700000000);
        values.put(NoteTable.ModifyDateColumn, 1700000000);
        values.put(NoteTable.DeleteColumn, del);
        notes.insert(NoteTable.getContentUri(app), values);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Lists only notes whose delete flag is 0, ordered by title, so the note inserted with
        // flag 1 never appears.
        try (Cursor c = notes.query(NoteTable.getContentUri(app), null, NoteTable.DeleteColumn + "=0", null, NoteTable.TitleColumn)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndex(NoteTable.TitleColumn)));
            }
        }
        return titles;
    }

    private void click(int position) {
        ((ListView) activity.findViewById(CommonIdRes.list)).performItemClick(null, position, 0);
        idle();
    }

    private void confirm() throws InterruptedException {
        // The confirm dialog can open only after background work posts it, so the test waits for a
        // showing ConfirmDialog before accepting it with a right fling.
        waitUntil(() -> latestDialog() instanceof ConfirmDialog && latestDialog().isShowing());
        ((ConfirmDialog) latestDialog()).onFlingRight();
        idle();
    }

    private void signIn() throws InterruptedException {
        DmAccountStandIn.signIn(app, "张三");
        List<Integer> done = new ArrayList<>();
        // runAfter returns 200, which reaches postTask as resultCode; the done list serves as the
        // flag that waitUntil polls.
        NewDAuth.getInstance().loginCloud(activity, app.getPackageName(), new IDAuthTask() {
            public int runAfter(Context ctx, AsyncTaskDialog dialog, String token) {
                return 200;
            }

            public void postTask(Context ctx, int resultCode, String response) {
                done.add(resultCode);
            }
        });
        waitUntil(() -> !done.isEmpty());
        assertEquals(List.of(200), done);
        assertTrue(NewDAuth.isLogin());
    }

    private void backup(int count) throws InterruptedException {
        click(0);
        confirm();
        // Waits for the backup count to reach the expected number and for the success message,
        // since either can come first.
        waitUntil(() -> server.backups.size() == count && spoke("便签云备份成功"));
    }

    @Test
    public void notesAreBackedUpListedRestoredAndDeleted() throws Exception {
        click(0);
        assertTrue(spoke("请先登录后再同步便签"));
        signIn();
        backup(1);
        assertTrue(spoke("本次同步将使用"));

        // Removes every note, so afterwards only the restore can bring titles back: the two live
        // notes, sorted as 会议 then 购物.
        notes.delete(NoteTable.getContentUri(app), null, null);
        click(1);
        waitUntil(() -> activity.getCurrentFragment().getPromptText().equals("请选择要恢复的便签数据"));
        click(0);
        confirm();
        waitUntil(() -> titles().size() == 2);
        assertEquals(List.of("会议", "购物"), titles());

        // Back returns to SyncFragment, where row 1 opened the restore list and row 2 opens the
        // list of backups to delete.
        activity.back();
        click(2);
        waitUntil(() -> activity.getCurrentFragment().getPromptText().equals("请选择要删除的备份"));
        click(0);
        confirm();
        waitUntil(() -> server.backups.isEmpty() && spoke("删除成功"));
        assertEquals(SyncFragment.class, activity.getCurrentFragment().getClass());
    }

    @Test
    public void aBackupHoldsOnlyTheNotesOfItsTime() throws Exception {
        signIn();
        backup(1);
        notes.delete(NoteTable.getContentUri(app), NoteTable.TitleColumn + "=?", new String[] {"会议"});
        // The second backup is taken after 会议 was deleted, so it holds only 购物. Restoring backup
        // id 2 into an empty table must bring back that note alone.
        backup(2);
        notes.delete(NoteTable.getContentUri(app), null, null);
        NoteSync.restore(activity, NewDAuth.getInstance().getAuthToken(), 2);
        waitUntil(() -> spoke("恢复便签成功"));
        assertEquals(List.of("购物"), titles());
    }
}
