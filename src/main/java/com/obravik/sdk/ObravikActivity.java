/*
 * Builds a WebView with JavaScript enabled, puts a JsBridge tied to this activity into the page's
 * script under the name "obravik", and loads the address from the starting intent's "url" extra,
 * which ObravikSDK.appLaunch sets.
 */
package com.obravik.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the SDK's page in a WebView whose script reaches the app through a JsBridge ("obravik").
 */
public class ObravikActivity extends Activity {

	public static final String TAG = "ObravikActivity";
	public static final String EXTRA_URL = "url";

	private WebView m_webView = null;

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_webView = new WebView(this);
		m_webView.getSettings().setJavaScriptEnabled(true);

		JsBridge bridge = new JsBridge();
		bridge.setActivity(this);
		// The bridge gets its activity before it is added, so any call from the page can already
		// reach it.
		m_webView.addJavascriptInterface(bridge, "obravik");

		m_webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		setContentView(m_webView);
	}
}
