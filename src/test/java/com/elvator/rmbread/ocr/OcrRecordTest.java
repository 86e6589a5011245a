/*
 * Exercises the OCR history screen. Manual records sit under one entry, shown last inserted first,
 * and automatic records are grouped by their session's date. Rows can be opened, copied, deleted
 * one by one or as a selection, or cleared by group. Records go in through OcrResultProvider's
 * static helpers. After each step the test checks the list titles, the editor text or the
 * clipboard.
 */
package com.elvator.rmbread.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvator.common.ListScreenTest;
import com.elvator.rmbread.ocr.fragment.OcrRecordActivity;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The OCR history: manual records and the automatic sessions. */
public class OcrRecordTest extends OcrTestBase {
    /** The menu of the focused row (a right swipe). */
    private static void menuOf(CommonListActivity activity, int row) {
        activity.getListView().goToIndex(row);
        // A horizontal swipe from x 20 to 300 at one height counts as a right swipe.
        ListScreenTest.swipe(activity.getListView(), 20, 100, 300, 100);
    }

    private static void confirm() {
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).onFlingRight();
        // Lets the confirmed action finish before the caller checks the list.
        idle();
    }

    @Test
    public void recordsAreOpenedCopiedDeletedOneByOneOrSelectedAndClearedByDate() throws Exception {
        OcrResultProvider.insertManual("第一条记录");
        OcrResultProvider.insertManual("第二条记录");
        // One fixed time in epoch milliseconds ties both automatic records to a single session,
        // listed under its formatted date.
        long session = 1700000000000L;
        OcrResultProvider.insertAuto(session, "自动一");
        long second = OcrResultProvider.insertAuto(session, "自动二");
        // an update through the provider changes the one row that its URI names
        ContentValues values = new ContentValues();
        values.put("content", "自动二改");
        // update returns how many rows changed, exactly 1 here.
        assertEquals(1, app.getContentResolver().update(ContentUris.withAppendedId(OcrResultProvider.autosUri, second), values, null, null));
        click(open(8), "查看识字记录");
        OcrRecordActivity records = startNext(OcrRecordActivity.class);
        String date = OcrSettings.dateFormat.format(new Date(session));
        assertEquals(Arrays.asList("全部拍照识字记录", date), titles(records));
        // The session row's description gives its record count.
        assertEquals("共2条", records.getListItems().get(1).getCommonDescription());

        click(records, "全部拍照识字记录");
        assertEquals(Arrays.asList("第二条记录", "第一条记录"), titles(records));
        click(records, "第二条记录");
        assertEquals("第二条记录", editorText());
        menuOf(records, 1);
        assertEquals(Arrays.asList("查看", "复制", "删除", "清空"), titles(records));
        click(records, "复制");
        // Row 1 holds the older record, so copying it puts "第一条记录" on the clipboard.
        assertEquals("第一条记录", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // several at once: a long press selects, a right swipe offers the batch menu
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at one point 1500 ms apart make a long press, which adds a "全选" row ahead of
        // the records.
        records.getListView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        records.getListView().dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals(Arrays.asList("全选", "第二条记录", "第一条记录"), titles(records));
        click(records, "第二条记录");
        ListScreenTest.swipe(records.getListView(), 20, 100, 300, 100);
        assertEquals(Arrays.asList("复制选中的记录", "删除选中的记录"), titles(records));
        click(records, "删除选中的记录");
        confirm();
        assertEquals(Arrays.asList("第一条记录"), titles(records));

        // a session's records cleared at once
        records.back();
        // Opening the date row lists that session's records, last inserted first, with the updated
        // text.
        click(records, date);
        assertEquals(Arrays.asList("自动二改", "自动一"), titles(records));
        menuOf(records, 0);
        click(records, "清空");
        confirm();
        // Clearing the whole session also removes its date row, leaving only the manual entry.
        assertEquals(Arrays.asList("全部拍照识字记录"), titles(records));
        assertTrue(OcrResultProvider.isHistoryEmpty(true));
    }
}
