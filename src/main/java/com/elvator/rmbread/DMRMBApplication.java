/*
 * Starts shared services at process start and routes every speech request through the TTS engine
 * chosen in the default shared preferences. onCreate publishes the singleton, resets outdated face
 * preferences, loads the voice preference and subscribes to preference changes, so a change to the
 * engine key re-reads voiceEngine at runtime. The speak methods switch on voiceEngine: a
 * third-party engine with its prefix, SpeakServiceManager's prefix path, or plain speech. They
 * differ in the numeric argument and the callback.
 */
package com.elvator.rmbread;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvator.common.AppPackageRegistry;
import com.elvator.common.IndexCallback;
import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.face.util.FacePhotoDbManager;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.ocr.OcrResultProvider;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoiceHelper;
import com.elvator.support.tts.InVoicePreference;

public class DMRMBApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The application instance.
	 */
	private static DMRMBApplication instance;

	public InVoiceEngine voiceEngine;

	private String thirdTtsName;

	public InVoicePreference voicePreference;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the engine-selection key triggers a refresh; other preference edits are ignored
		// here.
		if (TextUtils.equals(voicePreference.PRE_INVOICE_ORDINAL, key)) {
			refreshVoiceEngine();
		}
	}

	/**
	 * Checks the preference version and clears the preferences when it is older than 2.
	 *
	 * 检查应用配置的版本, 版本低于 2 时清空配置
	 */
	private void checkPreferenceVersion() {
		if (FacePrefs.getPrefVersion(this) < 2) {
			// The clear must run before the version is written, or the new version value would be
			// wiped along with the old settings.
			FacePrefs.getPrefs(this).edit().clear().commit();
			FacePrefs.setPrefVersion(this, 2);
		}
	}

	/**
	 * Obtains the application singleton instance.
	 *
	 * 获取应用的单例对象
	 */
	public static DMRMBApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		OcrResultProvider.initHelpers(this);

		checkPreferenceVersion();
		FacePhotoDbManager.getInstance().init(this);
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Built before the listener is registered and before refreshVoiceEngine runs, since both
		// read voicePreference.
		this.voicePreference = new InVoicePreference(sharedPreferences);
		InVoiceHelper.reloadPrefix(voicePreference);
		// SharedPreferences holds its listeners weakly; registering the Application itself keeps
		// the listener alive for the whole process.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		refreshVoiceEngine();
	}

	private void refreshVoiceEngine() {
		// thirdTtsName is refreshed only for ThirdVoice; for other engines it keeps its last
		// value.
		voiceEngine = voicePreference.getInVoiceEngine();
		if (voiceEngine == InVoiceEngine.ThirdVoice) {
			thirdTtsName = voicePreference.getThirdTtsName();
		}
	}

	public void playPauseTone() {
		SpeakServiceManager.stopSpeech();
		SpeakServiceManager.getInstance().speak("[p500]");
	}

	public void speak(String msg) {
		// A switch on a null voiceEngine throws NullPointerException, so speaking before onCreate
		// fails. ThirdVoice prepends the configured prefix and passes 2 with no callback.
		switch (voiceEngine) {
			case ThirdVoice:
				SpeakServiceManager.getInstance().speakWithCompanion(
						thirdTtsName,
						voicePreference.getThirdTtsPrefix() + msg, 2,
						null);
				break;
			case FollowDMVoice:
				SpeakServiceManager.getInstance().speakWithPrefix(null, null, msg,
						2, null);
				break;
			default:
				SpeakServiceManager.getInstance().speak(msg);
				break;
		}
	}

	public void speakWithCallback(String msg, Runnable runnable) {
		// Adapts the Runnable to IndexCallback and ignores both callback arguments; a null
		// runnable means nothing runs.
		IndexCallback indexCallback = (i, obj) -> {
			if (runnable != null) {
				runnable.run();
			}
		};
		Log.d("XunFeiOcrApiUtils", "inVoiceEngine:" + voiceEngine.name());
		switch (voiceEngine) {
			case ThirdVoice:
				SpeakServiceManager.getInstance().speakWithCompanion(
						thirdTtsName,
						voicePreference.getThirdTtsPrefix() + msg, 2,
						indexCallback);
				break;
			case FollowDMVoice:
				SpeakServiceManager.getInstance().speakWithPrefix(null, null, msg,
						2, indexCallback);
				break;
			default:
				// On the default engine, the current package name is prepended to the text.
				SpeakServiceManager.getInstance().speakWithResultListener(0, AppPackageRegistry.getCurrentPackageName() + msg,
							indexCallback);
				break;
		}
	}

	public void speakImmediately(String msg) {
		// Same routing as speak, but it passes 1 instead of 2, and the default engine uses
		// speakAndWait.
		switch (voiceEngine) {
			case ThirdVoice:
				SpeakServiceManager.getInstance().speakWithCompanion(
						thirdTtsName,
						voicePreference.getThirdTtsPrefix() + msg, 1,
						null);
				break;
			case FollowDMVoice:
				SpeakServiceManager.getInstance().speakWithPrefix(null, null, msg,
						1, null);
				break;
			default:
				SpeakServiceManager.getInstance().speakAndWait(msg);
				break;
		}
	}
}
