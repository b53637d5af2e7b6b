/*
 * Shows web pages in a full-screen, title-less dialog whose web view carries a JsObject bridge
 * named Android only while navigation stays on the host of the URL given to startLoad. onCreate
 * finds the views and installs a client that hides the loading overlay when a page finishes.
 * startLoad shows the overlay, records the starting host and loads the URL, so the dialog must
 * have been created before startLoad is called. Later links go through shouldOverrideUrlLoading,
 * which either hands jp-locale site links to an outside app or re-checks the bridge and loads them
 * in place.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbezo.gp.deckheroesjp.R;

public class DialogBrowserView extends Dialog {
	private WebView m_webView = null;
	private RelativeLayout m_progressBar = null;
	private ImageView m_loading = null ;
	private Button m_btnReturn = null;
	/**
	 * Wanted visibility of the return button, kept so setReturnVisible can be called before
	 * onCreate has made the button; onCreate and every startLoad apply it.
	 */
	private boolean m_bShowCloseBtn = false; 
	/**
	 * Host of the last URL given to startLoad, which updateJsInterface compares each later link
	 * against; null means that URL had no host.
	 */
	private String m_strHost = null;
	
	public DialogBrowserView(Context context) {
		super(context, R.style.myDialogTheme);
		// The no-title feature has to be requested here, before onCreate calls setContentView,
		// because window features cannot be requested once content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Taps outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_browser_view); 
		//Set window size
		Window dialogWindow = getWindow();
		//Set position of window
		dialogWindow.setGravity(Gravity.CENTER);
		//Set size of the window
		Display display = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes();  // 获取对话框当前的参数值
		// These pixel sizes do not last: onStart runs after onCreate and sets both to FILL_PARENT.
		p.height = display.getHeight();
		p.width = display.getWidth();
		dialogWindow.setAttributes(p);
		m_webView = (WebView) findViewById(R.id.browserView);
		m_webView.getSettings().setJavaScriptEnabled(true); 
		m_webView.getSettings().setDefaultTextEncodingName("utf-8"); 
		m_webView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		m_progressBar = (RelativeLayout) findViewById(R.id.BrowserlayoutLoadBar);
		m_loading = (ImageView)findViewById(R.id.Browserloading);
		// onPageFinished ends the loading overlay that startLoad began; it fires for every
		// finished page, including pages reached by links.
		m_webView.setWebViewClient(new MyWebViewClient(){
			@Override
		    public void onPageFinished(WebView view, String url) {
				Log.d("MyWebViewClient",url);
				m_progressBar.setVisibility(View.GONE);
				m_loading.clearAnimation();
				super.onPageFinished(view, url);
		    }			
		});
		m_btnReturn = (Button)findViewById(R.id.btnReturnBrowser);
		// Applies a visibility chosen through setReturnVisible before this view existed.
		m_btnReturn.setVisibility(m_bShowCloseBtn?View.VISIBLE:View.GONE);
		m_btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// hide keeps the dialog and its web view alive, so a later show and startLoad
				// reuse them.
				hide();
			}
		});
	}
	
	@Override  
	protected void onStart() {  
	    super.onStart();  
	    // Set dialog full screen  
	    WindowManager.LayoutParams params = getWindow().getAttributes();  
	    params.height = WindowManager.LayoutParams.FILL_PARENT;  
	    params.width = WindowManager.LayoutParams.FILL_PARENT;  
	    getWindow().setAttributes(params); 	  
    }
	
	public void startLoad( final String url)	{
		// This dialog never uses the title, so the empty string only fills the parameter.
		startLoad(url,"");
	}
	
	@SuppressLint("JavascriptInterface")
	public void startLoad( final String url, String title)	{	
		// The overlay and spinner start before loadUrl, so the onPageFinished handler has a
		// running overlay to hide.
		m_progressBar.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(m_loading.getContext(), R.anim.loading);
		m_loading.setAnimation(animation);
		m_btnReturn.setVisibility(m_bShowCloseBtn?View.VISIBLE:View.GONE);
		m_webView.clearView();//load new activity page
		m_webView.getSettings().setJavaScriptEnabled(true); 
		// The host is recorded before loading so updateJsInterface can later tell same-host links
		// from others; a URL without a host stores null.
		m_strHost = Uri.parse(url).getHost();
		// The first page gets the bridge whatever its host; only later links are checked.
		m_webView.addJavascriptInterface(new JsObject(), "Android");
		m_webView.loadUrl(url);
	}
	
	@SuppressLint("JavascriptInterface")
	private void updateJsInterface(WebView view, String url) {
		String host = Uri.parse(url).getHost();
		// Hosts compare ignoring case, so hosts differing only in letter case count as the same;
		// when the recorded host is null, only a hostless URL matches.
		boolean sameHost = (m_strHost == null) ? (host == null) : m_strHost.equalsIgnoreCase(host);
		if (sameHost) {
			view.addJavascriptInterface(new JsObject(), "Android");
		} else {
			view.removeJavascriptInterface("Android");
		}
	}
	
	/**
	 * Stores the flag and updates the button only if onCreate has already made it; a null Boolean
	 * would throw when unboxed.
	 */
	public void setReturnVisible(Boolean bVisible){
		m_bShowCloseBtn = bVisible;
		if( m_btnReturn != null ){
			m_btnReturn.setVisibility(bVisible?View.VISIBLE:View.GONE);
		}
	}
	
	public class MyWebViewClient extends WebViewClient {
	    public static final String TAG = "MyWebViewClient";
	    
	    @Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        // Any certificate error cancels the load instead of proceeding with the page.
	        handler.cancel();
	    }
	    
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// For the "jp" locale, game links open in the external browser with the current user's info appended
	    	if (((DataLayer.GetData(HandlerMisc.DATA_LANGUAGE)).equals("jp")) && (url.contains("deckheroes.jp"))){
	    		 String strIggid = HandlerMisc.getInstance().getCurrentIggId(); //current user iggId
	    		 String strName = HandlerMisc.getInstance().getName();                 //current user name
	    		 String strLevel = HandlerMisc.getInstance().getLevel();                 //current user level

	             // The parameters begin with &, so the link is expected to carry a query already;
	             // each value is URL-encoded, so a name containing spaces or & arrives intact.
	             String fullUrl = url + "&uid=" + Uri.encode(strIggid) + "&uname=" + Uri.encode(strName) + "&lv="+ Uri.encode(strLevel) ;
	             Log.d("MagicCardDeluxe","HTTP Request:" + fullUrl );
	             
	             Uri uri = Uri.parse(fullUrl);
	             Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	             // The link opens in whatever outside activity handles ACTION_VIEW; this dialog
	             // does not load it.
	             getContext().startActivity(intent);
	    	}else{
	    		// The bridge is added or removed before loading, so the new page sees it only on
	    		// the starting host.
	    		updateJsInterface(view, url);
	    		view.loadUrl(url);
	    		return true ;
	    	}
	        
	        // Both branches return true, so the web view never loads the link on its own: the jp
	        // branch has handed it off and the other branch has already loaded it.
	        return true ;
	    }
	}
	

}
