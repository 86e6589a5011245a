/*
 * Drives the rows of InVoiceEngineSettingsFragment by position and checks what InVoicePreference
 * stores and what preview text reaches speech. A value picked in a NumberPickDialog is stored as a
 * bracketed prefix, and the spoken preview begins with that prefix. The Naver tests set or pick a
 * role and check the row count or the stored role name.
 */
package com.elvator.support.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.elvator.common.CommonIdRes;
import com.elvator.support.SupportTest;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.ui.CommonListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class VoiceSettingsTest extends SupportTest {
    private CommonListActivity activity;

    @Before
    public void openSettings() {
        activity = Robolectric.setupActivity(CommonListActivity.class);
        activity.enter(new InVoiceEngineSettingsFragment(activity));
    }

    private void click(int position) {
        ((ListView) activity.findViewById(CommonIdRes.list)).performItemClick(null, position, 0);
        idle();
    }

    /** Scrolls the picker one step up, then confirms. */
    private void pickNext() {
        NumberPickDialog dialog = latestDialog();
        // Scrolls the picker with onScrollDown(0), then a right fling confirms the pick.
        dialog.onScrollDown(0);
        dialog.onFlingRight();
        idle();
    }

    @Test
    public void iflytekAndThirdPartyValuesAreStoredAndPreviewed() {
        // Row 1 selects the Iflytek engine, and row 0 then opens its picker.
        click(1);
        assertEquals(InVoiceEngine.IflytekVoice, new InVoicePreference(app).getInVoiceEngine());
        click(0);
        pickNext();
        // Matches a whole utterance in the list, not a substring, so prefix, picked value and test
        // text must all agree exactly.
        assertTrue(speech.spoken.contains("[rkim][s5][v5][t5]5 이것은 음성 테스트입니다"));
        assertTrue(spoke("设置成功"));
        assertEquals("[rkim][s5][v5][t5]", new InVoicePreference(app).getIflytekTtsPrefix());
        // The picked value also becomes row 0's description once the picker closes.
        assertEquals("5", activity.getCurrentFragment().getListModel().get(0).getCommonDescription());

        // Registers a service that answers the TTS service intent in the DEFAULT category, so the
        // third-party engine list has one entry to choose.
        ComponentName engine = new ComponentName("org.voice.tts", "org.voice.tts.Service");
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory("android.intent.category.DEFAULT");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
        shadowOf(app.getPackageManager()).addIntentFilterForService(engine, filter);
        activity.back();
        click(2);
        click(0);
        click(0);
        InVoicePreference pref = new InVoicePreference(app);
        // Row 2 opens the engine list, and the two clicks at row 0 above pick that registered
        // engine, so its package name is stored.
        assertEquals(InVoiceEngine.ThirdVoice, pref.getInVoiceEngine());
        assertEquals("org.voice.tts", pref.getThirdTtsName());
        click(1);
        pickNext();
        // The third-party preview puts the package name before the prefix and joins the test
        // string with "，".
        assertTrue(speech.spoken.contains("org.voice.tts[s5][v8][t5]5，" + app.getString(com.elvator.support.R.string.speek_test_text)));
        assertEquals("[s5][v8][t5]", new InVoicePreference(app).getThirdTtsPrefix());
    }

    @Test
    public void naverClovaRoleAndSpeedAreStoredAndPreviewed() {
        // Row 0 opens the Naver settings, row 0 there opens the role list, and row 1 picks
        // en_danna.
        click(0);
        click(0);
        click(1);
        assertEquals("en_danna", new InVoicePreference(app).getNaverClovaRole());
        click(1);
        pickNext();
        // The Naver prefix also carries the [e0][es1] parts after the value fields.
        assertTrue(speech.spoken.contains("[ren_danna][s6][v5][t5][e0][es1]6" + app.getString(com.elvator.support.R.string.speech_test_content)));
        assertEquals("[ren_danna][s6][v5][t5][e0][es1]", new InVoicePreference(app).getNaverClovaTtsPrefix());
    }

    @Test
    public void emotionRowsShowForAnEmotionRoleStoredWithItsLanguage() {
        // The role is stored before the screen opens, so the row count reflects the stored role.
        new InVoicePreference(app).setNaverClovaRole("ko_nara");
        click(0);
        assertEquals(6, activity.getListItems().size());
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherLanguagesStoreRolesOfTheEnglishTable() {
        // Under the fr qualifier, row 0 of the role list stores en_clara.
        click(0);
        click(0);
        click(0);
        assertEquals("en_clara", new InVoicePreference(app).getNaverClovaRole());
    }
}
