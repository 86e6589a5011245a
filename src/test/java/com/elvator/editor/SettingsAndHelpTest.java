/*
 * Opens the editor settings with a long left key in ContentDetailEditor. It changes split schemes,
 * empty-line hiding, font size, teleprompter interval and voice, then reads each back from a fresh
 * SplitManager and the speech settings. A second test opens the help list and checks that an entry
 * opens in the editor with its text.
 */
package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elvator.common.CommonUtils;
import com.elvator.common.ListScreenTest;
import com.elvator.common.SelectorWidget;
import com.elvator.support.tts.InVoiceEngine;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsAndHelpTest extends EditorTestBase {
    @Test
    public void settingsAreStoredThroughTheSpeechServiceAndReadBack() {
        ContentDetailEditor.startWithContent(Robolectric.setupActivity(Activity.class), "文本", "识别结果");
        ContentDetailEditor editor = startNext(ContentDetailEditor.class);
        // A long press of left starts DMEditorSettings, held past the long-press timeout.
        longKey(editor, KeyEvent.KEYCODE_DPAD_LEFT);
        DMEditorSettings settings = startNext(DMEditorSettings.class);
        assertEquals(List.of("拆分设置", "隐藏空行", "提词器设置", "字体大小设置"), titles(settings));

        click(settings, "拆分设置");
        assertEquals(List.of("方案一", "方案二", "方案三", "方案四"), titles(settings));
        click(settings, "方案一");
        click(settings, "禁用");
        click(settings, "方案二");
        click(settings, "编辑");
        click(settings, 1 + 2); // the third symbol, 、
        // A right swipe saves the edited separator set.
        ListScreenTest.swipe(settings.getListView(), 20, 100, 300, 100);
        assertTrue(spoke("设置成功"));
        // Two backs return from the scheme editor to the top settings list.
        settings.back();
        settings.back();
        click(settings, "隐藏空行");
        assertTrue(spoke("已关闭"));
        click(settings, "字体大小设置");
        click(settings, "大字体");

        click(settings, "提词器设置");
        click(settings, "提词器间隔设置");
        Intent selector = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectorWidget.class.getName(), selector.getComponent().getClassName());
        // The interval picker opens at the stored 10. The result 5 is delivered as if the picker
        // had returned it.
        assertEquals(10, selector.getIntExtra("CurrentValue1", -1));
        shadowOf(settings).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("SelectResult1", 5));
        // Row 1 now describes level 5.
        assertEquals("等级5", settings.getListItems().get(1).getCommonDescription());
        click(settings, "语音设置");
        click(settings, InVoiceEngine.Off.getName(app));
        assertEquals(InVoiceEngine.Off.getName(app), settings.getListItems().get(0).getCommonDescription());

        // A new SplitManager reads back the stored values: font size 32 from the large font, delay
        // 5, and empty lines not skipped.
        SplitManager stored = new SplitManager(app, false);
        assertEquals(32, stored.getTextSize());
        assertEquals(5, stored.getTeleprompterDelay());
        assertFalse(stored.isSkipEmptyLine());
        assertFalse(stored.getSplitModes().get(2).isValid());
        assertFalse(stored.getSplitModes().get(3).getSeperator().contains("、"));
        assertEquals(InVoiceEngine.Off, SplitManager.voicePreference.getInVoiceEngine());
        // The voice choice is kept as the enum ordinal under teleprompter_InVoice_Ordinal.
        assertEquals(speech.settings.get("teleprompter_InVoice_Ordinal"), InVoiceEngine.Off.ordinal());
    }

    @Test
    public void helpListsItsEntriesAndOpensOneInTheEditor() {
        // Initialises CommonUtils with the app before the help screen is built.
        CommonUtils.init(app);
        DMEditorHelps helps = Robolectric.setupActivity(DMEditorHelps.class);
        idle();
        assertEquals(List.of("1.阅读", "2.编辑", "3.保存", "4.提词器", "5.设置"), titles(helps));
        click(helps, "4.提词器");
        ContentDetailEditor editor = startNext(ContentDetailEditor.class);
        // The teleprompter entry opens text that begins with that feature's instructions.
        assertTrue(editor.editText.getText().toString().startsWith("双指右划或在菜单中选择提词器"));
    }
}
