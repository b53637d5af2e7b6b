package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.UUID;

public class DeviceUtil {

	public static final String TAG = "DeviceUtil";

	/**
	 * The OpenGL ES version the device reports, e.g. "2.0".
	 */
	public static String getGlEsVersion(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().getGlEsVersion();
	}

	/**
	 * The versionName of this package, "" when it has none.
	 */
	public static String getApkVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getApkVersionName", e);
		}
		return versionName != null ? versionName : "";
	}

	/**
	 * A new random id; the caller keeps it.
	 */
	public static String getDeviceId(Activity activity) {
		return UUID.randomUUID().toString();
	}

	/**
	 * The wifi mac address, "" when there is no wifi service.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		return info != null ? info.getMacAddress() : "";
	}
}
