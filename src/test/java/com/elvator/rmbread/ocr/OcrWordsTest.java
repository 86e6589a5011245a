/*
 * Tests the mode-8 word-reading menu of OcrRecognizeActivity under Robolectric. Photos are placed
 * in gallery folders, and rows are clicked by title, each click going one level down and each
 * back() one level up. Results are then checked in the editor, in the spoken output, in the
 * manual-result provider, in the request logs of the OCR and chat services and in the shared
 * preferences. Each test opens a fresh menu with open(8), so the order of clicks inside a test
 * matters while tests stay independent.
 */
package com.elvator.rmbread.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import com.elvator.common.BaseItem;
import com.elvator.common.SelectorWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Read words (mode 8) from the gallery, with each engine and document type. */
public class OcrWordsTest extends OcrTestBase {
    /**
     * Assigned inside the await lambdas, which cannot write a local variable; it holds the last
     * editor text that was polled.
     */
    private String text;

    /**
     * Counts the rows of saved manual results, closing the cursor before returning.
     */
    private int manuals() {
        Cursor cursor = OcrResultProvider.queryManuals();
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** Goes to the photo of the folder through the type list and waits for its text in the editor. */
    private String read(OcrRecognizeActivity menu, String type, String folder, String name) throws InterruptedException {
        click(menu, type);
        // The folder list fills in after the type click, so it waits for the folder title before
        // clicking it.
        await(() -> titles(menu).contains(folder));
        click(menu, folder);
        click(menu, name);
        await(() -> (text = editorText()) != null);
        assertTrue(dialogsClosed());
        return text;
    }

    /**
     * Saving of manual results is on at first here: the read text is expected as column 1 of the
     * first provider row.
     */
    @Test
    public void readsAPrintedPhotoIntoTheEditorOrAloudAndSavesIt() throws Exception {
        photo("Docs", "page.jpg", page("今天天气很好", "Hello world 2024"));
        photo("Camera", "cat.png", page("小猫"));
        OcrRecognizeActivity menu = open(8);
        click(menu, "图片识别");
        // With the general engine the type list holds these eight entries in this order.
        assertEquals(Arrays.asList("通用文字", "身份证", "名片", "银行卡", "驾驶证", "护照", "收据", "营业执照"), titles(menu));
        click(menu, "通用文字");
        await(() -> titles(menu).contains("Docs"));
        // Besides the photo folders, the folder list carries a search row.
        assertTrue(titles(menu).containsAll(Arrays.asList("按名称搜索图片", "Docs", "Camera")));
        click(menu, "Docs");
        assertEquals(Arrays.asList("page.jpg"), titles(menu));
        click(menu, "page.jpg");
        await(() -> (text = editorText()) != null);
        // The two lines drawn on the photo come back joined by a newline.
        assertEquals("今天天气很好\nHello world 2024", text);
        assertTrue(dialogsClosed());
        Cursor cursor = OcrResultProvider.queryManuals();
        assertTrue(cursor.moveToFirst());
        assertEquals(text, cursor.getString(1));
        cursor.close();

        // spoken instead, and not saved
        menu.back();
        menu.back();
        menu.back();
        // One click on each setting row toggles it: the result is now spoken, and manual results
        // are no longer saved.
        click(menu, "识字结果朗读方式");
        click(menu, "保存拍照识字结果");
        click(menu, "图片识别");
        click(menu, "通用文字");
        click(menu, "Docs");
        click(menu, "page.jpg");
        await(() -> spoke("今天天气很好\nHello world 2024"));
        assertNull(editorText());
        // The count is still one, so the spoken read added no row.
        assertEquals(1, manuals());
    }

    @Test
    public void eachDocumentTypeReachesItsEndpointAndComesBackLabelled() throws Exception {
        // Each row holds the type title, the file name, the endpoint suffix and a fragment the
        // answer must contain, then from index 4 on the lines drawn on the photo; for example the
        // bank row expects "卡号：6222020012345678.\n", a drawn line followed by a period and a
        // newline.
        String[][] cases = {
                {"身份证", "id.png", "document/id-card", "身份证号：110101199001011234.\n", "姓名：张三", "身份证号：110101199001011234", "住址：北京市东城区"},
                {"名片", "card.png", "document/name-card", "公司：星光科技.\n手机：13800138000.\n", "姓名：李四", "公司：星光科技", "手机：13800138000"},
                {"银行卡", "bank.png", "document/credit-card", "卡号：6222020012345678.\n", "卡号：6222020012345678", "有效期：12/28"},
                {"驾驶证", "driver.png", "document/id-card", "证号：110101198001011234.\n", "姓名：王五", "证号：110101198001011234", "初次领证日期：2010-05-01"},
                {"护照", "passport.png", "document/passport", "护照号：E12345678.\n", "护照号：E12345678", "姓：ZHANG", "国籍：CHN"},
                {"收据", "receipt.png", "document/receipt", "商户名称：便利店.\n", "商户名称：便利店", "电话：010-12345678", "合计：35.50"},
                {"营业执照", "biz.png", "document/biz-license", "法定代表人：李四.\n", "名称：星光科技有限公司", "法定代表人：李四"},
        };
        for (String[] c : cases) {
            // copyOfRange from index 4 keeps only the drawn lines.
            photo("Cards", c[1], page(Arrays.copyOfRange(c, 4, c.length)));
        }
        OcrRecognizeActivity menu = open(8);
        click(menu, "图片识别");
        for (String[] c : cases) {
            String answer = read(menu, c[0], "Cards", c[1]);
            assertTrue(c[0] + ": " + answer, answer.contains(c[3]));
            // The last OCR request path is "/custom/v1/" plus the endpoint; the driving licence
            // row shares "document/id-card" with the ID card.
            assertEquals("/custom/v1/" + c[2], ocrService.requests.get(ocrService.requests.size() - 1));
            // Two backs leave the photo and folder lists, so the next read() starts from the type
            // list.
            menu.back();
            menu.back();
        }
    }

    @Test
    public void theChatEngineOnceChosenAnswersThroughTheChatService() throws Exception {
        photo("Docs", "page.jpg", page("你好"));
        OcrRecognizeActivity menu = open(8);
        click(menu, "识字引擎");
        assertEquals(Arrays.asList("通用识字引擎", "AI识字引擎"), titles(menu));
        click(menu, "AI识字引擎");
        click(menu, "图片识别");
        // The chat engine offers only four types, in a different order from the general engine.
        assertEquals(Arrays.asList("通用文字", "身份证", "银行卡", "名片"), titles(menu));
        String answer = read(menu, "银行卡", "Docs", "page.jpg");
        assertTrue(answer, answer.startsWith("你问的是：这是一张银行卡") && answer.contains("平均颜色"));
        JSONObject request = chatService.requests.get(chatService.requests.size() - 1);
        // The chat request is not streamed, and the photo goes as the second content part of the
        // first message, as a JPEG data URL.
        assertEquals(false, request.getBooleanValue("stream"));
        assertTrue(request.getJSONArray("messages").getJSONObject(0).getJSONArray("content")
                .getJSONObject(1).getJSONObject("image_url").getString("url").startsWith("data:image/jpeg;base64,/9j/"));
    }

    @Test
    public void settingsAreStoredAndReadBack() throws Exception {
        OcrRecognizeActivity menu = open(8);
        click(menu, "自动识字间隔");
        // The interval row starts a SelectorWidget whose extras give the current value 3 and the
        // end value 30.
        Intent selector = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectorWidget.class.getName(), selector.getComponent().getClassName());
        assertEquals(3, selector.getIntExtra("CurrentValue1", 0));
        assertEquals(30, selector.getIntExtra("EndValue1", 0));
        // Returning 7 under SelectResult1 stores it; the reopened menu shows it as "7秒".
        shadowOf(menu).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("SelectResult1", 7));
        idle();
        assertTrue(spoke("设置成功"));
        click(menu, "保存拍照识字结果");
        click(menu, "保存自动识字结果");
        click(menu, "文字过近提示");
        click(menu, "识字结果朗读方式");
        click(menu, "识字引擎");
        click(menu, "AI识字引擎");
        // A new activity must show the stored values, not the state held by this one.
        menu.finish();

