package com.syvitia.bzbee.magiccarddeluxe;

/**
 * The bridge to the native game (libgame). GetData reads the game's data by index: 0 game id,
 * 2 crash-dump upload address, 7 language/region code; HandlerMisc names the others.
 */
public class DataLayer {
	public static native String GetData(int index);

	public static native void setDeviceId(String deviceId);
	public static native void setAndroidId(String androidId);
	public static native void setDeviceModel(String model);
	public static native void setSystemVersion(String version);
	public static native void setVersionName(String versionName);
	public static native void setLanguage(String language);
	public static native void setAId(String aId);
	public static native void setMacAddress(String macAddress);
	public static native void setIMEI(String imei);
	public static native void setPackageName(String packageName);
	public static native void setDumpFilePath(String path);
	public static native void setGoogleAdvertisingId(String advertisingId);
	public static native void setAccounts(String accounts);

	// a message buffer: 2-byte size, 2-byte id, payload
	public static native void sendDataToCpp(byte[] data);
	// a parameter buffer: 2-byte size, payload
	public static native void invokeMsg(byte[] data);
}
