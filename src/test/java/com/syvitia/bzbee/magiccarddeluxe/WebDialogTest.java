/*
 * Checks the three in-app web dialogs of MagicCardDeluxe, reached by reflection through the fields
 * m_dlgWebView, m_dlgNoticeView and m_dlgBrowserView. It also checks the cases where an address is
 * opened outside the app with ACTION_VIEW instead. Messages 10023, 10017, 10130 and 10029 come
 * from the game, while showWeb, showNotice, showActivity and setNoticeReturnVisible are called
 * directly. The package-visible static helpers are reused by other tests, such as the mail test's
 * use of assertNothingViewedOutside.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbezo.gp.deckheroesjp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
	/**
	 * The local host of this page decides which links keep the script interface in
	 * linksToAnotherHostLoseTheScriptInterface.
	 */
	static final String PAGE = "http://127.0.0.1:8080/page?a=1";

	static Dialog dialog(MagicCardDeluxe activity, String field) {
		// getField reads the private field by name. Renaming a dialog field in the activity
		// therefore breaks these tests at run time, not at compile time.
		return ReflectionHelpers.getField(activity, field);
	}

	static String loaded(Dialog dialog, int webViewId) {
		return shadowOf((WebView) dialog.findViewById(webViewId)).getLastLoadedUrl();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void assertViewsOutside(MagicCardDeluxe activity, String url) {
		// Only the next started activity is read, so the view must be the first start since the
		// previous check drained the queue.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	/** The ad SDK starts its own page at start, so only views of an address count. */
	static void assertNothingViewedOutside(MagicCardDeluxe activity) {
		// Drains every started activity and fails on the first ACTION_VIEW, leaving the queue
		// empty for later checks.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;)
			assertFalse(intent.toString(), Intent.ACTION_VIEW.equals(intent.getAction()));
	}

	@Test
	public void showViewOpensTheWebDialogWithUrlAndTitle() {
		MagicCardDeluxe activity = Game.start();
		Game.send(10023, out -> {
			out.writeString(PAGE);
			out.writeString("Events");
			// false keeps the page in the in-app dialog. true sends the address outside the app
			// and leaves the dialog closed, as the next test shows.
			out.writeBoolean(false);
		});

		Dialog web = dialog(activity, "m_dlgWebView");
		assertTrue(web.isShowing());
		assertEquals(PAGE, loaded(web, R.id.webViewSop));
		assertEquals("Events", text(web, R.id.lblTitle));
		assertNothingViewedOutside(activity);
		web.findViewById(R.id.btnReturn).performClick();
		assertFalse(web.isShowing());
	}

	@Test
	public void showViewForAnExternalAppOpensTheAddressOutside() {
		MagicCardDeluxe activity = Game.start();
		Game.send(10023, out -> {
			out.writeString(PAGE);
			out.writeString("Events");
			out.writeBoolean(true);
		});

		assertViewsOutside(activity, PAGE);
		assertFalse(dialog(activity, "m_dlgWebView").isShowing());
	}

	@Test
	public void updateOpensTheStoreAddressOutside() {
		MagicCardDeluxe activity = Game.start();
		String store = "market://details?id=com.torbezo.gp.deckheroesjp";
		Game.send(10017, out -> out.writeString(store));

		assertViewsOutside(activity, store);
	}

	@Test
	public void noticeDialogShowsItsTitleOrNoticeTitleAndItsButton() {
		MagicCardDeluxe activity = Game.start();
		// The one-argument showNotice uses the default title and an OK button. The two-argument
		// form reuses the same dialog and replaces both page and title.
		activity.showNotice(PAGE);

		Dialog notice = dialog(activity, "m_dlgNoticeView");
		assertTrue(notice.isShowing());
		assertEquals(PAGE, loaded(notice, R.id.noticeView));
		assertEquals("Notice", text(notice, R.id.lblTitleNotice));
		assertEquals("OK", text(notice, R.id.btnReturnNotice));

		activity.showNotice("http://127.0.0.1:8080/news", "News");
		assertEquals("http://127.0.0.1:8080/news", loaded(notice, R.id.noticeView));
		assertEquals("News", text(notice, R.id.lblTitleNotice));
		notice.findViewById(R.id.btnReturnNotice).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void browserDialogShowsItsReturnButtonOnlyWhenAsked() {
		MagicCardDeluxe activity = Game.start();
		// setNoticeReturnVisible also works on a dialog already showing and can be toggled. When
		// hidden, the button is GONE, not INVISIBLE.
		activity.setNoticeReturnVisible(true);
		activity.showActivity(PAGE);

		Dialog browser = dialog(activity, "m_dlgBrowserView");
		assertTrue(browser.isShowing());
		assertEquals(PAGE, loaded(browser, R.id.browserView));
		View back = browser.findViewById(R.id.btnReturnBrowser);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals("Back", text(browser, R.id.btnReturnBrowser));

		activity.setNoticeReturnVisible(false);
		assertEquals(View.GONE, back.getVisibility());
		activity.setNoticeReturnVisible(true);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertFalse(browser.isShowing());
	}

	@Test
	public void pageScriptClosesAllDialogsAndOpensTheBrowser() throws Exception {
		MagicCardDeluxe activity = Game.start();
		activity.showWeb(PAGE, "Events");
		activity.showNotice(PAGE);
		activity.showActivity(PAGE);
		Dialog web = dialog(activity, "m_dlgWebView");
		// The object registered under the name Android on the web dialog is the bridge the page's
		// script calls.
		JsObject js = (JsObject) shadowOf((WebView) web.findViewById(R.id.webViewSop)).getJavascriptInterface("Android");

		// The bridge is called from a background thread, as a WebView calls its script interface.
		// The dialogs close only after the main looper is idled, and closeWeb closes all three,
		// not only the one holding the bridge.
		Thread script = new Thread(() -> {
			js.openInBrowser("https://help.example/faq");
			js.closeWeb();
		});
		script.start();
		script.join();
		Game.idle();

		assertViewsOutside(activity, "https://help.example/faq");
		assertFalse(web.isShowing());
		assertFalse(dialog(activity, "m_dlgNoticeView").isShowing());
		assertFalse(dialog(activity, "m_dlgBrowserView").isShowing());
	}

	@Test
	public void linksToAnotherHostLoseTheScriptInterface() {
		MagicCardDeluxe activity = Game.start();
		activity.showWeb(PAGE, "Events");
		activity.showNotice(PAGE);
		activity.showActivity(PAGE);

		WebView[] views = {
				(WebView) dialog(activity, "m_dlgWebView").findViewById(R.id.webViewSop),
				(WebView) dialog(activity, "m_dlgNoticeView").findViewById(R.id.noticeView),
				(WebView) dialog(activity, "m_dlgBrowserView").findViewById(R.id.browserView) };
		// For each dialog, a link to another host removes the Android interface and a link back to
		// the local host adds it again. The bridge therefore exists only on local pages.
		for (WebView view : views) {
			assertNotNull(shadowOf(view).getJavascriptInterface("Android"));
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/x");
			assertNull(shadowOf(view).getJavascriptInterface("Android"));
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8080/next");
			assertNotNull(shadowOf(view).getJavascriptInterface("Android"));
		}
	}

	@Test
	public void gameSiteLinkInTheBrowserOpensOutsideWithThePlayerForJpOnly() {
		// Player name and level come from data entries 5 and 6, and the user id comes from message
		// 10029. In the query, the space in the name is encoded as %20.
		Game.data(5, "Ann B");
		Game.data(6, "42");
		MagicCardDeluxe activity = Game.start();
		Game.send(10029, out -> {
			out.writeString("12345");
			out.writeString("key");
		});
		activity.showActivity(PAGE);
		WebView view = (WebView) dialog(activity, "m_dlgBrowserView").findViewById(R.id.browserView);
		String site = "https://www.deckheroes.jp/event?id=7";

		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, site);
		// The game site's link leaves the dialog with uid, uname and lv appended to its existing
		// query, and the dialog keeps the page it had.
		assertViewsOutside(activity, site + "&uid=12345&uname=Ann%20B&lv=42");
		assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());

		// Under "ru" the same link is not intercepted and loads inside the dialog. The value is
		// set back to "jp" in finally, even if the call throws.
		Game.data(7, "ru");
		try {
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, site);
		} finally {
			Game.data(7, "jp");
		}
		assertNothingViewedOutside(activity);
		assertEquals(site, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void myCardPaymentOpensInTheBrowserDialog() {
		MagicCardDeluxe activity = Game.start();
		Game.send(10130, out -> {
			out.writeString("SN 01");
			out.writeInt(150);
			out.writeString("Gem Pack & más");
		});

		Dialog browser = dialog(activity, "m_dlgBrowserView");
		assertTrue(browser.isShowing());
		// The payload fields become the sn, NTD and nameForUI query values, percent-encoded as
		// UTF-8. The space becomes %20, & becomes %26 and á becomes %C3%A1.
		assertEquals("http://127.0.0.1:8080/mycard?sn=SN%2001&NTD=150&nameForUI=Gem%20Pack%20%26%20m%C3%A1s",
				loaded(browser, R.id.browserView));
	}
}
