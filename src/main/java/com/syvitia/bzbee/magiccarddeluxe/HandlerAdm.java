/*
 * Registers the device with Amazon Device Messaging when the platform check passes, then reports
 * the registration id along with device, locale and account details to a push registration
 * endpoint. initialize stores the activity and calls register. register checks that the ADM class
 * exists, then either starts a fresh ADM registration or passes an existing id to registerRequest.
 * registerRequest skips an id equal to the one saved in preferences; otherwise it posts from an
 * AsyncTask and saves the id afterwards. A separate preference flag records whether notifications
 * are enabled and defaults to on.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.bzbee.magiccarddeluxe.utils.NetTool;
import com.syvitia.bzbee.magiccarddeluxe.utils.PreferencesMgr;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

public class HandlerAdm {
	public static final String TAG = "HanderAdm";
    /**
     * Eagerly built singleton. m_Activity stays null until initialize runs, and register and
     * registerRequest both dereference it, so initialize must come first.
     */
    private static HandlerAdm s_Instance = new HandlerAdm();
    
	NotificationCompat.Builder builder;    
    private MagicCardDeluxe m_Activity = null;
    /**
     * Preference key holding the last id posted; registerRequest compares incoming ids against it
     * to avoid repeat posts.
     */
    public static final String ADM_REGISTER_ID = "amd_register_id";
    public static final String ENABLE_NOTIFY_ADM = "enableNotifyAdm";
    
	public static HandlerAdm getInstance() {
		return s_Instance;
	}
	
	public boolean isEnable() {
		return HandlerMisc.isPlatForm("5");
	}
	
	/**
	 * Returns false without storing the activity when the platform check fails. Otherwise it
	 * returns true even when ADM is absent or registration throws, because register logs or
	 * swallows those cases.
	 */
	public boolean initialize(MagicCardDeluxe activity) {

		if (!isEnable()) {
			return false;
		}
		m_Activity = activity;
		register();

		return true;
	}
	
	private void register() {
		if (!isEnable()) {
			return;
		}
		boolean ADMAvailable = false;
		try {
			// Probing by name lets the app keep running where the ADM library is absent:
			// ADMAvailable stays false and the code logs instead of failing with a class-loading
			// error.
			Class.forName("com.amazon.device.messaging.ADM");
			ADMAvailable = true;

		} catch (ClassNotFoundException e) {

			Log.i(TAG, "register"+e.getMessage());
		}

		if (!ADMAvailable) {
			Log.i(TAG, "register:The device does not support adm!");
		}
		else
		{
			ADM adm;
			try {
				Context context = m_Activity.getApplicationContext();
				adm = new ADM(context);
				if(adm.isSupported()) {			
					Log.i(TAG, "register:The device support adm!");
					
					// check regid exist?
					if (adm.getRegistrationId() == null) {
						Log.i(TAG, "register:adm start register from amazon.");
						adm.startRegister();
					} else {
						registerRequest(adm.getRegistrationId());
					}
				}
					
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	
	/**
	 * registerationId must be non-null because equals is called on it directly. An id equal to the
	 * saved one returns before any network work.
	 */
	public void registerRequest(String registerationId) {
	        
		if (!isEnable()) {
			return;
		}
		
		Log.i(TAG, "amazone registerationId:" + registerationId);
		String hisRegisterId = PreferencesMgr.getInstance().getString(ADM_REGISTER_ID, "");
		if (registerationId.equals(hisRegisterId)) {
			Log.i(TAG, "License agreement!");
			return;
		}
		
		new AsyncTask<Object, Object, Object>() {
	        @Override
	        protected Object doInBackground(Object... params) {
	            
	            String msg;
	            try {
	                msg = "Device registered, registration id=" + registerationId;
	                Log.i(TAG, msg);
	                TimeZone tz = TimeZone.getDefault();
	                // The raw offset in milliseconds divided by 3,600,000 gives hours as a float.
	                // For UTC+5:30, 19,800,000 / 3,600,000 = 5.5, sent as "5.5". The raw offset
	                // ignores daylight saving.
	                float timeZone = tz.getRawOffset() / (60 * 60 * 1000.0f);

	                String timeZoneStr = String.valueOf(timeZone);
	                
	                TelephonyManager tm = (TelephonyManager) m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
	                WifiManager wifiManager = (WifiManager) m_Activity.getSystemService(Context.WIFI_SERVICE);
	                AdvertisingIdClient.Info adInfo = null;
	        	    // If the advertising info cannot be read, adInfo stays null and adId becomes
	        	    // empty. msg is replaced with the error text, and that is what the task
	        	    // returns.
	        	    try
	        		{
	        			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity);
	        		}
	        		catch( Exception ex )
	        		{
	                    msg = "Error :" + ex.getMessage();
	        			ex.printStackTrace();
	        		}
	        	    
	        	    String lang = "";
	        	    String country = "";
	        	    Locale current = Locale.getDefault();
	        	    country = current.getCountry();
	        	    lang = current.getLanguage();
	        	    
	        	    String adId = adInfo != null ? adInfo.getId() : "";
	    			String androidID = Settings.System.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	    			String imei = tm != null ? tm.getDeviceId() : "";
	    			String serial = Build.SERIAL;

	    			String macAddr = "";
	    			if (wifiManager != null) {
	    				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    				macAddr = wifiInfo.getMacAddress();
	    			}
	    			
	    			String iggid = HandlerMisc.getInstance().getCurrentIggId();
	    	    	String gameid = HandlerMisc.getGameId();
	    	    	
	    	    	// Fallback chain for the identifier: when telephony gives null or empty, read
	    	    	// ro.serialno through reflection on SystemProperties with "unknown" as its
	    	    	// default. If reflection throws, use ANDROID_ID instead.
	    	    	if (imei == null || imei.length() == 0) {
	    				try {
	    					Class c = Class.forName("android.os.SystemProperties");
	    					Method get = c.getMethod("get", String.class, String.class);
	    					imei = (String) (get.invoke(c, "ro.serialno", "unknown" ));
	    				} catch (Exception ignored) {
	    					// get imei from android id
	    					imei = Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	    				}
	    			}
	    	    	
	    			// The post's response is only logged below; nothing branches on it.
	    			String ret = NetTool.registerGcmFromPost("https://push.example/api/register_device.php",
	    	    			iggid,
	    	    			gameid,
	    	    			"3",
	    					registerationId,
	                        timeZoneStr,
	                        country, // 國別
	                        lang,  // 語言
	                        adId, // ad_id
	                        androidID, // android_id
	                        imei, // imei
	                        serial, // serial_no
	                        macAddr // mac_address
	    					);
	    			// Kept only once the server has taken it, so a failed post is tried again at the
	    			// next start.
	    			PreferencesMgr.getInstance().setString(ADM_REGISTER_ID, registerationId);
	    			
	                Log.d(TAG, msg);
	                Log.i(TAG, "register iggid = " + iggid);
	        		Log.i(TAG, "register result from igg server:" + ret);
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	    			ex.printStackTrace();
	            }  catch (Exception ex) {
	                msg = "Error :" + ex.getMessage();
	    			ex.printStackTrace();
	            }
	            return msg;
	        }
	    }.execute(null, null, null);
	}
	
	public void unregisterRequest(String registerationId) {

	}
	
	/**
	 * Reads the flag written by enableNotify, which is true when it has never been set.
	 */
	public boolean isNotifyEnable(Context context) {
		return PreferencesMgr.getInstance().getBoolean(ENABLE_NOTIFY_ADM, true);
	}
	
	public void enableNotify(final boolean bEnable) {

		PreferencesMgr.getInstance().setBoolean(ENABLE_NOTIFY_ADM, bEnable);
	}
}
