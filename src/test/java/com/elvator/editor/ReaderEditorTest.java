/*
 * Robolectric tests drive the content editor through key presses, long presses, taps on text, menu
 * taps and typed input. They then check what was spoken, the editor text, the clipboard, started
 * intents and files on disk. Inherited helpers such as key, longKey, tap, input, answer and spoke
 * act for the user and read the speech output; open and showMenu wrap the usual start-up and menu
 * steps. The tests cover reading and navigation, saving, find and replace, split editing,
 * extraction, notes with cloud sync, and a large file edited through a window.
 */
package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.elvator.account.authenticator.DmAccountStandIn;
import com.elvator.cloud.CloudServerStandIn;
import com.elvator.notepad.NoteProviderStandIn;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.NoteTable;
import com.elvator.support.file.DirectorySelector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReaderEditorTest extends EditorTestBase {
    /**
     * Starts the editor from a plain activity with the text and a heading, takes the activity it
     * started, and waits 1000 ms so the opening announcement is in speech.spoken before the caller
     * reads it.
     */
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

    /**
     * Waits 600 ms before the long Enter that opens the menu dialog, whose rows the caller then
     * taps by title.
     */
    private static HistoryDialog showMenu(ContentDetailEditor editor) {
        later(600);
        longKey(editor, KeyEvent.KEYCODE_ENTER);
        return menu();
    }

    @Test
    public void readsByCharacterAndSegmentCopiesAndGoesToLine() {
        ContentDetailEditor editor = open("第一句。第二句！\n第二行，有逗号。", "识别结果");
        // The heading comes first, joined to the text by a full-width colon, and every utterance
        // carries the [dm5] prefix.
        assertEquals("[dm5]识别结果：第一句。第二句！\n第二行，有逗号。", speech.spoken.get(0));
        // The cursor starts at the first character, so two right presses speak the 2nd and 3rd
        // characters. Down steps a sentence at a time; a comma does not end one, so the second
        // line is read whole.
        key(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
        key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
        key(editor, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(List.of("[dm5]一", "[dm5]句", "[dm5]第二句！", "[dm5]第二行，有逗号。", "[dm5]第二句！"),
                speech.spoken.subList(1, 6));
        // A long right reads on from the current sentence to the end, then announces the end.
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

        shadowOf(app).clearStartedServices();
        // A single 50 ms press speaks the character under it through a started service, seen as an
        // extra on that intent rather than in speech.spoken.
        press(editor.editText, 50);
        later(600);
        assertEquals("第", shadowOf(app).getNextStartedService().getStringExtra("speakNowWithExplanation"));
        assertFalse(spoke("进入编辑状态"));
        // Two more quick presses switch to editing, which the single press above did not.
        press(editor.editText, 50);
        press(editor.editText, 50);
        assertTrue(spoke("进入编辑状态"));
    }

    @Test
    public void editsSavesOverwritesSavesAsAndAsksBeforeLeavingChanges() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "笔记.txt");
        Files.writeString(file.toPath(), "第一行\n第二行");
        ContentDetailEditor.startWithFile(Robolectric.setupActivity(Activity.class), file);
        ContentDetailEditor editor = startNext(ContentDetailEditor.class);
        waitUntil(() -> editor.editText.length() > 0);
        later(1000);

        // Two Enter presses enter editing; the cursor is still at 0, so the committed "新" prefixes
        // the file's text.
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
        // Saves as "副本" twice into the same folder, appending "0" and then "1" to the text after
        // each round, so the second round finds the file already there.
        for (int i = 0; i < 2; i++) {
            tap(showMenu(editor), "另存为");
            input("副本");
            tap(menu(), "选择保存目录");
            Intent selector = shadowOf(app).getNextStartedActivity();
            assertEquals(DirectorySelector.class.getName(), selector.getComponent().getClassName());
            // The directory picker's result is fed back by hand, with the folder in the
            // FilePathName extra.
            shadowOf(editor).receiveResult(selector, Activity.RESULT_OK,
                    new Intent().putExtra("FilePathName", folder.getAbsolutePath()));
            idle();
            editor.editText.setText(text(editor) + i);
        }
        assertTrue(spoke("副本.txt已存在，是否覆盖？"));
        answer(true);
        // The overwrite question is answered only after the loop, and the file holds "01", so the
        // text is taken when the answer comes, not when save as was chosen.
        assertEquals("新第一行\n第二行01", Files.readString(new File(folder, "副本.txt").toPath()));

        editor.editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        editor.editText.onCreateInputConnection(new EditorInfo()).commitText("不要", 1);
        later(1000);
        // The first back leaves editing; the second finds unsaved changes and asks, keeping the
        // activity open until the answer.
        editor.onBackPressed();
        later(1000);
        editor.onBackPressed();
        assertTrue(spoke("当前内容已修改，是否保存？"));
        assertFalse(editor.isFinishing());
        // Declining closes the editor without writing, so the copy keeps its earlier content.
        answer(false);
        assertTrue(editor.isFinishing());
        assertEquals("新第一行\n第二行01", Files.readString(new File(folder, "副本.txt").toPath()));

        // a shared document is copied whole, though its stream reports no size
        Uri shared = Uri.parse("content://com.other.files/shared.txt");
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream("共享".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public synchronized int available() {
                return 0;
            }
        });
        assertEquals("共享", Files.readString(EditorUtils.copyUriToFile(app, shared, "共享.txt").toPath()));
    }

    @Test
    public void findsReplacesAndCleansUp() {
        ContentDetailEditor editor = open("苹果 香蕉\n\n\n苹果　梨", "识别结果");
        HistoryDialog menu = showMenu(editor);
        tap(menu, "快捷编辑");
        tap(menu, "替换");
        input("苹果");
        input("橙子");
        assertTrue(spoke("找到2个结果"));
        assertEquals(List.of("全选", "第1行，第1列", "第4行，第1列"), titles(menu));
        tap(menu, "全选");
        confirm(menu);
        assertTrue(spoke("确定要替换2处吗？"));
        answer(true);
        // Replacing leaves both kinds of space untouched.
        assertEquals("橙子 香蕉\n\n\n橙子　梨", text(editor));

        menu = showMenu(editor);
        tap(menu, "快捷编辑");
        tap(menu, "查找");
        input("橙子");
        tap(menu, "第4行，第1列");
        assertEquals(8, editor.editText.getSelectionStart());
        assertTrue(spoke("已跳转"));

        for (String cleanUp : new String[] {"删除多余换行", "删除空格"}) {
            menu = showMenu(editor);
            tap(menu, "快捷编辑");
            tap(menu, cleanUp);
        }
        // Runs of newlines collapse to one, and both the ASCII and the full-width space are
        // removed.
        assertEquals("橙子香蕉\n橙子梨", text(editor));
    }

    @Test
    public void splitEditingEditsOneSegmentAndKeepsTheSelectedOnes() {
        ContentDetailEditor editor = open("甲乙\n丙丁\n戊己", "识别结果");
        HistoryDialog menu = showMenu(editor);
        tap(menu, "拆分编辑");
        assertEquals(List.of("按句拆分", "按行拆分", "方案一拆分", "方案二拆分", "方案三拆分", "方案四拆分"), titles(menu));
        tap(menu, "按行拆分");
        // Splitting by line keeps each newline with its segment; the last segment has none.
        assertEquals(List.of("甲乙\n", "丙丁\n", "戊己"), titles(menu));
        tap(menu, "丙丁\n");
        // The new text replaces the chosen segment in place, so it must carry its own newline to
        // keep the lines apart.
        input("丙丁改\n");
        assertEquals("甲乙\n丙丁改\n戊己", text(editor));

        // A 1000 ms press on the list switches to selection, where unselected rows end with "
        // [未选中]"; the two taps select the first and last segments.
        press(menu.listView, 1000);
        tap(menu, "甲乙\n [未选中]");
        tap(menu, "戊己 [未选中]");
        confirm(menu);
        // Only the selected segments stay, each followed by a newline even if it already ends with
        // one, so "甲乙\n" becomes "甲乙\n\n" and "戊己" becomes "戊己\n".
        assertEquals("甲乙\n\n戊己\n", text(editor));
    }

    @Test
    public void extractsPhoneNumbersUrlsAndEmailsAndActsOnThem() {
        ContentDetailEditor editor = open("电话010-1234-5678，网址www.example.com，邮箱li@example.com", "识别结果");
        HistoryDialog menu = showMenu(editor);
        tap(menu, "提取内容");
        tap(menu, "提取电话号码");
        // The number keeps its hyphens and stops before the full-width comma.
        assertEquals(List.of("010-1234-5678"), titles(menu));
        tap(menu, "010-1234-5678");
        tap(menu, "拨打电话");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-1234-5678", call.getDataString());

        // Two backs return to the extraction choices, where the next extraction is picked.
        menu.onBackPressed();
        menu.onBackPressed();
        tap(menu, "提取网址");
        tap(menu, "www.example.com");
        tap(menu, "用默认浏览器打开");
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.example.com", browse.getDataString());
        assertNull(browse.getPackage());

        menu.onBackPressed();
        menu.onBackPressed();
        tap(menu, "提取电子邮件");
        tap(menu, "li@example.com");
        tap(menu, "发送邮件");
        // The started intent carries the mail intent in EXTRA_INTENT, and the address sits first
        // in its EXTRA_EMAIL array.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("li@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void savesAsANoteAndSyncsItToTheCloudClipboard() throws Exception {
        // Registers the note provider and installs a notepad package with version code 4120, so
        // saving as a note finds both.
        Robolectric.setupContentProvider(NoteProviderStandIn.class, "dmnote");
        PackageInfo notepad = new PackageInfo();
        notepad.packageName = "com.elvator.notepad";
        notepad.versionCode = 4120;
        shadowOf(app.getPackageManager()).installPackage(notepad);
        CloudServerStandIn server = new CloudServerStandIn();
        server.start();
        try {
            // Clears the stored token so the sync below runs on the sign-in that follows.
            NewDAuth.getInstance().setAuthToken(null);
            DmAccountStandIn.signIn(app, "张三");
            ContentDetailEditor editor = open("买牛奶\n买面包", "识别结果");
            tap(showMenu(editor), "另存为笔记");
            // An empty title makes the first line the title, and the note goes into the default
            // group.
            input("");
            assertTrue(spoke("已保存,笔记编辑界面"));
            try (Cursor note = app.getContentResolver().query(NoteTable.getContentUri(app), null, null, null, null)) {
                assertTrue(note.moveToFirst());
                assertEquals("买牛奶", note.getString(note.getColumnIndex("title")));
                assertEquals("买牛奶\n买面包", note.getString(note.getColumnIndex("content")));
                assertEquals("未分组", note.getString(note.getColumnIndex("category")));
            }

            tap(showMenu(editor), "同步到云剪贴板");
            // Sync runs in the background, so this waits until the server holds exactly one clip.
            waitUntil(() -> server.clips.size() == 1);
            CloudServerStandIn.Clip clip = server.clips.values().iterator().next();
            assertEquals("买牛奶\n买面包", clip.content);
            assertEquals("CLIP", clip.type);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLargeFileEditedKeepsOneCopyOfItsTextAndTheTeleprompterStartsAtTheCursor() throws Exception {
        // 12000 sentences of 5 characters give 60000 characters, large enough to be edited through
        // a window.
        String sentences = "甲乙丙丁。".repeat(12000);
        File file = new File(Environment.getExternalStorageDirectory(), "长文.txt");
        Files.writeString(file.toPath(), sentences);
        ContentDetailEditor.startWithFile(Robolectric.setupActivity(Activity.class), file);
        ContentDetailEditor editor = startNext(ContentDetailEditor.class);
        waitUntil(() -> editor.editText.length() > 0);
        later(1000);
        key(editor, KeyEvent.KEYCODE_ENTER);
        key(editor, KeyEvent.KEYCODE_ENTER);
        editor.editText.onCreateInputConnection(new EditorInfo()).commitText("新", 1);
        later(1000);
        editor.onBackPressed();
        tap(showMenu(editor), "保存");
        String saved = Files.readString(file.toPath());
        // Reports only the length on failure, so that a 60001-character string is not printed.
        assertTrue("saved " + saved.length() + " characters", saved.equals("新" + sentences));

        tap(showMenu(editor), "字跳转");
        // Characters are counted from 1, so 40001 places the cursor at offset 40000.
        input("40001");
        tap(showMenu(editor), "提词器");
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the sentence at offset 40000: "新甲乙丙丁。" then five characters each
        assertEquals(7999, shadowOf(app).getNextStartedActivity().getIntExtra("focusIndex", -1));

        // typing, then the cursor reaching the window's start: the typing is kept and the window
        // moves back with the cursor where it was
        key(editor, KeyEvent.KEYCODE_ENTER);
        key(editor, KeyEvent.KEYCODE_ENTER);
        editor.editText.onCreateInputConnection(new EditorInfo()).commitText("中", 1);
        later(1000);
        // Offset 0 of the edit text is the start of the loaded window, which lies at 15000 in the
        // file, as the saved position of "尾" shows.
        editor.editText.setSelection(0);
        editor.editText.onCreateInputConnection(new EditorInfo()).commitText("尾", 1);
        later(1000);
        editor.onBackPressed();
        tap(showMenu(editor), "保存");
        saved = Files.readString(file.toPath());
        // Three characters were added in all ("新", "中", "尾"), so nothing was lost or doubled when
        // the window moved.
        assertEquals(sentences.length() + 3, saved.length());
        assertEquals(40002, saved.indexOf("中"));
        assertEquals(15000, saved.indexOf("尾"));
    }
}
