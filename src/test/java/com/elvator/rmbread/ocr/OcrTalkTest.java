/*
 * Tests mode 12, the talk about a picture. A picture is chosen and its answer arrives streamed. A
 * typed question continues the talk, with the earlier answer sent back in the request. The talk is
 * saved and listed by its last answer, then reopened with its picture and deleted. A second test
 * fills the saved list past one page. Screens are driven through the base class's row clicks, and
 * results are read from row titles, the chat service's recorded requests and the talk database.
 */
package com.elvator.rmbread.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.elvator.common.ListScreenTest;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.fragment.ImageShowActivity;
import com.elvator.rmbread.ocr.fragment.XfOcrRecognitionActivity;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Describe images (mode 12): the talk about a photo, and the saved talks. */
public class OcrTalkTest extends OcrTestBase {
    private String text;

    /** The answers on the talk screen, their prefix removed. */
    private static List<String> answers(XfOcrRecognitionActivity talk) {
        // Rows on the talk screen start with "答：" for answers; other rows, such as questions and
        // actions, are skipped. The two-character prefix is cut off.
        List<String> answers = new java.util.ArrayList<>();
        for (String title : titles(talk)) {
            if (title.startsWith("答：")) {
                answers.add(title.substring(2));
            }
        }
        return answers;
    }

    @Test
    public void aTalkStreamsContinuesIsSharedSavedReopenedAndDeleted() throws Exception {
        photo("Pets", "green.png", solid(Color.GREEN, 400, 300));
        OcrRecognizeActivity menu = open(12);
        assertEquals(Arrays.asList("拍照识别", "图片识别", "查看对话记录", "保存对话记录"), titles(menu));
        click(menu, "保存对话记录");
        assertEquals("已开启", menu.getListItems().get(3).getCommonDescription());
        click(menu, "图片识别");
        await(() -> titles(menu).contains("Pets"));
        click(menu, "Pets");
        click(menu, "green.png");
        XfOcrRecognitionActivity talk = startNext(XfOcrRecognitionActivity.class);
        // The answer is complete when it ends with a full stop and the colour sentence has been
        // spoken; until then the streamed text may still grow.
        await(() -> answers(talk).size() == 1 && answers(talk).get(0).endsWith("。") && spoke("平均颜色是RGB(0,255,0)"));
        String first = answers(talk).get(0);
        // The 400x300 picture is reported as 341x256, the same 4:3 ratio at a smaller size.
        assertEquals("你问的是：请详细描述这张图片的内容。这张图片宽341像素，高256像素，平均颜色是RGB(0,255,0)。", first);
        assertTrue(chatService.requests.get(0).getBooleanValue("stream"));

        // a typed question continues the talk, which holds the first answer
        click(talk, "继续提问");
        InputDialog input = (InputDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.name)).setText("它是什么颜色？");
        input.findViewById(R.id.btn_right).performClick();
        await(() -> answers(talk).size() == 2 && answers(talk).get(1).endsWith("次。"));
        assertTrue(titles(talk).contains("它是什么颜色？"));
        JSONArray messages = chatService.requests.get(1).getJSONArray("messages");
        // The follow-up request holds three messages, and the middle one is the assistant's first
        // answer, so the model sees the earlier turn.
        assertEquals(3, messages.size());
        assertEquals("assistant", messages.getJSONObject(1).getString("role"));
        assertEquals(first, messages.getJSONObject(1).getString("content"));
        String second = answers(talk).get(1);
        // the talk is saved with the whole answer once its stream has ended, a little after the last
        // piece is shown
        await(() -> {
            try (Cursor saved = OcrTalkDb.getInstance().queryPage(1, true, 1)) {
                // Column 5 of the newest saved row must equal the second answer with its prefix,
                // which holds only once the whole stream has been written.
                return saved.moveToNext() && ("答：" + second).equals(saved.getString(5));
            }
        });

        // view, copy, share an answer
        click(talk, "答：" + first);
        // Clicking an answer replaces the rows with its three actions: view, copy and share.
        assertEquals(Arrays.asList("查看", "复制", "分享"), titles(talk));
        click(talk, "查看");
        assertEquals(first, editorText());
        click(talk, "复制");
        assertEquals(first, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        click(talk, "分享");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(first, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        talk.finish();

        // the saved talk: listed by its last answer, reopened with its photo, deleted
        menu.back();
        menu.back();
        click(menu, "查看对话记录");
        assertEquals(Arrays.asList("答：" + second), titles(menu));
        click(menu, "答：" + second);
        XfOcrRecognitionActivity reopened = startNext(XfOcrRecognitionActivity.class);
        assertTrue(titles(reopened).containsAll(Arrays.asList("答：" + first, "它是什么颜色？", "答：" + second)));
        click(reopened, "查看图片");
        assertEquals(ImageShowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(ImageShowActivity.image);
        reopened.finish();
        menu.getListView().goToIndex(0);
        // A rightward swipe on the first row opens its menu, where the delete row is chosen and
        // confirmed with a right fling.
        ListScreenTest.swipe(menu.getListView(), 20, 100, 300, 100);
        click(menu, "删除");
        ((ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).onFlingRight();
        idle();
        assertTrue(OcrTalkDb.getInstance().isTypeEmpty(1));
        // The saved-talks entry stays in the menu at position 2 even when no talk of this type is
        // left.
        assertEquals("查看对话记录", titles(menu).get(2));
    }

    @Test
    public void savedTalksArePagedTwentyAtATime() {
        for (int i = 0; i < 21; i++) {
            // Twenty-one records of type 1 are inserted, one more than a page holds.
            OcrTalkDb.getInstance().insertRecord(1, "答：第" + i + "次", "[]", null);
        }
        OcrRecognizeActivity menu = open(12);
        click(menu, "查看对话记录");
        List<String> page = titles(menu);
        // The first page shows the twenty newest, from 20 down to 1, and then a next-page row, 21
        // rows in all. The second page shows a previous-page row and the one oldest record.
        assertEquals(21, page.size());
        assertEquals("答：第20次", page.get(0));
        assertEquals("下一页", page.get(20));
        click(menu, "下一页");
        assertEquals(Arrays.asList("上一页", "答：第0次"), titles(menu));
    }
}
