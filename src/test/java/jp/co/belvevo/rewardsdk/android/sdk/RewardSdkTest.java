/*
 * Exercises the bundled reward SDK: the measurement thread Game.start launches in the jp build,
 * the XML parsers and HTTP calls of BelvevoHttpBiz, the query strings with their verifier, the
 * offer page activity and the background task service. Network answers come from LocalServer
 * instances bound with TLS on port 443. Progress of the background measurement is read from the
 * log lines the SDK writes under TAG, which awaitMeasureEnd polls. Stored state is prepared and
 * read through UUIDDao and ProgramCodeDao, the stores the SDK itself reads and writes.
 */
package jp.co.belvevo.rewardsdk.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.syvitia.bzbee.magiccarddeluxe.Game;
import com.syvitia.bzbee.magiccarddeluxe.LocalServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.belvevo.rewardsdk.android.BelvevoRewardSDKBGTask;
import jp.co.belvevo.rewardsdk.android.bean.Advertiser;
import jp.co.belvevo.rewardsdk.android.bean.Publisher;
import jp.co.belvevo.rewardsdk.android.db.ProgramCodeDao;
import jp.co.belvevo.rewardsdk.android.db.UUIDDao;
import jp.co.belvevo.rewardsdk.android.net.AdvertiserNoticeParam;
import jp.co.belvevo.rewardsdk.android.net.BelvevoHttpBiz;
import jp.co.belvevo.rewardsdk.android.net.Param;
import jp.co.belvevo.rewardsdk.android.net.ShowOfferParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardSdkTest {
	private static final String TAG = "jp.co.belvevo.rewardsdk.android";
	/**
	 * This is the publisher code a jp start must leave in BelvevoRewardWebExecute.PublisherCode;
	 * it also appears in every expected query.
	 */
	private static final String APP_KEY = "YOUR_BELVEVO_APP_KEY";

	/**
	 * Returns only the message texts, in the order they were logged.
	 */
	private static List<String> log() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG))
			out.add(item.msg);
		return out;
	}

	/** Waits until the measurement thread has ended for the n-th time in this test. */
	private static List<String> awaitMeasureEnd(int n) throws InterruptedException {
		// Finished runs are counted rather than checked for once, so waiting with n = 2 passes the
		// end line of the first run. The wait gives up after 15 s, polling every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			List<String> log = log();
			if (log.stream().filter("measure cv end-----."::equals).count() >= n)
				return log;
			Thread.sleep(20);
		}
		fail("the measurement did not end");
		return null;
	}

	/**
	 * Opens the UUID store, saves save when it is not null, and returns what the store then holds.
	 * uuid(context, null) therefore only reads.
	 */
	private static String uuid(Context context, String save) {
		UUIDDao dao = new UUIDDao(context);
		dao.open();
		if (save != null)
			dao.save(save);
		String uuid = dao.getUUID();
		dao.close();
		return uuid;
	}

	/**
	 * Drains started activities until one targets cls, discarding the ones before it.
	 */
	private static Intent started(Activity activity, Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			if (cls.getName().equals(intent.getComponent().getClassName()))
				return intent;
		fail("no " + cls.getSimpleName() + " started");
		return null;
	}

	/**
	 * getDeclaredMethod finds only methods declared on the target's own class, not inherited ones.
	 * setAccessible lets a non-public one be invoked.
	 */
	private static Object invoke(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		Method m = target.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(target, args);
	}

	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	/** The SDK's HttpClient takes the JVM's https trust at its first request, in whichever test. */
	@Before
	public void trustTheLocalServers() throws Exception {
		LocalServer.ssl();
	}

	@Test
	public void startOfTheJpBuildMeasuresWithTheStoredUuidAndStopsWhenTheAdvertiserListFails() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With a uuid stored before start, the measurement skips the publisher lookup and asks for
		// the advertiser list directly.
		uuid(app, "u-1");

		Game.start();
		assertEquals(APP_KEY, BelvevoRewardWebExecute.PublisherCode);
		// No LocalServer runs in this test, so the advertiser request fails. Nothing is saved, the
		// stored uuid is unchanged, and getProgramCode returns an empty string.
		List<String> log = awaitMeasureEnd(1);

		assertTrue(log.contains("get uuid from db OK!!"));
		assertTrue(log.contains("Do get request: https://get.reward-cdn.example/api/cadv/?pCode=" + APP_KEY + "&sv=2.0.3"));
		assertFalse(log.contains("-----get uuid from publisher's CP-----"));
		assertFalse(log.stream().anyMatch(m -> m.startsWith("advertiser count") || m.startsWith("save ")));
		assertEquals("u-1", uuid(app, null));
		assertEquals("", BelvevoRewardWebExecute.getInstance().getProgramCode(app));
	}

	@Test
	public void withoutAStoredUuidTheMeasurementAsksThePublisherListAndSavesNothingWhenItFails() throws Exception {
		// With the uuid store empty, the measurement first asks for the publisher list. Its
		// failure ends the run before any advertiser request, and the uuid stays empty.
		Game.start();
		List<String> log = awaitMeasureEnd(1);

		assertTrue(log.contains("the UUID is empty in database"));
		assertTrue(log.contains("Do get request: https://get.reward-cdn.example/api/pub/?pCode=" + APP_KEY + "&sv=2.0.3"));
		assertFalse(log.stream().anyMatch(m -> m.contains("/api/cadv/") || m.startsWith("save ")));
		assertEquals("", uuid(RuntimeEnvironment.getApplication(), null));
	}

	@Test
	public void onlyTheJpBuildMeasures() {
		// The value is cleared first, so a non-null value afterwards could only come from this
		// start.
		BelvevoRewardWebExecute.PublisherCode = null;
		Game.data(7, "ru");
		try {
			Game.start();
		} finally {
			Game.data(7, "jp");
		}
		assertNull(BelvevoRewardWebExecute.PublisherCode);
	}

	@Test
	public void publisherAndAdvertiserAnswersParseAsTheCodeSays() throws Exception {
		BelvevoHttpBiz biz = new BelvevoHttpBiz(RuntimeEnvironment.getApplication());

		// Publisher entries are kept even without a code: an empty PublisherCode element gives an
		// empty string and a missing one gives null. Truncated XML makes the parser return null
		// rather than a partial list.
		@SuppressWarnings("unchecked")
		List<Publisher> publishers = (List<Publisher>) invoke(biz, "processPublisherData", new Class<?>[] { InputStream.class },
				xml("<Response><List><Publisher><PublisherCode>p1</PublisherCode></Publisher>"
						+ "<Publisher><PublisherCode/></Publisher><Publisher/>"
						+ "<Publisher><Name>x</Name></Publisher></List></Response>"));
		assertEquals(3, publishers.size());
		assertEquals("p1", publishers.get(0).getProgramCode());
		assertEquals("", publishers.get(1).getProgramCode());
		assertNull(publishers.get(2).getProgramCode());
		assertNull(invoke(biz, "processPublisherData", new Class<?>[] { InputStream.class }, xml("<Response><Publisher>")));

		// An empty Advertiser element is dropped, so 3 elements give 2 entries. A repeated
		// ProgramCode keeps its last value, an empty URLScheme becomes an empty string and a
		// missing PackageName becomes null, as toString shows in code, scheme, package order.
		@SuppressWarnings("unchecked")
		List<Advertiser> advertisers = (List<Advertiser>) invoke(biz, "processAdvertiserData", new Class<?>[] { InputStream.class },
				xml("<Response><Advertiser><ProgramCode>a1</ProgramCode><URLScheme>sa://x</URLScheme>"
						+ "<PackageName>com.a</PackageName></Advertiser>"
						+ "<Advertiser><ProgramCode>old</ProgramCode><ProgramCode>a2</ProgramCode><URLScheme/></Advertiser>"
						+ "<Advertiser/></Response>"));
		assertEquals(2, advertisers.size());
		assertEquals("(a1,sa://x,com.a)", advertisers.get(0).toString());
		assertEquals("(a2,,null)", advertisers.get(1).toString());
		assertNull(invoke(biz, "processAdvertiserData", new Class<?>[] { InputStream.class }, xml("not xml")));
	}

	@Test
	public void answersThatDoNotParseCountAsFailedRequests() throws Exception {
		BelvevoHttpBiz biz = new BelvevoHttpBiz(RuntimeEnvironment.getApplication());
		// Each answer is a 200 whose body does not parse, or a Result with no text. Every call
		// then reports failure: null for the two lists and false for the notice.
		try (LocalServer server = new LocalServer(443, true)) {
			server.answer("/api/pub/", 200, "not xml");
			server.answer("/api/cadv/", 200, "<Response><Advertiser>");
			server.answer("/api/etyItl/", 200, "<Response><Result/></Response>");

			assertNull(biz.getPublisherList(new Param(APP_KEY)));
			assertNull(biz.getAdvertiserList(new Param(APP_KEY), false));
			assertFalse(biz.advertiserNotice(new AdvertiserNoticeParam(APP_KEY, "u", "ab", "c", "A")));
		}
	}

	/** A publisher's content provider that holds a uuid. */
	public static class PublisherProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row holding "u-cp" under the requested projection, whatever
			// the URI or selection.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "u-cp" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void startTakesThePublishersUuidAndNoticesAndSavesTheNewlyInstalledAdvertisers() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The authority ends in P1, the second publisher code the server lists below, and the uuid
		// the SDK stores afterwards is the one read from this provider.
		Robolectric.setupContentProvider(PublisherProvider.class, "jp.co.belvevo.android.reward.P1");
		// A and D are installed as packages, B is reachable only because its URL scheme resolves
		// to an activity, and C is neither. D's code is saved as already noticed before the run.
		for (String pkg : new String[] { "com.adv.a", "com.adv.d" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "com.adv.b";
		handler.activityInfo.name = "com.adv.b.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("jp.co.belvevo.android.reward.DEFAULT").setData(Uri.parse("advb://open")), handler);
		ProgramCodeDao codes = new ProgramCodeDao(app);
		codes.open();
		codes.save("D");
		codes.close();
		StringBuilder advertisers = new StringBuilder("<Response>");
		for (String[] a : new String[][] { { "A", "com.adv.a", "adva://open" }, { "B", "com.adv.b", "advb://open" },
				{ "C", "com.adv.c", "advc://open" }, { "D", "com.adv.d", "" } })
			advertisers.append("<Advertiser><ProgramCode>" + a[0] + "</ProgramCode><PackageName>" + a[1]
					+ "</PackageName><URLScheme>" + a[2] + "</URLScheme></Advertiser>");

		try (LocalServer server = new LocalServer(443, true)) {
			server.answer("/api/pub/", 200, "<Response><Publisher><PublisherCode>P0</PublisherCode></Publisher>"
					+ "<Publisher><PublisherCode>P1</PublisherCode></Publisher></Response>");
			server.answer("/api/cadv/", 200, advertisers + "</Response>");
			server.answer("/api/etyItl/", 200, "<Response><Result>OK</Result></Response>");
			BelvevoRewardWebExecute sdk = BelvevoRewardWebExecute.getInstance();
			sdk.setUserId("ab", "c");
			Game.start();
			awaitMeasureEnd(1);

			assertEquals("u-cp", uuid(app, null));
			// A and B are newly found and saved. C is absent from the device, and D was saved
			// before, so it is left out of the notice. The notice therefore carries "A,B" in list
			// order.
			assertTrue(sdk.hasProgramCode(app, "A") && sdk.hasProgramCode(app, "B") && !sdk.hasProgramCode(app, "C"));
			// The server's recorded request URI must equal the one built locally, which checks the
			// query format and verifier through a real request.
			assertEquals("/api/etyItl/?" + new AdvertiserNoticeParam(APP_KEY, "u-cp", "ab", "c", "A,B").toParamString(),
					server.requests("/api/etyItl/").get(0).uri);
		}
	}

	@Test
	public void theVerifierIsTheHashOfTheFieldsOnlyWithUserIdAndSecureKey() {
		// abc is the verifier expected for these fields. v stays empty when the user id is null or
		// empty, or when the secure key is null.
		String abc = "a9993e364706816aba3e25717850c26c9cd0d89d";
		assertEquals("pCode=a&dId=&uId=b&sv=2.0.3&v=" + abc, new Param("a", "", "b", "c").toParamString());
		assertEquals("pCode=a&dId=d&uId=&sv=2.0.3&v=", new Param("a", "d", null, "c").toParamString());
		assertEquals("pCode=a&dId=d&uId=b&sv=2.0.3&v=", new Param("a", "d", "b", null).toParamString());
		// Field values are not URL-encoded, so their spaces pass through unchanged, and pPCode
		// follows v.
		assertEquals("pCode=The quick &dId=fox &uId=brown &sv=2.0.3&v=2fd4e1c67a2d28fced849ee1bb76e7391b93eb12"
				+ "&pPCode=jumps over the lazy ",
				new AdvertiserNoticeParam("The quick ", "fox ", "brown ", "dog", "jumps over the lazy ").toParamString());
		// ShowOfferParam uses lower-case names. Null fields such as count and wr become empty
		// values, and the page 2 prints as a number.
		assertEquals("pcode=p&did=d&uid=ab&sv=2.0.3&v=" + abc + "&it=i&page=2&count=&odr=o&wr=",
				new ShowOfferParam("p", "d", "ab", "c", "i", 2, null, "o", null).toParamString());
		assertTrue(new ShowOfferParam("p", "d", "", "c", null, null, null, null, null).toParamString().contains("&v=&"));
	}

	@Test
	public void showOfferOpensTheOfferPageInTheOrientationSetAndTimesOutToTheAsset() throws Exception {
		Activity game = Game.start();
		awaitMeasureEnd(1);
		// Saving "d" after the first measurement has ended makes it the dId of the offer query.
		uuid(game, "d");
		BelvevoRewardWebExecute sdk = BelvevoRewardWebExecute.getInstance();
		sdk.setUserId("ab", "c");
		// Orientation 2 becomes landscape on the offer activity and page 3 becomes the page field.
		// The two setUserId values fill the uid and the secure key that the verifier uses.
		sdk.setOrientation(2);
		sdk.setPage(3);

		sdk.showOffer(game, "P");
		Intent intent = started(game, BelvevoShowOfferActivity.class);
		String query = new ShowOfferParam("P", "d", "ab", "c", null, 3, null, null, null).toParamString();
		assertEquals("https://get.reward-api.example/", intent.getStringExtra(BelvevoShowOfferActivity.PARAM_KEY_REQUEST_URL));
		// The base URL and the query are passed as separate extras, and the activity loads them
		// joined with "?".
		assertEquals(query, intent.getStringExtra(BelvevoShowOfferActivity.PARAM_KEY_POST_DATA));

		BelvevoShowOfferActivity offer = Robolectric.buildActivity(BelvevoShowOfferActivity.class, intent).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, offer.getRequestedOrientation());
		assertEquals("https://get.reward-api.example/?" + query, shadowOf(offer.mWebView).getLastLoadedUrl());

		// Starting the page load arms a timeout. The loop pumps the main looper 100 ms at a time,
		// for up to 15 s, until an asset page has been loaded instead.
		shadowOf(offer.mWebView).getWebViewClient().onPageStarted(offer.mWebView, "https://get.reward-api.example/", null);
		String prefix = "file:///android_asset/";
		long end = System.currentTimeMillis() + 15000;
		String url;
		while (!(url = shadowOf(offer.mWebView).getLastLoadedUrl()).startsWith(prefix) && System.currentTimeMillis() < end)
			Game.run(100);
		assertEquals(prefix + "belvevo_reward_sdk_show_offer_timeout.html", url);
		// Opening the asset proves the timeout page exists among the app's assets, not only that
		// its name was loaded.
		offer.getAssets().open(url.substring(prefix.length())).close();
	}

	@Test
	public void doBGTaskMeasuresAgainAfterTheRunTime() throws Exception {
		Activity game = Game.start();
		awaitMeasureEnd(1);
		// With a run time of 30 s, PublisherCode keeps the app key for 29 s of main looper time.
		// At 30 s the task switches it to "BG", and a second measurement then asks for the
		// publisher list under that code.
		BelvevoRewardWebExecute.getInstance().setBGTaskRunTime(30);

		BelvevoRewardWebExecute.getInstance().doBGTask(game, "BG");
		Intent intent;
		// Skips the started services that come before the background task service.
		while (!BelvevoRewardSDKBGTask.class.getName().equals(
				(intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName()))
			;
		assertEquals("BG", intent.getStringExtra("PublisherCode"));
		// The service is created and started by hand, because the shadow application only records
		// startService calls.
		Robolectric.buildService(BelvevoRewardSDKBGTask.class, intent).create().startCommand(0, 1);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(APP_KEY, BelvevoRewardWebExecute.PublisherCode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("BG", BelvevoRewardWebExecute.PublisherCode);
		assertTrue(awaitMeasureEnd(2).contains("Do get request: https://get.reward-cdn.example/api/pub/?pCode=BG&sv=2.0.3"));
	}
}
