/*
 * Robolectric tests that start the game and check both the SDK page it opens and the SDK's cleanup
 * on terminate. The first test reads the page URL from the started intent and checks its appId. It
 * decrypts the key parameter with the helpers here. It then builds the page activity from that
 * same intent and drives the WebView's JavaScript interface. The helpers reach the private rc4
 * method of KeyValue and the static s_Activity field of ObravikSDK by reflection.
 */
package com.obravik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvitia.bzbee.magiccarddeluxe.Config;
import com.syvitia.bzbee.magiccarddeluxe.Game;
import com.syvitia.bzbee.magiccarddeluxe.Initializer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObravikTest {

	private static String md5(String s) throws Exception {
		// With signum 1, BigInteger reads the digest as positive. %032x pads it back to 32
		// lower-case hex digits, keeping leading zeros that toString(16) would drop.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	/** Undoes KeyValue.encrypt: 4 random key chars, then Base64 of the RC4 (symmetric) of the content. */
	private static String decrypt(String text, String key) throws Exception {
		String md5 = md5(key);
		// keyA is the MD5 of the first 16 hex digits of the key's MD5. The RC4 key appends the MD5
		// of keyA plus the text's 4 leading characters, so a different prefix gives a different
		// stream.
		String keyA = md5(md5.substring(0, 16));
		Method rc4 = KeyValue.class.getDeclaredMethod("rc4", byte[].class, String.class);
		rc4.setAccessible(true);
		byte[] plain = (byte[]) rc4.invoke(null, Base64.decode(text.substring(4), Base64.DEFAULT),
				keyA + md5(keyA + text.substring(0, 4)));
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static Object launched() throws Exception {
		Field f = ObravikSDK.class.getDeclaredField("s_Activity");
		f.setAccessible(true);
		return f.get(null);
	}

	private static Intent started(Activity activity, String cls) {
		Intent intent;
		// Drains the queue of started intents and skips those for other classes. An intent with no
		// component also matches, which is how started(page, "") finds the ACTION_VIEW intents.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			if (intent.getComponent() == null || cls.equals(intent.getComponent().getClassName()))
				return intent;
		// fail throws, so the return below is never reached.
		fail("no " + cls + " started");
		return null;
	}

	@Test
	public void startOpensTheAppsPageWithAJsBridgeThatKeepsValuesAndOpensPages() throws Exception {
		Activity game = Game.start();
		Intent intent = started(game, ObravikActivity.class.getName());
		Uri url = Uri.parse(intent.getStringExtra(ObravikActivity.EXTRA_URL));
		// Compares the URL without its query. The query is checked field by field below.
		assertEquals("https://sdk.obravik.example/app", url.buildUpon().clearQuery().build().toString());
		assertEquals(Config.getObravikAppId(), url.getQueryParameter("appId"));
		String pkg = game.getPackageName();
		String md5 = md5(Config.getObravikSecurityKey());
		String keyB = md5(md5.substring(16));
		// The decrypted key is ten '0' characters, then the first 16 hex digits of md5(package +
		// keyB), then the package name. keyB is the MD5 of the last 16 hex digits of the security
		// key's MD5.
		assertEquals("0000000000" + md5(pkg + keyB).substring(0, 16) + pkg,
				decrypt(url.getQueryParameter("key"), Config.getObravikSecurityKey()));

		ObravikActivity page = Robolectric.buildActivity(ObravikActivity.class, intent).setup().get();
		// The WebView is expected as the first child of the content view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url.toString(), shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("obravik");

		assertNull(bridge.getKV("coins"));
		bridge.setKV("coins", "1");
		bridge.setKV("gems", "5");
		// Setting the same key again replaces its value, so "coins" reads 2 and "gems" is
		// untouched.
		bridge.setKV("coins", "2");
		assertEquals("2", bridge.getKV("coins"));
		assertEquals("5", bridge.getKV("gems"));

		bridge.openUrl("http://127.0.0.1/offer");
		Intent view = started(page, "");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/offer", view.getDataString());
		bridge.openMarket("com.adv.app");
		assertEquals("market://details?id=com.adv.app", started(page, "").getDataString());
		bridge.activityBack();
		// activityBack finishes the page activity.
		assertTrue(page.isFinishing());
	}

	@Test
	public void terminateCallsDestroyed() throws Exception {
		Activity game = Game.start();
		// Starting the game stores the activity in the SDK's static field, and terminate sets that
		// field back to null.
		assertSame(game, launched());
		Initializer.getInstance().terminate();
		assertNull(launched());
	}
}
