/*
 * Holds app-wide settings and static helpers: server addresses and URL building, a text-to-speech
 * switch, device and network queries, an emptiness test and a toast that is also spoken. Speech
 * goes through SpeakServiceManager. syncTTS obeys TTS_ALLOWED, which only forbiddenTTS updates, so
 * its effect depends on forbiddenTTS having run.
 */
package com.elvator.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.Toast;

import base.core.device.DeviceInfo;

import com.elvator.common.SpeakServiceManager;

import java.io.File;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class Fusion {
	public static boolean DEBUG = Boolean.parseBoolean("false");
	public static String SERVER_ADDRESS = "www.server.example:8080/Server01WebSite/";
	public static String MARKET_ADDRESS = "market.server.example/market/";

	public static boolean PREF_TTS_LABLE_ENABLED = false;//朗读按键标识

	// TTS是否允许工作
	private static Boolean TTS_ALLOWED = true;
	
	// 服务器链接路径 (every server address ends with "/")
	private static final String URL_ARTTEN = "https://%s%s";

	/** 帮助模式 **/
	public static Boolean HELP_MODE = false;

	/**
	 * TTS is forbidden while a ".igTTS" file exists in the external storage root; the result is
	 * also stored in TTS_ALLOWED for syncTTS.
	 */
	public static boolean forbiddenTTS() {
		TTS_ALLOWED = !new File(Environment.getExternalStorageDirectory(), ".igTTS").exists();
		return !TTS_ALLOWED;
	}

	/**
	 * Returns null on any failure, such as a package that is not installed.
	 */
	public static String getApplicationName(Context context, String packageName) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			return (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getIMEI(Context context) {
		return DeviceInfo.getImei(context);
	}
	
	public static String getMAC(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// Returns "ffffffffffff" when there is no Wi-Fi service or no connection info.
		return info != null ? info.getMacAddress() : "ffffffffffff";
	}

	public static String getMarketURL(String path) {
		return String.format(URL_ARTTEN, MARKET_ADDRESS, path);
	}

	/**
	 * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
	 * manager, no active network, or it is unavailable.
	 */
	public static int getNetworkType(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return -1;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null)
			return -1;
		if (!info.isAvailable())
			return -1;
		return info.getType();
	}

	public static String getServerURL(String path) {
		return String.format(URL_ARTTEN, SERVER_ADDRESS, path);
	}

	public static String getURL(String server, String path) {
		return String.format(URL_ARTTEN, server, path);
	}

    /**
     * 判断对象是否为null或者空
     */
    public static boolean isEmpty(Object o) {
    	// Only String, List and Map can count as empty; any other non-null object, such as a Set
    	// or an array, gives false.
    	if (o == null) return true;
    	
    	if (o instanceof String) {
    		return ((String) o).length() == 0;
    	} if (o instanceof List) {
    		return ((List<?>) o).isEmpty();
    	} if (o instanceof Map) {
    		return ((Map<?, ?>) o).isEmpty();
    	}
    	return false;
	}

	/**
	 * Speaks asynchronously regardless of TTS_ALLOWED, unlike syncTTS, which calls speak and is
	 * skipped while TTS is forbidden.
	 */
	public static void syncForceTTS(String text){
		SpeakServiceManager.getInstance().speakAsync(text);
	}
	
	public static void syncTTS(String text) {
		if (TTS_ALLOWED) {
			SpeakServiceManager.getInstance().speak(text);
		}
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
		syncForceTTS(text);	
	}


}
