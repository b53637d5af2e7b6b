/*
 * Adds a home-screen shortcut for the calling activity and records that in PreferencesMgr.
 * checkShortcut reports the recorded flag, which is false until addShortcut has run. Both methods
 * need PreferencesMgr to be initialized first.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torbezo.gp.deckheroesjp.R;

/**
 * Puts the game's icon on the home screen once, through the launcher's install-shortcut broadcast.
 */
public class ShortcutUtil {

	public static final String TAG = "ShortcutUtil";
	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String KEY_SHORTCUT_ADDED = "shortcut_added";

	public static boolean checkShortcut(Activity activity) {
		return PreferencesMgr.getInstance().getBoolean(KEY_SHORTCUT_ADDED, false);
	}

	@SuppressWarnings("deprecation")
	public static void addShortcut(Activity activity) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut launches, as a main launcher entry, the same activity class that asked for
		// it.
		launchIntent.setClassName(activity, activity.getClass().getName());

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// Setting the "duplicate" extra to false asks the launcher not to add a second icon when
		// one is already there.
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
		Log.d(TAG, "addShortcut");

		// The flag is set as soon as the broadcast is sent. The broadcast gives no answer, so the
		// flag records the request, not a confirmed install.
		PreferencesMgr.getInstance().setBoolean(KEY_SHORTCUT_ADDED, true);
	}
}
