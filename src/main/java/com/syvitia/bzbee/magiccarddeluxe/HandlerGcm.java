/*
 * Registers the device for push messages at startup when the platform check passes. initialize
 * loads the saved registration id, obtains the GoogleCloudMessaging instance and starts a
 * background task. That task registers with the sender id, gathers time zone, locale and device
 * identifiers, and posts them with the IGG id and game id to a registration endpoint. It then
 * saves the returned id to preferences. A notify flag, starting true, is held alongside and
 * toggled by callers.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.bzbee.magiccarddeluxe.utils.NetTool;
import com.syvitia.bzbee.magiccarddeluxe.utils.PreferencesMgr;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

public class HandlerGcm {
	public static final String TAG = "HandlerGcm";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID" ;
	public static final String PROPERTY_REG_ID = "registration_id";

	private static HandlerGcm s_Instance = new HandlerGcm();

	public static HandlerGcm getInstance() {
		return s_Instance;
	}

	/**
	 * Set only by initialize; if the platform check fails it stays null and no task runs.
	 */
	private MagicCardDeluxe m_Activity = null;
    private GoogleCloudMessaging m_gcm = null;
    /**
     * Holds the id stored in preferences until background registration replaces it with the one
     * GCM returns.
     */
    private String m_regId = null;
    private boolean m_notifyEnable = true;

	public boolean isEnable() {
		return HandlerMisc.isPlatForm("2");
	}

	public boolean initialize(MagicCardDeluxe activity) {
		// When the platform check fails, nothing is set up and false is returned.
		boolean bEnable = isEnable();
		if (bEnable == false)
			return false;

        m_Activity = activity;
        m_regId = PreferencesMgr.getInstance().getString(PROPERTY_REG_ID, null);

        // The background registration uses m_gcm, so it must be set first.
        m_gcm = GoogleCloudMessaging.getInstance(m_Activity);

        // Registration runs on every successful initialize, whether or not a stored id exists.
        registerBackground();

		return true;
	}

	public void terminate() {
	}

    public boolean isNotifyEnable()
    {
        return m_notifyEnable;
    }

    public void enableNotify(boolean enable)
    {
        m_notifyEnable = enable;
    }

    private void registerBackground() {
        // Runs off the main thread because register and the HTTP post block; the returned status
        // text is not consumed, since no onPostExecute is defined.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    m_regId = m_gcm.register(GCM_SENDER_ID);
                    msg = "Device registered";

                    TimeZone tz = TimeZone.getDefault();
                    // raw offset in hours
                    float timeOffset = tz.getRawOffset() / 3.6E06F;
                    // For UTC+9 the raw offset is 32400000 ms / 3600000 = 9.0, sent as "9.0";
                    // UTC-3:30 gives "-3.5"; daylight saving is not included in the raw offset.
                    String strTimeZone = String.valueOf(timeOffset);

                    TelephonyManager telMgr = (TelephonyManager)m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
                    WifiManager wifiMgr = (WifiManager)m_Activity.getSystemService(Context.WIFI_SERVICE);
                    Intent intent = m_Activity.getIntent();
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    AdvertisingIdClient.Info adInfo = null;
                    try
                    {
                        // A failure here is not fatal: adInfo stays null, the ad id is sent as
                        // empty and msg records the error.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity);
                    }
                    catch (Exception e)
                    {
                        msg = "Error :" + e.getMessage();
                        e.printStackTrace();
                    }

                    Locale defaultLocale = Locale.getDefault();
                    String strCountryId = defaultLocale.getCountry();
                    String strLanguageId = defaultLocale.getLanguage();
                    String strAdId = (adInfo!=null) ? adInfo.getId() : "";
                    String strAndroidId = Settings.System.getString(m_Activity.getContentResolver(), Settings.System.ANDROID_ID);
                    // Missing telephony or wifi services are sent as empty strings.
                    String strImei = (telMgr!=null) ? telMgr.getDeviceId() : "";
                    String strSerial = Build.SERIAL;
                    String strWifiMac = (wifiMgr!=null) ? wifiMgr.getConnectionInfo().getMacAddress() : "";

                    Log.d(TAG, msg);

                    // An exception in any earlier step skips this post and the preference save,
                    // leaving the id only in memory.
                    NetTool.registerGcmFromPost("https://push.example/api/register_device.php",
                            HandlerMisc.getInstance().getCurrentIggId(),
                            DataLayer.GetData(HandlerMisc.DATA_GAME_ID),
                            "3",
                            m_regId,
                            strTimeZone,
                            strCountryId,
                            strLanguageId,
                            strAdId,
                            strAndroidId,
                            strImei,
                            strSerial,
                            strWifiMac);

                    // Persist the regID - no need to register again.
                    PreferencesMgr.getInstance().setString(PROPERTY_REG_ID, m_regId);
                } catch (IOException ex) {
                    // Both catches only record and print the error; the task ends normally and
                    // nothing is retried.
                    msg = "Error :" + ex.getMessage();
                    ex.printStackTrace();
                }catch (Exception e)
                {
                    msg = "Error :" + e.getMessage();
                    e.printStackTrace();
                }
                return msg;
            }
        }.execute(null, null, null);
    }
}
