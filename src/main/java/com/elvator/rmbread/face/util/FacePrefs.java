/*
 * Typed getters and setters over the app's default SharedPreferences for camera and speech
 * settings. Every method reads or writes one fixed key, so a setter and its getter must use
 * identical key strings, including PCITURE_QUALITY and SHARE_PREFENCE_VERSION as spelled. The
 * per-camera maps of supported sizes are stored as JSON text via fastjson and parsed back into
 * Map<Integer, List<String>>. Setters write with apply, which returns before the write reaches
 * disk, except setSpeakPrompt, which uses commit and reports success.
 */
package com.elvator.rmbread.face.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

import java.util.List;
import java.util.Map;

public class FacePrefs {

	public static void setPrefVersion(Context context, int version) {
		getPrefs(context).edit().putInt("SHARE_PREFENCE_VERSION", version).apply();
	}
	
	public static void setBackPictureSize(Context context, String backPictureSizeStr) {
		getPrefs(context).edit().putString("PICTURE_SIZE_BACK", backPictureSizeStr).apply();
	}
	
	/**
	 * The whole map is stored as one JSON string; getBackAllSizes is its reader.
	 */
	public static void setBackAllSizes(Context context, Map<Integer, List<String>> listMap) {
		getPrefs(context).edit().putString("PICTURE_ALL_SIZE_BACK", JSON.toJSONString(listMap)).apply();
	}
	
	public static void setFaceDetectOpen(Context context, boolean open) {
		getPrefs(context).edit().putBoolean("FACE_DETECT_OPEN", open).apply();
	}
	
	public static boolean isFaceDetectOpen(Context context) {
		// Face detection counts as on until it is explicitly turned off.
		return getPrefs(context).getBoolean("FACE_DETECT_OPEN", true);
	}
	
	public static void setFrontPictureSize(Context context, String frontPictureSizeStr) {
		getPrefs(context).edit().putString("PICTURE_SIZE_FRONT", frontPictureSizeStr).apply();
	}
	
	public static void setFrontAllSizes(Context context, Map<Integer, List<String>> listMap) {
		getPrefs(context).edit().putString("PICTURE_ALL_SIZE_FRONT", JSON.toJSONString(listMap)).apply();
	}
	
	public static void setAddressOpen(Context context, boolean open) {
		getPrefs(context).edit().putBoolean("PICTURE_ADDRESS_OPEN", open).apply();
	}

	public static boolean isAddressOpen(Context context) {
		return getPrefs(context).getBoolean("PICTURE_ADDRESS_OPEN", false);
	}
	
	/**
	 * If Fusion.isEmpty rejects the stored string the result is null; otherwise the JSON is parsed
	 * with a TypeReference so keys come back as Integer and values as List<String>.
	 */
	public static Map<Integer, List<String>> getBackAllSizes(Context context) {
		String str = getPrefs(context).getString("PICTURE_ALL_SIZE_BACK", null);
		if (Fusion.isEmpty(str)) {
			return null;
		} else {
			return JSON.parseObject(str, new TypeReference<Map<Integer, List<String>>>(){});
		}
	}
	
	public static void setPictureQuality(Context context, String quality) {
		getPrefs(context).edit().putString("PCITURE_QUALITY", quality).apply();
	}
	
	public static void setPictureSound(Context context, boolean open){
		getPrefs(context).edit().putBoolean("PICTURE_SOUND", open).apply();
	}

	public static String getBackPictureSize(Context context) {
		// Empty string until a back-camera size has been saved.
		return getPrefs(context).getString("PICTURE_SIZE_BACK", "");
	}
	
	public static void setSaveOcrResult(Context context, boolean open) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SAVE_OCR_RECOGNITION_RESULT", open).apply();
	}
	
	/**
	 * Same null-or-parse rule as getBackAllSizes, applied to the front-camera map.
	 */
	public static Map<Integer, List<String>> getFrontAllSizes(Context context) {
		String str = getPrefs(context).getString("PICTURE_ALL_SIZE_FRONT", null);
		if (Fusion.isEmpty(str)) {
			return null;
		} else {
			return JSON.parseObject(str, new TypeReference<Map<Integer, List<String>>>(){});
		}
	}

	public static void setShowOcrResultWithSpeak(Context context, boolean open) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_OCR_RESULT_WITH_SPEAK", open).apply();
	}

	public static String getFrontPictureSize(Context context) {
		return getPrefs(context).getString("PICTURE_SIZE_FRONT", "");
	}

	/**
	 * Unlike the other setters this writes synchronously with commit and returns whether the value
	 * was persisted.
	 */
	public static boolean setSpeakPrompt(Context context, boolean speak) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("SPEAK_PROMPT", speak).commit();
	}

	public static String getPictureQuality(Context context) {
		// The default is resolved from the quality_high string resource at each read, so it
		// follows the current configuration; the key spelling must match setPictureQuality.
		return getPrefs(context).getString("PCITURE_QUALITY", context.getString(R.string.quality_high));
	}

	public static void setVideoRecordMode(Context context, boolean video) {
		getPrefs(context).edit().putBoolean("VIDEO_RECORD_MODE", video).apply();
	}

	public static boolean isPictureSound(Context context) {
		return getPrefs(context).getBoolean("PICTURE_SOUND", true);
	}

	public static boolean isSaveOcrResult(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SAVE_OCR_RECOGNITION_RESULT", false);
	}
	
	/**
	 * Every key in this class lives in this one default preferences file, including those read
	 * through PreferenceManager directly.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getPrefVersion(Context context) {
		// Version 1 is assumed when none has been stored.
		return getPrefs(context).getInt("SHARE_PREFENCE_VERSION", 1);
	}

	public static boolean isSpeakPrompt(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SPEAK_PROMPT", true);
	}

	public static boolean isVideoRecordMode(Context context) {
		return getPrefs(context).getBoolean("VIDEO_RECORD_MODE", false);
	}

	public static boolean isShowOcrResultWithSpeak(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_OCR_RESULT_WITH_SPEAK", false);
	}
	
	public static boolean isShowPhotoOcrResultWithSpeak(Context context) {
		// Reads its own key, separate from SHOW_OCR_RESULT_WITH_SPEAK, defaulting to false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_PHOTO_OCR_RESULT_WITH_SPEAK", false);
	}
}
