package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.elvator.support.file.DirectorySelector;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReaderEditorTest extends EditorTestBase {
    private ContentDetailEditor open(String text, String enter) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        ContentDetailEditor.startWithContent(caller, text, enter);
        ContentDetailEditor editor = startNext(ContentDetailEditor.class);
        later(1000);
        return editor;
    }

    private static String text(ContentDetailEditor editor) {
        return editor.editText.getText().toString();
    }

    private static HistoryDialog showMenu(ContentDetailEditor editor) {
        later(600);
        longKey(editor, KeyEvent.KEYCODE_ENTER);
        return menu();
    }

    @Test
    public void readsByCharacterAndSegmentCopiesAndGoesToLine() {
        ContentDetailEditor editor = open("第一句。第二句！\n第二行，有逗号。", "识别结果");
        assertEquals("[dm5]识别结果：第一句。第二句！\n第二行，有逗号。", speech.spoken.get(0));
        key(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
        key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
        key(editor, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(List.of("[dm5]一", "[dm5]句", "[dm5]第二句！", "[dm5]第二行，有逗号。", "[dm5]第二句！"),
                speech.spoken.subList(1, 6));
        longKey(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("[dm5]第二句！", "[dm5]第二行，有逗号。", "[dm5]已到结尾"), speech.spoken.subList(6, 9));

        tap(showMenu(editor), "全部复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(editor), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(spoke("已复制"));

        tap(showMenu(editor), "行跳转");
        input("2");
        assertEquals(9, editor.editText.getSelectionStart());
        assertTrue(spoke("跳转成功"));
    }

    @Test
    public void editsSavesOverwritesSavesAsAndAsksBeforeLeavingChanges() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "笔记.txt");
        Files.writeString(file.toPath(), "第一行\n第二行");
        ContentDetailEditor.startWithFile(Robolectric.setupActivity(Activity.class), file);
        ContentDetailEditor editor = startNext(ContentDetailEditor.class);
        waitUntil(() -> editor.editText.length() > 0);
        later(1000);

        key(editor, KeyEvent.KEYCODE_ENTER);
        key(editor, KeyEvent.KEYCODE_ENTER);
        assertTrue(spoke("进入编辑状态"));
        editor.editText.onCreateInputConnection(new EditorInfo()).commitText("新", 1);
        editor.onBackPressed();
        assertTrue(spoke("编辑完成"));
        tap(showMenu(editor), "保存");
        assertEquals("新第一行\n第二行", Files.readString(file.toPath()));

        File folder = new File(Environment.getExternalStorageDirectory(), "文档");
        folder.mkdirs();
        for (int i = 0; i < 2; i++) {
            tap(showMenu(editor), "另存为");
            input("副本");
            tap(menu(), "选择保存目录");
            Intent selector = shadowOf(app).getNextStartedActivity();
            assertEquals(DirectorySelector.class.getName(), selector.getComponent().getClassName());
            shadowOf(editor).receiveResult(selector, Activity.RESULT_OK,
                    new Intent().putExtra("FilePathName", folder.getAbsolutePath()));
            idle();
            editor.editText.setText(text(editor) + i);
        }
        assertTrue(spoke("副本.txt已存在，是否覆盖？"));
        answer(true);
        assertEquals("新第一行\n第二行01", Files.readString(new File(folder, "副本.txt").toPath()));

        editor.editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        editor.editText.onCreateInputConnection(new EditorInfo()).commitText("不要", 1);
        later(1000);
        editor.onBackPressed();
        later(1000);
        editor.onBackPressed();
        assertTrue(spoke("当前内容已修改，是否保存？"));
        assertFalse(editor.isFinishing());
        answer(false);
        assertTrue(editor.isFinishing());
        assertEquals("新第一行\n第二行01", Files.readString(new File(folder, "副本.txt").toPath()));
    }
}
