/*
 * Hosts the Cocos2d-x game activity and wires platform services around it. onCreate runs
 * Initializer.preInitialize before super.onCreate and Initializer.initialize after m_self is set.
 * It then builds three dialogs, starts PushService, sets up analytics, Chartboost and a
 * main-thread Handler, and finally reads deep links. Lifecycle callbacks reach Chartboost only
 * when initChartboost set m_initChartboost, and reach Tune and Belvevo only when the stored
 * language is "jp". Static helpers reach the live activity through m_self, and getClipboardString
 * hands its work to the handler while waiting on a shared ConditionVariable.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.widget.ShareDialog;
import com.mobileapptracker.MobileAppTracker;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import jp.co.belvevo.rewardsdk.android.sdk.BelvevoRewardWebExecute;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class MagicCardDeluxe extends Cocos2dxActivity {
    // tag
    public static final String 	TAG = "MagicCardDeluxe";

    // app
	private static MagicCardDeluxe m_self = null;

    // constants
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    // dialog
	private DialogWebView m_dlgWebView = null;
	private DialogNoticeView m_dlgNoticeView = null;
	private DialogBrowserView m_dlgBrowserView = null;
    
    // facebook
    public CallbackManager m_callbackManager = null;
    public ShareDialog m_shareDialog = null;
    public AppEventsLogger m_fbAppEventslogger = null;
	public MobileAppTracker mobileAppTracker = null;

    // chartboost
    private boolean m_initChartboost = false;

    // request code
    // google play
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    public static final int REQUEST_CODE_GOOGLEAUTHEXCEPTION = 1003;

    // sponsorpay
    public static final int REQUEST_CODE_SPONSORPAY_OFFERWALL = 1004;

    /**
     * Last deep link URI as a string, taken from the launch intent in initDeepLink or from a
     * deferred app link delivered as MSG_ID_DEEP_LINK; it stays empty when neither supplies one.
     */
    public String m_deep_link = "";
	
	// constants
	private static final int MSG_ID_CLIPBOARD = 0;
	private static final int MSG_ID_DEEP_LINK = 1;

	
    // variables
	private static String m_strClipboard = "";
	/**
	 * Shared by getClipboardString, which closes it and then blocks on it, and by the handler,
	 * which opens it once setClipboardString has refreshed m_strClipboard.
	 */
	private static ConditionVariable m_cv = new ConditionVariable();
    
    // ui handler
	private static Handler m_handler;

	/**
	 * The order matters: preInitialize runs before the Cocos2dx setup inside super.onCreate, and
	 * Initializer.initialize runs only after m_self points at this instance.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pre initialize
		Initializer.getInstance().preInitialize(this);
		
		// super onCreate
		super.onCreate(savedInstanceState);

        TwitterAuthConfig authConfig =  new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);

		Fabric.with(this, new Twitter(authConfig));

        // keep screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		// set orientation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	// Sensor landscape lets the device flip between both landscape directions but never
        	// switch to portrait.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        // initialize static variables
        m_self = this;
        
        // initialize handlers
        Initializer.getInstance().initialize(this);

		// create dialog
		m_dlgWebView = new DialogWebView(this);
		m_dlgNoticeView = new DialogNoticeView(this);
		m_dlgBrowserView = new DialogBrowserView(this);

		// start push service
		Intent intent = new Intent(this, PushService.class);
		startService(intent);

        // facebook app events logger
        m_fbAppEventslogger = AppEventsLogger.newLogger(this);
		
		// AppFlyer
		initAppFlyer();

        // Chartboost
        initChartboost();

		// use handler
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message nMsg) {
				super.handleMessage(nMsg);
				// The handler was created without a looper inside onCreate, so these cases run on
				// the main thread, where clipboard access and dialog work belong.
				switch (nMsg.what) {
				case MSG_ID_CLIPBOARD:
					setClipboardString();
					// Opening the condition releases a caller blocked in getClipboardString; if
					// that caller already timed out, the open does no harm, because the next
					// request closes it again first.
					m_cv.open();
					break;
				case MSG_ID_DEEP_LINK:
					m_deep_link = (String) nMsg.obj;
					// A rewards link is acted on at once only after the lobby has been entered;
					// otherwise it just stays stored in m_deep_link.
					if ( m_deep_link.contains(getPackageName() + "://rewards") && HandlerMisc.hasEnterLobby() )
					{
						HandlerMisc.getInstance().openDeepLinkReward();
					}
					break;
				default:
					break;
				}
			}
		};

		// Tuneの計測はjpのみ
		if (DataLayer.GetData(HandlerMisc.DATA_LANGUAGE).equals("jp"))
		{
			// The Tune tracker is created only for the "jp" language, matching the "jp" check in
			// onResume.
			mobileAppTracker = MobileAppTracker.init(getApplicationContext(), "YOUR_TUNE_ADVERTISER_ID", "YOUR_TUNE_CONVERSION_KEY");
		}

		//deepLink
		initDeepLink();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "MagicCardDeluxe.onDestroy");
		
		// release dialog
		if (m_dlgWebView != null && m_dlgWebView.isShowing()) {
			// Dialogs are cancelled only while showing; the references are dropped in every case
			// so nothing keeps the destroyed activity's dialogs alive.
			m_dlgWebView.cancel();
		}
		m_dlgWebView = null;
		if( m_dlgNoticeView != null && m_dlgNoticeView.isShowing() )
		{
			m_dlgNoticeView.cancel();
		}
		m_dlgNoticeView = null;

		if( m_dlgBrowserView != null && m_dlgBrowserView.isShowing() )
		{
			m_dlgBrowserView.cancel();
		}
		m_dlgBrowserView = null;

		// super destroy
		super.onDestroy();

		// terminate handlers
		HandlerBilling.getInstance().terminate();
		// The billing and initializer handlers are terminated after super.onDestroy has torn down
		// the Cocos2dx side.
		Initializer.getInstance().terminate();
		
		// Chartboost
		if (m_initChartboost) {
			Chartboost.onDestroy(this);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "MagicCardDeluxe.onActivityResult");
    	
    	// process result for activity
    	if( !HandlerBilling.getInstance().onActivityResult(requestCode, resultCode, data) )
    	{
    		// super result
    		super.onActivityResult(requestCode, resultCode, data);

    		// facebook
    		if(m_callbackManager != null)
    		{
    			// The Facebook callback manager sees every result billing did not consume,
    			// whatever its request code.
    			m_callbackManager.onActivityResult(requestCode, resultCode, data);
    		}

    		// process each request
    		switch(requestCode)
    		{
    		// Only the auth-error recovery code is routed to HandlerAccount; every other request
    		// code ends here with nothing further done.
    		case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
    			Log.d(TAG, "REQUEST_CODE_RECOVER_FROM_AUTH_ERROR");
    			HandlerAccount.getInstance().onActivityResult(requestCode, resultCode, data);
    			break;
    		default:
    			break;
    		}
    	}
    }
    
    @Override
    protected void onStart() {
    	super.onStart();

        // Chartboost
        if (m_initChartboost) {
            Chartboost.onStart(this);
        }

    	Log.d(TAG, "MagicCardDeluxe.onStart");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();

        // Chartboost
        if (m_initChartboost) {
            Chartboost.onStop(this);
        }

    	Log.d(TAG, "MagicCardDeluxe.onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // resume handler
        Initializer.getInstance().onResume(this);
        HandlerBilling.getInstance().onResume();

        AppEventsLogger.activateApp(this);
        
        if( m_initChartboost ) {
        	Chartboost.onResume(this);
        }

        // Tune and Belvevo measurement only for jp
		if( DataLayer.GetData(HandlerMisc.DATA_LANGUAGE).equals("jp") )
		{
			mobileAppTracker.setReferralSources(this);			
			mobileAppTracker.measureSession();
			
			BelvevoRewardWebExecute.getInstance().measureCV(m_self, "YOUR_BELVEVO_APP_KEY");
		}

        Log.d(TAG, "MagicCardDeluxe.onResume");
    }

	@Override
	protected void onPause() {
		super.onPause();

        AppEventsLogger.deactivateApp(this);

        if (m_initChartboost) {
            Chartboost.onPause(this);
        }
	}
	
	public void restart() {
		Log.d(TAG, "MagicCardDeluxe.restart");
		
    	PackageManager pm = getBaseContext().getPackageManager();
		// Asks the package manager for this app's own launcher intent; CLEAR_TOP removes
		// activities stacked above an existing instance, so the app restarts at its entry screen.
		Intent i = pm.getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
    // web
    public void showActivity(final String strUrl) {
		// Despite its name, this shows the browser dialog and not a new activity; show comes
		// before startLoad so the page loads into a visible dialog.
		if( m_dlgBrowserView != null ) {
			m_dlgBrowserView.show();
			m_dlgBrowserView.startLoad(strUrl);
		}
    }
    public void setNoticeReturnVisible(final Boolean bVisible)
	{
		if( m_dlgBrowserView != null ) {
			m_dlgBrowserView.setReturnVisible( bVisible );
		}
	}

   public void showNotice(final String strUrl ) {
        m_dlgNoticeView.show();
        m_dlgNoticeView.startLoad(strUrl);
    }
    public void showNotice(final String strUrl, final String title) {
        if( m_dlgNoticeView != null ) {
            m_dlgNoticeView.show();
            m_dlgNoticeView.startLoad(strUrl, title);
        }
    }
    public void showWeb(final String strUrl) {
    	if( m_dlgWebView != null ) {
			m_dlgWebView.show();
			m_dlgWebView.startLoad(strUrl);
    	}
    }
    public void showWeb(final String strUrl, final String title) {
		if( m_dlgWebView != null ) {
            m_dlgWebView.show();
			m_dlgWebView.startLoad(strUrl, title);
		}
	}

    /**
     * Hiding rather than cancelling keeps each dialog object alive for the next show call.
     */
    public void closeWeb() {
        if( m_dlgWebView != null && m_dlgWebView.isShowing() ) {
            m_dlgWebView.hide();
        }
		if( m_dlgNoticeView != null && m_dlgNoticeView.isShowing() )
		{
			m_dlgNoticeView.hide();
		}
        if( m_dlgBrowserView != null && m_dlgBrowserView.isShowing() )
        {
            m_dlgBrowserView.hide();
        }
    }

    // native bridge helper
    // returns the ConnectivityManager type of the active network, -1 when there is none (0 is
    // TYPE_MOBILE)
    public static int getNetworkType() {
    	// It also stays -1 when called before onCreate has set m_self; with Wi-Fi active, for
    	// example, the result is ConnectivityManager.TYPE_WIFI, which is 1.
    	int nNetworkType = -1;
    	if( m_self != null )
		{
			ConnectivityManager cm = (ConnectivityManager) m_self.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			nNetworkType = networkInfo != null ? networkInfo.getType() : -1;
		}
    	return nNetworkType;
    }

	@SuppressLint("NewApi")
	public static void setClipboardString() {
		// From Honeycomb on, the content clipboard is used; older devices fall back to the
		// text-only android.text.ClipboardManager.
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			ClipboardManager clipboard = (ClipboardManager)m_self.getSystemService(Context.CLIPBOARD_SERVICE);
		    if( clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0 )
		    {
		    	// Only the first item of the primary clip is read; when nothing readable is found,
		    	// m_strClipboard keeps its previous value.
		    	ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
		    	// non-text clips have no text
		    	if( item.getText() != null )
		    	{
		    		m_strClipboard = item.getText().toString();
		    	}
		    }
	     } else {
	    	android.text.ClipboardManager clipboard = (android.text.ClipboardManager)m_self.getSystemService(Context.CLIPBOARD_SERVICE);
	    	if( clipboard != null && clipboard.hasText() )
	    	{
	    		m_strClipboard = clipboard.getText().toString();
	    	}
	     }
	}
	
	// reads the clipboard on the ui thread, waiting at most one second
	public static String getClipboardString() {
		// Closing first makes block wait for this request's open and not a leftover one. After
		// 1000 ms without an answer, the previous m_strClipboard is returned. If this is called on
		// the main thread itself, the message cannot run while the thread is blocked, so it waits
		// the full second and returns the old value.
		m_cv.close();
		m_handler.sendEmptyMessage(MSG_ID_CLIPBOARD);
		m_cv.block(1000);
		return m_strClipboard;
	}

    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = m_self.getPackageManager();
        String packageInfo = null;
        try {
            // An unknown package throws NameNotFoundException, which leaves packageInfo null and
            // makes the method return false.
            packageInfo = pm.getApplicationLabel(pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null){
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // When Chartboost is active and its onBackPressed returns true, the default back handling
        // is skipped; otherwise the activity handles back as usual.
        if (!m_initChartboost || !Chartboost.onBackPressed())
            super.onBackPressed();
    }

    // ----------------------------------------------------------------------
    // Chartboost
    // ----------------------------------------------------------------------
    public void initChartboost(){
        // Only ru, de and fr each get their own app id and signature; any other language leaves
        // both empty, so Chartboost is not started and all lifecycle forwarding to it stays off.
        String language = DataLayer.GetData(HandlerMisc.DATA_LANGUAGE);

        String strAppId = "";
        String strAppSignature = "";

        if (language.equals("ru")) {
            strAppId = "YOUR_CHARTBOOST_APP_ID_RU";
            strAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE_RU";
        } else if (language.equals("de")) {
            strAppId = "YOUR_CHARTBOOST_APP_ID_DE";
            strAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE_DE";
        } else if (language.equals("fr")) {
            strAppId = "YOUR_CHARTBOOST_APP_ID_FR";
            strAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE_FR";
        }

        if (strAppId != "" && strAppSignature != "") {
            // Chartboost.onCreate follows startWithAppId, and the flag is set only after both
            // calls so the other lifecycle calls see a started SDK.
            Chartboost.startWithAppId(this, strAppId, strAppSignature);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.onCreate(this);
            m_initChartboost = true;
        } else {
            m_initChartboost = false;
        }
    }

	// ----------------------------------------------------------------------
	// AppFlyer
	// ----------------------------------------------------------------------

	private void initAppFlyer() {
		String flyerKey = "YOUR_APPSFLYER_DEV_KEY";
		AppsFlyerLib.setAppsFlyerKey(flyerKey);
		AppsFlyerLib.sendTracking(this.getApplicationContext());

		Intent intent = this.getIntent();
		// A launch through a VIEW intent sends tracking a second time, now with the activity
		// instead of the application context.
		if (Intent.ACTION_VIEW.equals(intent.getAction())){
			AppsFlyerLib.sendTracking(this);
		}
		JSONObject jsonObject = new JSONObject();
		String customerUserData = "";
		try {
			// The user id becomes a JSON object such as {"g_id":"<game id>"}; if building it
			// throws, an empty string is sent instead.
			jsonObject.put("g_id", DataLayer.GetData(HandlerMisc.DATA_GAME_ID));
			customerUserData = jsonObject.toString();
		}catch (Exception _e){
		}
		AppsFlyerLib.setAppUserId(customerUserData);
	}

	private void initDeepLink()
	{
		Intent intent_startup = getIntent();
		// getData is null for a plain launcher start, so only intents that carry a URI set
		// m_deep_link here.
		Uri data = intent_startup.getData();

		if( data != null ){
			// ディープリンク
			m_deep_link = data.toString();
			if ( m_deep_link.contains(getPackageName() + "://rewards") && HandlerMisc.hasEnterLobby() )
			{
				HandlerMisc.getInstance().openDeepLinkReward();
			}
		}

		// The deferred link callback may arrive off the main thread, so the URI is posted to
		// m_handler, whose MSG_ID_DEEP_LINK case repeats the rewards check above on the main
		// thread.
		AppLinkData.fetchDeferredAppLinkData(this,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						if (appLinkData != null) {
							Uri data = appLinkData.getTargetUri();
							if (data != null) {
								Message msg = new Message();
								msg.what = MSG_ID_DEEP_LINK;
								msg.obj = data.toString();
								m_handler.sendMessage(msg);
							}
						}
					}
				});
	}

	// ----------------------------------------------------------------------
	// Load Library
	// ----------------------------------------------------------------------
	static {
		// The static initializer loads both native libraries when the class is loaded, before any
		// instance exists; fmod is loaded ahead of game.
		System.loadLibrary( "fmod" );
        System.loadLibrary( "game" );
	}
}
