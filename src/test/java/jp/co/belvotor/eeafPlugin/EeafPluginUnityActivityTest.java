/*
 * Drives EeafPluginUnityActivity's static entry points under Robolectric and checks three kinds of
 * effect: the URLs that EeafRequest logs under "TestApp" with a "200 OK:" prefix, the intents the
 * activity starts, and the "eeafRequestPreference" shared preferences. One EeafServerStub process
 * serves the whole class; it starts before the first test and is destroyed after the last. setUp
 * resets the server's answer and builds a new activity before each test. The tests cover the
 * first-launch check and its outcomes, conversions with and without sales, ad_init, the daily
 * active user and withdrawal URLs, and the hashed IMEI.
 */
package jp.co.belvotor.eeafPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import eeafstub.EeafServerStub;
import jp.co.belvotor.eeafsdk.EeafRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The EEAF entry points as Unity calls them, against the tracking server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EeafPluginUnityActivityTest {

	private static Process server;
	private Activity activity;

	@BeforeClass
	public static void startServer() throws IOException {
		server = EeafServerStub.start();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void setUp() throws IOException {
		// The tests read the arguments as CPI status, saved cp_point and HTTP status: status "1"
		// opens the browser, "2" loads a hidden WebView, "3" sends the prepare URL, and 500 saves
		// nothing. Resetting here keeps one test's answer from reaching the next.
		EeafServerStub.set("1", "0", 200);
		activity = Robolectric.buildActivity(EeafPluginUnityActivity.class).create().get();
	}

	/** The URLs that the stand-in answered with 200, as EeafRequest logs them. */
	private List<String> sent(String path) {
		List<String> urls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestApp")) {
			// Matched by prefix, so a bare path counts every query on it; callers that also pass
			// the start of a query pin down the parameter order.
			if (item.msg.startsWith("200 OK:https://ssl.pc.eeaf.jp/" + path)) {
				// The prefix is stripped, so the list holds bare URLs in send order.
				urls.add(item.msg.substring("200 OK:".length()));
			}
		}
		return urls;
	}

	private boolean logged(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestApp")) {
			if (item.msg.startsWith(msg)) return true;
		}
		return false;
	}

	private SharedPreferences preferences() {
		// cp_point and brws_flag, which end the first-launch phase, are read from this preference
		// file.
		return activity.getSharedPreferences("eeafRequestPreference", Context.MODE_PRIVATE);
	}

	@Test
	public void testEchoesTheType() {
		// _test puts "Java Native Static " in front of its argument.
		assertEquals("Java Native Static abc", EeafPluginUnityActivity._test(activity, "abc"));
	}

	@Test
	public void cpiStatusOneOpensTheCpiUrlAndSavesTheFlags() {
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");

		// One flag check goes out, and status "1" then makes the activity start a VIEW intent for
		// the CPI URL.
		assertEquals(1, sent("qsp_flgcheck").size());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String url = browser.getDataString();
		assertTrue(url, url.startsWith("https://ssl.pc.eeaf.jp/qsp_cpi_trac?conversion_time="));
		// csid and app_uri come from the manifest meta-data; im, upid and carrier are empty
		// because no device ID or operator is set, and ad_init is 0 because _adInit was not
		// called.
		assertTrue(url, url.contains("&ver=7.0&csid=1234&im=&app_uri=eeafsample%3A%2F%2Fopen&cp=0&result=0&uid=u1&ad_init=0&upid=&carrier="));
		assertEquals("0", preferences().getString("cp_point", null));
		assertTrue(preferences().getBoolean("brws_flag", false));

		// The first launch is over: CPTYPE "0" only logs from now on.
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");
		// A second first-launch call sends no check and starts nothing, because the flags saved
		// above end that phase.
		assertEquals(1, sent("qsp_flgcheck").size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cpiStatusOneWithoutTheStockBrowserOpensAnyBrowser() throws Exception {
		// use_def_browser is set in the app's meta-data, and another app gets an https VIEW
		// filter, so an implicit intent has something to resolve to.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putBoolean("use_def_browser", true);
		ComponentName browser = new ComponentName("other.browser", "other.browser.Main");
		IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
		https.addCategory(Intent.CATEGORY_DEFAULT);
		https.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, https);
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// launch below must resolve.
		shadowOf(activity.getApplication()).checkActivities(true);
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");

		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The intent names no component, leaving the choice of browser to the system.
		assertNull(opened.getComponent());
		assertTrue(opened.getDataString(), opened.getDataString().startsWith("https://ssl.pc.eeaf.jp/qsp_cpi_trac?"));
		assertTrue(preferences().getBoolean("brws_flag", false));
	}

	@Test
	public void cpiStatusTwoLoadsTheAdTruthUrlInAHiddenWebView() throws Exception {
		EeafServerStub.set("2", "7", 200);
		// Unity calls in on its own thread, and the check blocks on the network there.
		Thread unity = new Thread(() -> EeafPluginUnityActivity._EEAF(activity, "0", "u1", ""));
		unity.start();
		unity.join();
		// Runs the WebView work that the Unity thread posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();

		// The hidden WebView path logs the qadtruth URL and reaches its "_webView 5" log without a
		// "webView error".
		assertTrue(logged("EEAF:cpi:https://ssl.pc.eeaf.jp/qadtruth?conversion_time="));
		assertTrue(logged("_webView 5"));
		assertFalse(logged("webView error"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// cp_point holds the server's "7", and brws_flag is set even though no browser opened.
		assertEquals("7", preferences().getString("cp_point", null));
		assertTrue(preferences().getBoolean("brws_flag", false));
	}

	@Test
	public void cpiOtherStatusSendsThePrepareUrlAndSoDoesCpaAfterIt() throws IOException {
		EeafServerStub.set("3", "0", 200);
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");

		assertNull(shadowOf(activity).getNextStartedActivity());
		// The default true proves the key was written as false rather than left missing.
		assertFalse(preferences().getBoolean("brws_flag", true));
		EeafPluginUnityActivity._EEAF(activity, "4", "u1", "1500");
		List<String> prepared = sent("qsp_preparerequest");
		// Both the first-launch call and the later CPA call go to the prepare URL, and no CPA URL
		// is sent.
		assertEquals(2, prepared.size());
		assertTrue(prepared.get(0), prepared.get(0).contains("&cp=0&sales=0&uid=u1&upid="));
		// The sales text "1500" reaches the prepare URL as 1500, while the first-launch call
		// carries sales=0.
		assertTrue(prepared.get(1), prepared.get(1).contains("&cp=4&sales=1500&uid=u1&upid="));
		assertTrue(sent("qsp_cpa_trac").isEmpty());
	}

	@Test
	public void failedCheckSavesNothingAndChecksAgainOnTheNextCall() throws IOException {
		EeafServerStub.set("1", "0", 500);
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");

		// After HTTP 500 no browser starts and no preference is written, so the next call repeats
		// the check.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Collections.emptyMap(), preferences().getAll());

		EeafServerStub.set("1", "0", 200);
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void adInitMakesTheNextUrlCarryAdInit() {
		EeafPluginUnityActivity._EEAF(activity, "4", "u1", "");
		EeafPluginUnityActivity._adInit(activity);
		EeafPluginUnityActivity._EEAF(activity, "4", "u1", "");

		List<String> cpa = sent("qsp_cpa_trac");
		// The CPA URLs in send order carry ad_init 0 before _adInit and 1 after it.
		assertTrue(cpa.get(0), cpa.get(0).contains("&ad_init=0&"));
		assertTrue(cpa.get(1), cpa.get(1).contains("&ad_init=1&"));
	}

	@Test
	public void cpaSendsTheSalesWithTheResultByCpPointAndAdInit() throws IOException {
		EeafServerStub.set("1", "4", 200);
		EeafPluginUnityActivity._adInit(activity);
		// The first-launch call saves cp_point "4" and brws_flag, so the CPA calls below go to the
		// CPA URL.
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");
		EeafPluginUnityActivity._EEAF(activity, "4", "u1", "1500");
		EeafPluginUnityActivity._EEAF(activity, "5", "u1", "abc");

		List<String> cpa = sent("qsp_cpa_trac");
		assertEquals(2, cpa.size());
		// CP "4" matches the saved cp_point and reports result=1; CP "5" reports result=0.
		assertTrue(cpa.get(0), cpa.get(0).contains("&cp=4&result=1&sales=1500&uid=u1&ad_init=1&"));
		// Sales text "abc" is not a number and is sent as 0.
		assertTrue(cpa.get(1), cpa.get(1).contains("&cp=5&result=0&sales=0&uid=u1&ad_init=1&"));
	}

	@Test
	public void dauIsSentOnceADay() {
		EeafPluginUnityActivity._DAU(activity);
		EeafPluginUnityActivity._DAU(activity);

		// The second call sends nothing, and the prefix fixes the order of the common parameters.
		assertEquals(1, sent("qsp_dau_trac?ver=7.0&csid=1234&im=&upid=&carrier=&os_type=android&model=").size());
	}

	@Test
	public void withdrawalSendsTheWithdrawalUrl() {
		EeafPluginUnityActivity._Withdrawal(activity);

		assertEquals(1, sent("qsp_withdrawal?ver=7.0&csid=1234&im=").size());
	}

	@Test
	public void encryptionImeiIsTheSha1OfTheDeviceIdAndEmptyWithoutOne() {
		// Without a device ID the result is an empty string.
		assertEquals("", EeafPluginUnityActivity._getEncryptionImei(activity));

		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		String sha1 = "31f455635a12252f8cedb39cd7533fc58a064bff";
		assertEquals(sha1, EeafPluginUnityActivity._getEncryptionImei(activity));
		EeafPluginUnityActivity._Withdrawal(activity);
		// The withdrawal URL then carries the same hash as both im and upid.
		assertEquals(1, sent("qsp_withdrawal?ver=7.0&csid=1234&im=" + sha1 + "&upid=" + sha1).size());
	}

	@Test
	public void eeafRequestCheckPointsResetAndBrowserFlag() {
		// EeafRequest is called directly here for methods that Unity does not call.
		EeafRequest request = new EeafRequest();
		request.sendFlgCheckRequest(activity);
		Map<Integer, Boolean> points = request.enumCheckPoint(activity);
		// After one flag check, enumCheckPoint returns nine entries, with point 6 true and point 1
		// false.
		assertEquals(9, points.size());
		assertTrue(points.get(6));
		assertFalse(points.get(1));
		// updateAllCheckPoint sets point 1, and the next enumCheckPoint reads it back.
		request.updateAllCheckPoint(activity, Collections.singletonMap(1, true));
		assertTrue(request.enumCheckPoint(activity).get(1));

		// resetSendStatus lets the first-launch check run again.
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");
		request.resetSendStatus(activity);
		EeafPluginUnityActivity._EEAF(activity, "0", "u1", "");
		// The second call sends a new flag check although the first had ended the first-launch
		// phase.
		assertEquals(2, sent("qsp_flgcheck").size());

		// With the browser flag off, CPA goes through the prepare URL.
		request.updateisbrwsFlag(activity);
		EeafPluginUnityActivity._EEAF(activity, "4", "u1", "");
		// The CPA call then goes to qsp_preparerequest, as after a status "3" first launch.
		assertEquals(1, sent("qsp_preparerequest").size());
	}
}
