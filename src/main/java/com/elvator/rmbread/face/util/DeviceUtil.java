/*
 * Small static helpers for the camera and storage: a matrix that maps camera-driver face
 * coordinates onto a view, an external-storage mount check, a GPS provider check, free external
 * space in whole megabytes, and a device-model check.
 */
package com.elvator.rmbread.face.util;

import android.content.Context;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DeviceUtil {
	/**
	 * Steps apply in order: mirror, rotate, scale, translate. With no mirror, orientation 0 and a
	 * 1000x2000 view, driver point (-1000,-1000) scales to (-500,-1000) and shifts to (0,0), while
	 * (1000,1000) ends at (1000,2000).
	 */
	public static void prepareFaceMatrix(Matrix mtx, boolean mirror, int displayOrientation,
			int viewWidth, int viewHeight) {
		mtx.setScale(mirror ? -1 : 1, 1);
		// This is the value for android.hardware.Camera.setDisplayOrientation.
		int degree = displayOrientation;
		mtx.postRotate(degree);
		// Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
		// UI coordinates range from (0, 0) to (width, height).
		mtx.postScale(viewWidth / 2000f, viewHeight / 2000f);
		mtx.postTranslate(viewWidth / 2f, viewHeight / 2f);
	}
	
	/**
	 * 外部存储器是否挂载。
	 */
	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * gps是否可用。
	 */
	public static final boolean isGpsEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 获取外部存储可用空间大小(MB)
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorageMb() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Bytes are divided down to whole megabytes, truncating: 5120 available blocks of 4096
		// bytes give 20971520 bytes, which is 20.
		return (availableBlocks * blockSize) / 1024 / 1024;
	}

	public static boolean isDmDevice() {
		return "DM2017".equals(Build.MODEL) || "DM2018".equals(Build.MODEL);
	}
}
