/*
 * Collects device and app identifiers at startup, passes them to DataLayer, and then starts the
 * app's handlers and third-party SDKs against one MagicCardDeluxe activity held in a singleton.
 * preInitialize runs first: it stores the activity, fills DataLayer with device id, Android id,
 * model, OS release, version name, language, MAC address and IMEI, prepares the dump directory
 * path and starts PushService with it. initialize then sets up the Handler singletons, a launcher
 * shortcut, Tapjoy, Obravik, Facebook sharing and FreeMyCard, and marks the instance initialized.
 * The advertising id arrives later from a background task, so m_adid can still be empty right
 * after preInitialize returns.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.freemycard.FreeMyCard;
import com.freemycard.FreeMyCardNotifier;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.DeviceUtil;
import com.syvitia.bzbee.magiccarddeluxe.utils.PreferencesMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.ShortcutUtil;
import com.syvitia.bzbee.magiccarddeluxe.utils.StringUtil;
import com.obravik.sdk.ObravikSDK;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

public class Initializer {
    public static final  String TAG                 = "Initializer";
    public static final  String KEY_DEVICE_ID       = "device_id";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares these fields.
     */
    private static Initializer s_Instance     = new Initializer();
    /**
     * Set only at the end of initialize, so preInitialize repeats its whole body on every call
     * made before initialize has completed.
     */
    private        boolean     m_initialized = false;
    /**
     * Must be set by preInitialize or initialize before any cache-directory or SDK method runs,
     * since those dereference it.
     */
    private        MagicCardDeluxe m_Activity = null;
    /**
     * These four mirror values handed to DataLayer but hold "" instead of null; m_adid stays ""
     * until the advertising-id task delivers a result.
     */
    public          String      m_mac_addr    = "";
    public          String      m_adid        = "";
    public          String      m_imei        = "";
    public          String      m_android_id  = "";

    public static Initializer getInstance() {
        return s_Instance;
    }

    public boolean preInitialize(MagicCardDeluxe context) {
        if(m_initialized == false) {

            // Assigned first because getDumpFilePath and the cache-directory helpers below read
            // m_Activity rather than the parameter.
            m_Activity = context;

            // Preferences must be ready before getDeviceId, which reads and may write the cached
            // id.
            PreferencesMgr.getInstance().initialize(m_Activity);

            String version = DeviceUtil.getGlEsVersion(context);
            Log.d(TAG, "gles version: " + version);

            String deviceId = getDeviceId(m_Activity);
            Log.d(TAG, deviceId);
            DataLayer.setDeviceId(deviceId);


            String androidId = android.provider.Settings.Secure.getString(m_Activity.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            Log.d(TAG, androidId);
            DataLayer.setAndroidId(androidId);

            m_android_id = androidId != null ? androidId : "";

            // Starts an asynchronous lookup and returns at once; the result is written later on
            // the main thread.
            initGoogleAdvertisingId();

            Log.d(TAG, android.os.Build.MODEL);
            DataLayer.setDeviceModel(android.os.Build.MODEL);

            DataLayer.setSystemVersion(android.os.Build.VERSION.RELEASE);


            String versionName = DeviceUtil.getApkVersionName(context);
            Log.d(TAG, versionName);
            DataLayer.setVersionName(versionName);

            String lang = Locale.getDefault().getLanguage();
            DataLayer.setLanguage(lang);


            String AId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            DataLayer.setAId(AId);

            String macAddr = Initializer.getLocalMacAddress(context);
            DataLayer.setMacAddress(macAddr);

            m_mac_addr = macAddr != null ? macAddr : "";

            String imei = Initializer.getIMEI(context);
            DataLayer.setIMEI(imei);

            m_imei = imei != null ? imei : "";

            DataLayer.setPackageName(m_Activity.getApplicationInfo().packageName);

            MsgMgr.getInstance().initialize();

            // Prefers the external cache directory and falls back to the internal one; the same
            // path then goes to HandlerMisc, DataLayer and the service below.
            String dump_file_path = getDumpFilePath();
            StringUtil.mkdir(dump_file_path);

            HandlerMisc.setDumpFilePath(dump_file_path);

            DataLayer.setDumpFilePath(dump_file_path);

            Bundle bundle = new Bundle();
            bundle.putString("DUMP_FILE_DIR", dump_file_path);

            // Whatever DataLayer.GetData(2) returns is forwarded unchanged to PushService under
            // DUMP_FILE_URL.
            String url = DataLayer.GetData(2);
            bundle.putString("DUMP_FILE_URL", url);

            Intent intent = new Intent(m_Activity, PushService.class);
            intent.putExtras(bundle);

            // PushService receives the directory and URL as intent extras, so both must be filled
            // in before this call.
            m_Activity.startService(intent);



        }
        return true;
    }

    /**
     * Does not check m_initialized, so each call repeats every handler and SDK setup step; the
     * dump path and DataLayer values are set only by preInitialize.
     */
    public boolean initialize(MagicCardDeluxe context) {

        m_Activity = context;

        PreferencesMgr.getInstance().initialize(m_Activity);
        HandlerMisc.getInstance().initialize(m_Activity);
        HandlerBilling.getInstance().initialize(m_Activity);
        HandlerAccount.getInstance().initialize(m_Activity);
        HandlerHttpRequest.getInstance().initialize(m_Activity);
        HandlerPlatformShare.getInstance().initialize(m_Activity);

        // Adds the launcher shortcut only when checkShortcut reports it absent.
        if (!ShortcutUtil.checkShortcut(m_Activity)) {
            ShortcutUtil.addShortcut(m_Activity);
        }


        // Tapjoy is connected only on API 14 (Ice Cream Sandwich) or newer; both notifier
        // callbacks are empty, so the connect result is ignored and a thrown exception is only
        // printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Hashtable<String, Object> connectFlags = new Hashtable<>();
                TapjoyConnect.requestTapjoyConnect(m_Activity.getApplicationContext(), Config.getTapjoyId(), Config.getTapjoySecretKey(), connectFlags, new TapjoyConnectNotifier() {
                    @Override
                    public void connectSuccess() {
                    }

                    @Override
                    public void connectFail() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A Obravik failure is logged and initialization goes on.
        try {
            ObravikSDK.appLaunch(m_Activity, Config.getObravikAppId(), Config.getObravikSecurityKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Comes after the handler setup because the share callbacks call HandlerPlatformShare,
        // which is initialized above.
        initFacebookSdk();

        initFreeMyCardSdk();


        // Set last, so an exception escaping any earlier step leaves the flag false and
        // preInitialize keeps running its body.
        m_initialized = true;

        return true;
    }

    /**
     * Only the Obravik SDK is torn down here.
     */
    public void terminate(){
        ObravikSDK.destroyed();
    }


    /**
     * With state mounted and a non-null external cache dir, that path is used; with state
     * mounted_ro, IsExternalStorageAvailable is false, so the internal cache dir is returned; the
     * result is null only if both directories are null.
     */
    public String getDumpFilePath(){
        String dump_file_path = null;

        if(IsExternalStorageAvailable()){

            if(!IsExternalStorageReadOnly()){

                dump_file_path = getExternalCacheDirectory();
            }

        }

        if(dump_file_path == null){

            dump_file_path = getInternalCacheDirectory();

        }

        return dump_file_path;

    }

    public void onResume(MagicCardDeluxe context) {


    }


    /**
     * Returns the id cached in preferences under device_id; a missing or empty value makes
     * DeviceUtil generate one, which is stored so later calls read it back instead of generating
     * again.
     */
    public String getDeviceId(Activity activity) {
        String deviceId = PreferencesMgr.getInstance().getString(KEY_DEVICE_ID, null);
        if (deviceId == null || deviceId.length() <= 0) {
            deviceId = DeviceUtil.getDeviceId(activity);
            PreferencesMgr.getInstance().setString(KEY_DEVICE_ID, deviceId);
        }

        return deviceId;
    }

    /**
     * Returns whatever WifiInfo reports, which may be null; preInitialize turns null into "" for
     * m_mac_addr.
     */
    public static String getLocalMacAddress(Activity activity) {

        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();

        String mac = info.getMacAddress();

        return mac;

    }

    /**
     * Tries the telephony device id, then ANDROID_ID: a SecurityException or empty id moves on to
     * ANDROID_ID, and if that is also null or empty the method returns null rather than "".
     */
    public static String getIMEI(Activity activity) {

        String auid = null;

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try{
                auid = tm.getDeviceId();
            }catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        if (auid == null || auid.length() == 0) {
            if (activity != null) {
                auid = Settings.Secure.getString( activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }

        if (auid == null || auid.length() == 0) {
            auid = null;
        }

        return auid;
    }

    //we can only know whether the device has an external storage or not through the media state.
    public boolean IsExternalStorageAvailable() {
        boolean state = false;

        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            state = true;
        }

        return state;
    }

    //we can only know whether the external storage is read-only or not through the media state.
    public boolean IsExternalStorageReadOnly() {
        boolean state = false;

        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            state = true;
        }

        return state;

    }

    /**
     * Returns null only when getCacheDir gives null; relies on m_Activity already being set.
     */
    public String getInternalCacheDirectory(){

        String cacheDirPath = null;

        File cacheDir = m_Activity.getCacheDir();

        if(cacheDir != null){
            cacheDirPath = cacheDir.getPath();

        }

        return cacheDirPath;

    }

    /**
     * getExternalCacheDir can return null even when storage reports mounted, which is why
     * getDumpFilePath checks for null afterwards.
     */
    public String getExternalCacheDirectory(){
        String extCacheDirPath = null;

        File cacheDir = m_Activity.getExternalCacheDir();

        if(cacheDir != null){

            extCacheDirPath = cacheDir.getPath();
        }

        return extCacheDirPath;
    }


    /**
     * sdkInitialize runs before the ShareDialog is built; the CallbackManager and dialog are
     * stored on the activity, and each share outcome goes to HandlerPlatformShare as success,
     * cancel, or error with the exception's localized message.
     */
    public void initFacebookSdk(){

        FacebookSdk.sdkInitialize(m_Activity.getApplicationContext());

        m_Activity.m_callbackManager = CallbackManager.Factory.create();

        m_Activity.m_shareDialog = new ShareDialog(m_Activity);

        m_Activity.m_shareDialog.registerCallback(m_Activity.m_callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override

            public void onSuccess(Sharer.Result result) {

                HandlerPlatformShare.getInstance().onFBShareSuccess();

            }

            @Override

            public void onCancel() {

                HandlerPlatformShare.getInstance().onFBShareCancel();

            }

            @Override

            public void onError(FacebookException error) {

                HandlerPlatformShare.getInstance().onFBShareErr(error.getLocalizedMessage());

            }

        });

    }

    /**
     * Runs only when HandlerMisc.isLang("fp_tw") is true; the SDK is initialized before
     * SubmitMissionComplete is called, and both notifier callbacks are empty, so the outcome is
     * not acted on.
     */
    public void initFreeMyCardSdk(){

        boolean isFpTw = HandlerMisc.isLang("fp_tw");

        if(isFpTw){

            FreeMyCard.Initialize(m_Activity.getApplicationContext(), true, false);

            FreeMyCard.Connect.SubmitMissionComplete(m_Activity.getApplicationContext(), "FREEMYCARD_ID_PLACEHOLDER", "FREEMYCARD_KEY_PLACEHOLDER", new FreeMyCardNotifier() {

                @Override

                public void connectSuccess() {


                }

                @Override

                public void connectFailure() {


                }

            });

        }

    }

    private void initGoogleAdvertisingId() {
        // Fetch the advertising id off the main thread
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Stays null when any of the four caught exceptions is thrown, which makes
                // onPostExecute skip the update.
                String adInfo = null;
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity.getApplicationContext());
                    adInfo = idInfo.getId();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                return adInfo;
            }

            @Override
            protected void onPostExecute(String advertisingID) {
                if (advertisingID != null) {
                    Log.d(TAG, advertisingID);
                    DataLayer.setGoogleAdvertisingId(advertisingID);
                    m_adid = advertisingID;
                }
            }
        };

        // execute returns immediately, so preInitialize carries on without waiting for the id.
        task.execute();
    }

}
