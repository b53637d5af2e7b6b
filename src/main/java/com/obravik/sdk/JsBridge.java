/*
 * Exposes a string key-value store and navigation calls to JavaScript in a WebView through
 * @JavascriptInterface methods. Values live in an in-memory list of KeyValue pairs that is
 * searched linearly. setActivity must be called before openUrl, openMarket or activityBack,
 * because they act on that activity.
 */
package com.obravik.sdk;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class JsBridge {
	
	/**
	 * Keys stay unique because setKV overwrites a matching entry instead of appending a second
	 * one.
	 */
	private List kvs = new ArrayList();

	public final void setActivity(ObravikActivity a) {
		activity = a;
	}

	private ObravikActivity activity = null;

	@JavascriptInterface
	public String getKV(String key) {
		Iterator i = kvs.iterator();
		while (i.hasNext()) {
			KeyValue kv = (KeyValue)i.next();
			if (kv.key.equals(key)) {
				return kv.value;
			}
		}
		// No matching key gives null to the script.
		return null;
	}
	@JavascriptInterface
	public void setKV(String key, String value) {
		Iterator i = kvs.iterator();
		while (i.hasNext()) {
			KeyValue kv = (KeyValue)i.next();
			if (kv.key.equals(key)) {
				kv.value = value;
				return;
			}
		}
		KeyValue kv = new KeyValue(this, key, value);
		kvs.add(kv);
	}
	@JavascriptInterface
	public void openUrl(String url) {
		PageOpener.openUrl(activity, url);
	}
	@JavascriptInterface
	public void openMarket(String packageName) {
		PageOpener.openMarket(activity, packageName);
	}
	@JavascriptInterface
	public void activityBack() {
		activity.finish();
	}
}
