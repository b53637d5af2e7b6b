/*
 * Wraps one SharedPreferences file, opened through the application context, behind a shared
 * singleton with string and boolean getters and setters. initialize must run before any other
 * call. Until then m_Preferences is null, and every accessor throws NullPointerException.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's own settings, kept in the "PreferencesMgr" preferences file.
 */
public class PreferencesMgr {

	public static final String TAG = "PreferencesMgr";
	public static final String PREFERENCES_NAME = "PreferencesMgr";

	private static PreferencesMgr s_Instance = new PreferencesMgr();

	private SharedPreferences m_Preferences = null;

	public static PreferencesMgr getInstance() {
		return s_Instance;
	}

	public void initialize(Context context) {
		m_Preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return m_Preferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes to disk synchronously, so the setter returns only after the value is
		// saved.
		m_Preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return m_Preferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		m_Preferences.edit().putBoolean(key, value).commit();
	}
}
