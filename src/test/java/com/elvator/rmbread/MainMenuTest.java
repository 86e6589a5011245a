/*
 * Checks the main menu's gating and routing: the policy dialog and its two linked pages on a first
 * start, the AI notice until accepted, the one-time tips dialog before text reading, each item's
 * target screen and mode extra, the help item toggling descriptions, and the update check. State
 * passes between starts through default shared preferences, so tests start the app more than once
 * and set or clear keys in between to choose which dialogs show. The update check is run against a
 * folder of APKs built with aapt.
 */
package com.elvator.rmbread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elvator.common.CommandItem;
import com.elvator.common.DialogActivity;
import com.elvator.common.StringResourceIds;
import com.elvator.market.UpdateServerStandIn;
import com.elvator.rmbread.face.FaceDetectActivity;
import com.elvator.rmbread.face.MinePhotosActivity;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrRecognizeActivity;
import com.elvator.rmbread.video.MineVideosActivity;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.PrivatePolicyDialog;
import com.elvator.support.ui.PrivacyPolicyActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainMenuTest extends CoreTest {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void firstStartAsksForThePolicyWithItsTwoLinks() throws Exception {
        // No preferences are set, so the start counts as a first start and shows the policy dialog
        // while the menu list stays empty.
        MainActivity main = startApp();
        PrivatePolicyDialog dialog = latestDialog();
        TextView text = (TextView) ((TextSwitcher) dialog.findViewById(com.elvator.support.R.id.title)).getCurrentView();
        Spanned shown = (Spanned) text.getText();
        List<String> links = new ArrayList<>();
        // Every clickable span is clicked in turn; each must start PrivacyPolicyActivity, and its
        // visible text and URL extra are recorded together.
        for (ClickableSpan link : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            link.onClick(text);
            Intent page = started(main);
            assertEquals(PrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
            links.add(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)) + " " + page.getStringExtra(PrivacyPolicyActivity.EXTRA_URL));
        }
        assertEquals(2, links.size());
        // The URLs carry a numeric t query value, so they are matched by pattern rather than
        // compared exactly.
        assertTrue(links.toString(), links.get(0).matches("隐私政策 https://policy.example/privacy/app.html\\?t=\\d+"));
        assertTrue(links.toString(), links.get(1).matches("软件许可协议 https://policy.example/privacy/app-license.html\\?t=\\d+"));
        assertTrue(main.getListItems().isEmpty());

        // A right fling agrees, stores the flag, and fills the menu with its 11 items.
        dialog.onFlingRight();
        idle();
        assertTrue(prefs().getBoolean("dmkankan_privacy_policy_agreed", false));
        assertEquals(11, main.getListItems().size());

        // declining on a first start closes the app
        prefs().edit().clear().commit();
        // Clearing all preferences makes this a first start again.
        MainActivity declined = startApp();
        ((PrivatePolicyDialog) latestDialog()).onBackPressed();
        assertTrue(declined.isFinishing());

        // once agreed, later starts go straight to the menu
        agreed();
        // The latest dialog is kept so that an unchanged value after the start shows no new dialog
        // appeared.
        PrivatePolicyDialog last = latestDialog();
        MainActivity later = startApp();
        assertEquals(last, latestDialog());
        assertEquals(11, later.getListItems().size());
    }

    @Test
    public void aiNoticeShowsUntilAcceptedAndReadWordsAsksOnce() throws Exception {
        // Only the policy flag is set and DISCLAIMER is not, so the AI notice shows and is spoken
        // after a short delay.
        prefs().edit().putBoolean("dmkankan_privacy_policy_agreed", true).commit();
        MainActivity declined = startApp();
        idleFor(200);
        assertTrue(spoke(app.getString(R.string.string_ai_tips)));
        ((ConfirmDialog) latestDialog()).onBackPressed();
        assertTrue(declined.isFinishing());

        MainActivity main = startApp();
        idleFor(200);
        ConfirmDialog notice = latestDialog();
        // Accepting the notice stores it, and the next start shows no new dialog.
        notice.onFlingRight();
        main = startApp();
        idleFor(200);
        assertEquals(notice, latestDialog());

        // With every permission granted, the first text-reading click shows only its tips dialog
        // and starts nothing until it is accepted.
        grantAll();
        click(main, R.string.words_read);
        assertNull(started(main));
        assertTrue(spoke(app.getString(R.string.string_oce_tips)));
        ((ConfirmDialog) latestDialog()).onFlingRight();
        assertEquals(8, started(main).getIntExtra("mode", 0));
        ConfirmDialog asked = latestDialog();
        // The second click skips the tips dialog and starts the OCR screen directly with mode 8.
        click(main, R.string.words_read);
        assertEquals(asked, latestDialog());
        Intent second = started(main);
        assertEquals(OcrRecognizeActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(8, second.getIntExtra("mode", 0));
    }

    @Test
    public void menuItemsOpenTheirScreensAndHelpTogglesDescriptions() throws Exception {
        agreed();
        grantAll();
        MainActivity main = startApp();
        for (Object item : main.getListItems()) {
            // Help starts on, so every item shows its description.
            assertFalse(((CommandItem) item).cmdStr, ((CommandItem) item).cmdDes.isEmpty());
        }
        // Each row gives the item title, the screen it must start and its mode extra; 0 also
        // passes when no mode extra is set, since getIntExtra then returns the default 0.
        Object[][] screens = {
                {R.string.words_read, OcrRecognizeActivity.class, 8}, {R.string.images_des, OcrRecognizeActivity.class, 12},
                {R.string.images_read, OcrRecognizeActivity.class, 11}, {R.string.face_detect_takepicture, FaceDetectActivity.class, 0},
                {R.string.photoes, MinePhotosActivity.class, 0}, {R.string.videos, MineVideosActivity.class, 0},
                {R.string.rmb_read, OcrRecognizeActivity.class, 13}, {R.string.color_vague_read, CaptureActivity.class, 2},
                {R.string.light_detect, CaptureActivity.class, 3}, {R.string.magnifier, MagnifierActivity.class, 0}};
        for (Object[] screen : screens) {
            click(main, (Integer) screen[0]);
            Intent intent = started(main);
            assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            assertEquals(screen[2], intent.getIntExtra("mode", 0));
        }

        // Clicking help turns spoken prompts off, announces it, and sets the help item's own
        // description to string_close.
        click(main, R.string.help_tips);
        assertFalse(FacePrefs.isSpeakPrompt(app));
        assertTrue(spoke(app.getString(R.string.string_closed)));
        // Index 10 is the help item, the eleventh and last.
        CommandItem help = (CommandItem) main.getListItems().get(10);
        assertEquals(app.getString(R.string.string_close), help.cmdDes);
        MainActivity quiet = startApp();
        // A fresh start with help off shows empty descriptions.
        assertTrue(((CommandItem) quiet.getListItems().get(0)).cmdDes.isEmpty());
        click(quiet, R.string.help_tips);
        assertTrue(FacePrefs.isSpeakPrompt(app));
        assertTrue(spoke(app.getString(R.string.string_opened)));
    }

    /** An APK of the app's package at that version, as the build's aapt makes one. */
    private static File apk(File dir, int version) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter out = new FileWriter(manifest)) {
            // A bare manifest holding only the package, versionCode N and versionName N.0, enough
            // for aapt to package an APK.
            out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.elvator.rmbread.kc\""
                    + " android:versionCode=\"" + version + "\" android:versionName=\"" + version + ".0\"/>");
        }
        // Each version gets its own file name, so versions 1 and 2 sit side by side in the folder.
        File apk = new File(dir, "rmbread-" + version + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // aapt must exit with 0, otherwise there is no APK to serve.
        assertEquals(0, aapt.waitFor());
        // The manifest is removed once packaged, so the folder holds only APKs.
        manifest.delete();
        return apk;
    }

    @Test
    public void updateCheckOffersOnlyANewerVersionAndInstallsItOnceChecked() throws Exception {
        agreed();
        File market = Files.createTempDirectory("market").toFile();
        apk(market, 1);
        // The server is built on the folder and stopped in the finally block, so a failed
        // assertion does not leave it running.
        UpdateServerStandIn server = new UpdateServerStandIn(market);
        server.start();
        try {
            // The key under which the app stores its last check; its presence marks that a check
            // has finished.
            String lastCheck = app.getPackageName() + "LastCheck";
            MainActivity main = startApp();
            waitUntil(() -> prefs().getString(lastCheck, null) != null);
            // The pause and idle give any offer time to start; with only version 1 in the folder
            // none does.
            Thread.sleep(300);
            idle();
            assertNull(started(main));

            apk(market, 2);
            // Removing the stored check makes the next start check again, now that version 2 is
            // present.
            prefs().edit().remove(lastCheck).commit();
            Activity again = startApp();
            waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
            Intent offer = started(again);
            assertEquals(DialogActivity.class.getName(), offer.getComponent().getClassName());
            // The offer prompt shows the new versionName, 2.0.
            assertTrue(offer.getStringExtra("PromptString").contains("2.0"));
            // Accepting the offer leads to a VIEW intent of the APK type and a spoken download
            // success.
            shadowOf(again).receiveResult(offer, Activity.RESULT_OK, null);
            waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
            Intent install = started(again);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(spoke(app.getString(StringResourceIds.download_successful)));
        } finally {
            server.stop();
        }
    }
}
