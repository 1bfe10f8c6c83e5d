/*
 * Reports WebView page events to a Unity game object through UnitySendMessage and decides where
 * tapped links open. Page start, page finish (with whether back navigation is possible) and load
 * errors are each sent under their own CallOn message name. For a tap, shouldOverrideUrlLoading
 * sends CallOnLinkClicked, then either leaves the load to the WebView or hands the URL to an
 * outside app through openBrowser.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public final class CustomWebViewClient extends WebViewClient {
    private String mGameObject;
    /**
     * Defaults to true: a tapped link with neither marker opens outside the WebView unless the
     * two-argument constructor sets this to false.
     */
    private boolean mOpenBrowserOnPageLoading = true;

    public CustomWebViewClient(String gameObject) {
        mGameObject = gameObject;
    }

    public CustomWebViewClient(String gameObject, boolean openBrowserOnPageLoading) {
        mGameObject = gameObject;
        mOpenBrowserOnPageLoading = openBrowserOnPageLoading;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        String canGoBack = "FALSE";
        if (webView.canGoBack()) {
            canGoBack = "TRUE";
        }
        UnityPlayer.UnitySendMessage(mGameObject, "CallOnFinish", canGoBack);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

		// The fields are joined with '|'; for example, code -2 with URL u and description d gives
		// "-2|u|d".
		String msg = errorCode + "|" + failingUrl + "|" + description;
                
        UnityPlayer.UnitySendMessage(mGameObject, "CallOnFail", msg);              
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    	boolean ret=false;
		WebView.HitTestResult result = webView.getHitTestResult();
		// A known hit-test type is treated as a user tap. Loads without one are left to the
		// default WebView handling.
		if (null != result && result.getType() > WebView.HitTestResult.UNKNOWN_TYPE) {    		
			UnityPlayer.UnitySendMessage(mGameObject, "CallOnLinkClicked", url);
			// Markers are matched anywhere in the URL. When both appear, _open_webview=1 is
			// checked first, so the load stays in the WebView.
			if (-1 != url.indexOf("_open_webview=1")) {
        		ret = super.shouldOverrideUrlLoading(webView, url);
			} else if (-1 != url.indexOf("_open_browser=1")) {
				openBrowser(webView, url);        
				// Returning true tells the WebView the URL has been handled, so the WebView does
				// not load it itself.
				ret = true;
			} else if (mOpenBrowserOnPageLoading) {
				openBrowser(webView, url);        				
				ret = true;
			} else {
				ret = super.shouldOverrideUrlLoading(webView, url);
			}
		} else {
			ret = super.shouldOverrideUrlLoading(webView, url);
		}		
		return ret;
    }
    
    /**
     * Stops the current load, then hands the URL to the system with ACTION_VIEW from Unity's
     * current activity. Without that activity, or an app that opens the URL, the tap is dropped.
     */
    void openBrowser(WebView webView, String url) {
            webView.stopLoading();
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	    final Activity activity = UnityPlayer.currentActivity;        
            if (null != activity) {
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	UnityPlayer.UnitySendMessage(mGameObject, "CallOnPageStarted", url);
    }
}
