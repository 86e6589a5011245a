/*
 * Checks SpeakServiceManager as a client of the speech object Host.speech() connects. It covers
 * speaking with a completion callback, engine-named speech reporting its end, and settings written
 * through the manager and read back. A third test, under the zh-rCN locale, checks the CommonUtils
 * text builders for characters, durations, clock times and file sizes against string resources.
 */
package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.ComponentName;
import android.os.IBinder;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.elvator.phoneapp.SpeakServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechClientTest {
    @Test
    public void speaksWithPackageTagAndKeepsSettings() {
        SpeakServiceStandIn speech = Host.speech();
        Context app = RuntimeEnvironment.getApplication();
        // The vendor-key check stays in force: this build is not signed with it, so no bind.
        assertFalse(SpeakServiceManager.bindSpeakService(app, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) { }
            public void onServiceDisconnected(ComponentName name) { }
        }));
        SpeakServiceManager manager = SpeakServiceManager.getInstance();

        final List<Integer> done = new ArrayList<Integer>();
        // The text is recorded at once, but the callback is only checked after Host.idle() runs
        // queued main-looper work.
        manager.speakThen("你好", () -> done.add(1));
        assertEquals("[dm5]你好", speech.lastSpoken());
        Host.idle();
        assertEquals(1, done.size());

        // Each value type has its own save and get pair. The get calls pass a fallback that the
        // stored values override here.
        manager.saveIntSetting("ReportOperateTipLevel", 2);
        manager.saveStringSetting("k", "v");
        manager.saveBooleanSetting("SerialNumberPromptEnabled", true);
        assertEquals(2, manager.getIntSetting("ReportOperateTipLevel", 0));
        assertEquals("v", manager.getStringSetting("k", null));
        // the speech app tells the client that its settings changed
        assertTrue(manager.isSerialNumberPromptEnabled());
    }

    @Test
    public void engineSpeechReportsItsEnd() {
        Host.speech();
        final List<Integer> done = new ArrayList<Integer>();
        // Two engine names go through two different calls. Each callback adds its id, so two
        // entries after the looper runs show both ends were reported.
        SpeakServiceManager.getInstance().speakWithOptions("IflytekVoice", "读", 2, (id, status) -> done.add(id));
        SpeakServiceManager.getInstance().speakWithSpeed("NaverClovaVoice", "读", 2, (id, status) -> done.add(id));
        Host.idle();
        assertEquals(2, done.size());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void describesCharactersTimesAndSizes() {
        Context c = RuntimeEnvironment.getApplication();
        // A 12-hour clock makes formatTime say afternoon and 2 rather than 14.
        Settings.System.putString(c.getContentResolver(), Settings.System.TIME_12_24, "12");
        // A lowercase b is described with its alphabet index, 2.
        assertEquals(c.getString(StringResourceIds.lowercase) + "b" + c.getString(StringResourceIds.letters_index_w, 2),
                CommonUtils.describeChar(c, 'b', true, true, true));
        assertEquals(c.getString(StringResourceIds.chinese) + c.getString(StringResourceIds.comma), CommonUtils.describeCharSpoken(c, '，'));
        assertEquals(c.getString(StringResourceIds.euro_symbol), CommonUtils.describeCharSpoken(c, '€'));
        assertEquals("中", CommonUtils.describeCharSafe(c, '中'));
        // 3725000 ms is 1 h 2 min 5 s. Minutes and seconds under ten get a spoken zero before the
        // digit.
        assertEquals("1" + c.getString(StringResourceIds.hours) + c.getString(StringResourceIds.zero) + "2" + c.getString(StringResourceIds.min)
                + c.getString(StringResourceIds.zero) + "5" + c.getString(StringResourceIds.seconds), CommonUtils.formatDurationMs(c, 3725000));
        // 14:05 in 12-hour form is afternoon, hour 2, minute 5. The minute here has no leading
        // zero.
        assertEquals("[n2]" + c.getString(StringResourceIds.afternoon) + "2" + c.getString(StringResourceIds.hour_point) + "5"
                + c.getString(StringResourceIds.min), CommonUtils.formatTime(c, 14, 5, 0, false, true));
        // 512 stays in bytes. 3670016 is 3.5 × 1048576, so megabytes are 1024-based and formatted
        // with one decimal.
        assertEquals("[n2]512" + c.getString(StringResourceIds.bytes), CommonUtils.formatFileSize(c, 512));
        assertEquals("[n2]" + String.format(c.getString(StringResourceIds.f_megabytes), 3.5f), CommonUtils.formatFileSize(c, 3670016));
    }
}