        OcrRecognizeActivity again = open(8);
        List<String> expected = Arrays.asList("直接朗读", "7秒", "已关闭", "已关闭", "已关闭", "AI识字引擎");
        List<String> shown = new ArrayList<>();
        // Items 4 to 9 are the six setting rows in the order of the expected list; each switch
        // clicked once reads "已关闭".
        for (BaseItem item : again.getListItems().subList(4, 10)) {
            shown.add(String.valueOf(item.getCommonDescription()));
        }
        assertEquals(expected, shown);
        click(again, "保存拍照识字结果");
        // Item 6 is the manual-save switch; a second click turns it on and writes
        // SAVE_MANUAL_OCR_RESULT as true.
        assertEquals("已开启", again.getListItems().get(6).getCommonDescription());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SAVE_MANUAL_OCR_RESULT", false));
    }

    @Test
    public void errorsAreSpokenAndTheProgressClosed() throws Exception {
        // The photo is added and then its file deleted, so picking it yields "图片不存在".
        new File(photo("Bad", "gone.jpg", page("不见了"))).delete();
        // A 4200 by 40 bitmap has extreme sides and yields "图片过大或过小".
        photo("Bad", "wide.png", Bitmap.createBitmap(4200, 40, Bitmap.Config.ARGB_8888));
        // A page with no lines yields "没有识别到内容".
        photo("Bad", "blank.png", page());
        OcrRecognizeActivity menu = open(8);
        click(menu, "图片识别");
        click(menu, "通用文字");
        await(() -> titles(menu).contains("Bad"));
        click(menu, "Bad");
        String[][] cases = {{"gone.jpg", "图片不存在"}, {"wide.png", "图片过大或过小"}, {"blank.png", "没有识别到内容"}};
        for (String[] c : cases) {
            click(menu, c[0]);
            await(() -> spoke(c[1]));
            assertTrue(c[0], dialogsClosed());
        }
        // the chat service out of reach
        menu.back();
        menu.back();
        menu.back();
        click(menu, "识字引擎");
        click(menu, "AI识字引擎");
        // Stopping the chat service makes the request fail; the finally block starts it again even
        // when an assertion fails.
        chatService.stop();
        try {
            click(menu, "图片识别");
            click(menu, "通用文字");
            click(menu, "Bad");
            click(menu, "blank.png");
            await(() -> spoke("识别服务连接失败"));
            assertTrue(dialogsClosed());
        } finally {
            chatService.start();
        }
        // None of the failing reads put text into the editor.
        assertNull(editorText());
    }
}
