/*
 * Gathers device and environment facts (identifiers, build strings, a root check, SDK level, a
 * package version code and last known location) into one process-wide bean that can be rendered as
 * JSON. Static helpers read each fact directly from a Context. init copies their results into the
 * shared instance once, and the getters and toJSON then expose the stored values. Setters let
 * callers overwrite any field after init.
 */
package com.elvator.push;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import base.core.device.DeviceInfo;
import lib.permission.core.Permissions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elvator.common.SystemUtils;

import java.io.File;

public class DeviceFeature {
	private String vendor;
	private String brand;
	private String model;
	private String imei;
	private String mac;
	private boolean root;
	private int api;
	private int elvatorCode;
	private int versionCode;
	private double longitude;
	private double latitude;
	/**
	 * Set only at the end of init, so if an earlier step throws, the flag stays false and the next
	 * init call retries every read.
	 */
	private boolean inited = false;

	/**
	 * Returns 0 when coarse location permission is missing, when the passive provider has no
	 * cached fix, or when any exception is thrown; it never asks for a fresh location.
	 */
	public static double getGPSLatitude(Context context) {
		try {
			if (Permissions.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location locGPS = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (locGPS != null) {
					return locGPS.getLatitude();
				}
			}
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * Same permission check, provider and zero fallback as getGPSLatitude, but reads longitude.
	 */
	public static double getGPSLongitude(Context context) {
		try {
			if (Permissions.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location locGPS = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (locGPS != null) {
					return locGPS.getLongitude();
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public static String getIMEI(Context context) {
		String imei = DeviceInfo.getImei(context);
		return imei;
	}

	public static DeviceFeature getInstance() {
		return instance;
	}

	/**
	 * Returns the literal all-f string when there is no Wi-Fi service or no connection info.
	 */
	public static String getMAC(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		return (wifiInfo != null) ? wifiInfo.getMacAddress() : "ffffffffffff";
	}

	public int getApi() {
		return api;
	}

	public String getBrand() {
		return brand;
	}

	public int getElvatorCode() {
		return elvatorCode;
	}

	public String getImei() {
		return imei;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMac() {
		return mac;
	}

	public String getModel() {
		return model;
	}

	public String getVendor() {
		return vendor;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * After one successful pass, later calls return at once, so the captured values are not
	 * refreshed except through the setters.
	 */
	public void init(Context context) {
		if (inited) {
			return;
		}

		this.imei = getIMEI(context);
		this.mac = getMAC(context);
		this.vendor = android.os.Build.MANUFACTURER;
		this.brand = android.os.Build.BRAND;
		this.model = android.os.Build.MODEL;
		this.root = isRooted();
		this.api = android.os.Build.VERSION.SDK_INT;
		// Stores the version code that SystemUtils reports for the named package.
		this.elvatorCode = SystemUtils.getVersionCode(context, "com.elvator.phoneapp.kc");
		// Both location helpers already catch their own exceptions, so this outer guard only makes
		// sure init reaches the flag assignment.
		try {
			this.longitude = getGPSLongitude(context);
			this.latitude = getGPSLatitude(context);
		} catch (Exception e) {
		}
		inited = true;
	}

	public boolean isRoot() {
		return root;
	}

	/**
	 * Returns true as soon as any of the six listed su paths exists, checking them in order.
	 */
	public boolean isRooted() {
		String binPath = "/system/bin/su";
		String xBinPath = "/system/xbin/su";
		String[] places = { "/sbin/su",
				binPath, xBinPath,
				"/data/local/xbin/su",
				"/data/local/bin/su",
				"/system/sd/xbin/su" };
		// lets try these places
		for (String where : places) {

			if (new File(where).exists()) {
				return true;
			}
		}
		return false;
	}

	public void setApi(int api) {
		this.api = api;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setElvatorCode(int elvatorCode) {
		this.elvatorCode = elvatorCode;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * Serializes through fastjson's bean introspection with indented output, so the output follows
	 * the public getters rather than the private fields.
	 */
	public String toJSON() {
		return JSON.toJSONString(this, SerializerFeature.PrettyFormat);
	}

	/**
	 * Created eagerly when the class initializes, so getInstance never returns null and all
	 * callers share this one object.
	 */
	private static DeviceFeature instance = new DeviceFeature();
}
