/*
 * Builds files on Robolectric's external storage and walks the editor's MainActivity through them:
 * from the storage root into a folder, then opening a text file in ContentDetailEditor. It checks
 * that the open history and the last folder are saved through the speech settings. A second
 * browser then shows the recent list, where the PDF entry opens nothing and the text entry opens
 * the editor.
 */
package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DocumentBrowserTest extends EditorTestBase {
    @Test
    public void listsStorageEntersFoldersOpensATextAndRecordsIt() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "文档");
        folder.mkdirs();
        File text = new File(folder, "日记.txt");
        Files.writeString(text.toPath(), "今天天气很好。");
        new File(root, "书.pdf").createNewFile();
        new File(root, "照片.jpg").createNewFile();
        // LOST.DIR and the JPEG stay off the listing below, which shows only the folder and the
        // PDF.
        new File(root, "LOST.DIR").mkdirs();

        MainActivity browser = Robolectric.setupActivity(MainActivity.class);
        idle();
        // Row 0 is the first storage root, and clicking it lists that root.
        assertEquals("存储卡1", titles(browser).get(0));
        click(browser, 0);
        assertEquals(List.of("文档", "书.pdf"), titles(browser));
        assertTrue(spoke("共2项，其中1个文件"));
        click(browser, "文档");
        click(browser, "日记.txt");
        assertTrue(browser.isFinishing());
        ContentDetailEditor editor = startNext(ContentDetailEditor.class);
        waitUntil(() -> spoke("文档编辑界面：今天天气很好。"));
        // The history is stored as a JSON-style array of absolute paths.
        assertEquals("[\"" + text.getAbsolutePath() + "\"]", speech.settings.get("supperedit_open_history"));
        assertEquals(folder.getAbsolutePath(), speech.settings.get("super_editor_last_folder"));
        editor.finish();

        // recent documents; a document the notepad app would open stays on the list without it
        new ReadHistory().addOpenHistory(new File(root, "书.pdf").getAbsolutePath());
        browser = Robolectric.setupActivity(MainActivity.class);
        idle();
        // The recent screen starts with an open row, then the entries newest first, so the PDF
        // added last leads.
        assertEquals(List.of("打开", "书.pdf", "日记.txt"), titles(browser));
        click(browser, "书.pdf");
        assertFalse(browser.isFinishing());
        // Clicking the PDF starts no activity and keeps the browser open.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        click(browser, "日记.txt");
        assertTrue(browser.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(text.getAbsolutePath(), opened.getStringExtra("ContentFile"));
    }
}
