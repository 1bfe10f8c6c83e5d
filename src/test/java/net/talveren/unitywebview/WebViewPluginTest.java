/*
 * Checks WebViewPlugin with Robolectric's WebView, calling CustomWebViewClient's callbacks
 * directly and reading the messages that reach Unity from the "Unity" log tag. setUp creates a
 * UnityPlayerNativeActivity, which becomes UnityPlayer.currentActivity, before Init, so the
 * WebView lands in that activity's content view. The client is captured before LoadURL. tap gives
 * the WebView an anchor hit-test result, so the client treats the load as a link the user tapped.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView plug-in as Unity starts it; Robolectric's WebView plays the engine's part.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

	private Activity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void setUp() {
		// Activity.runOnUiThread runs its block at once on the UI thread, so the WebView exists as
		// soon as Init returns.
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create().get();
		WebViewPlugin plugin = new WebViewPlugin();
		plugin.Init("WebViewObject");
		// Init added the WebView through addContentView, so it is read as the first child of
		// android.R.id.content.
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		client = shadowOf(webView).getWebViewClient();
		plugin.LoadURL("https://example.com/");
	}

	private List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private boolean tap(String url) {
		// SRC_ANCHOR_TYPE marks the load as a tap on a link, as opposed to a redirect.
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
		return client.shouldOverrideUrlLoading(webView, url);
	}

	@Test
	public void pageEventsAndErrorsReachUnity() {
		assertTrue(client instanceof CustomWebViewClient);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());

		client.onPageStarted(webView, "https://example.com/", null);
		client.onPageFinished(webView, "https://example.com/");
		shadowOf(webView).setCanGoBack(true);
		// CallOnFinish reports whether the WebView can go back: FALSE before setCanGoBack(true),
		// TRUE after it.
		client.onPageFinished(webView, "https://example.com/next");
		// CallOnFail joins the error code, failing URL and description with "|".
		client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/gone");

		assertEquals(List.of("WebViewObject.CallOnPageStarted(https://example.com/)",
				"WebViewObject.CallOnFinish(FALSE)",
				"WebViewObject.CallOnFinish(TRUE)",
				"WebViewObject.CallOnFail(-2|https://example.com/gone|net::ERR_NAME_NOT_RESOLVED)"), unityMessages());
	}

	@Test
	public void tappedLinksOpenInTheWebViewOrTheBrowserByTheirMarkers() {
		// _open_webview=1 keeps the link in the WebView even when _open_browser=1 is present;
		// returning false lets the WebView load it.
		assertFalse(tap("https://example.com/in?_open_webview=1&_open_browser=1"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With only _open_browser=1, the client returns true and starts a VIEW intent for the full
		// URL.
		assertTrue(tap("https://example.com/out?_open_browser=1"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/out?_open_browser=1", browser.getDataString());

		// A link with neither marker also opens in the browser.
		assertTrue(tap("https://example.com/plain"));
		assertEquals("https://example.com/plain", shadowOf(activity).getNextStartedActivity().getDataString());

		// A load that no tap started stays in the WebView and tells Unity nothing.
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(0, null));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/redirect"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Each tap sends CallOnLinkClicked with its URL, whether the link opens inside or outside
		// the WebView.
		assertEquals(List.of("WebViewObject.CallOnLinkClicked(https://example.com/in?_open_webview=1&_open_browser=1)",
				"WebViewObject.CallOnLinkClicked(https://example.com/out?_open_browser=1)",
				"WebViewObject.CallOnLinkClicked(https://example.com/plain)"), unityMessages());
	}

	@Test
	public void aLinkThatNothingCanOpenIsDropped() {
		shadowOf(activity.getApplication()).checkActivities(true);
		// With checkActivities on, starting an intent that nothing resolves throws, yet the tap
		// still returns true.
		assertTrue(tap("unknown-scheme://x?_open_browser=1"));
		UnityPlayer.currentActivity = null;
		// With no current activity, a tap still returns true without throwing.
		assertTrue(tap("https://example.com/plain"));
	}
}
