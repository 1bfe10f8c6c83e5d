package net.talveren.unitywebview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

/**
 * The class that Unity calls: makes a WebView in Unity's activity with CustomWebViewClient
 * reporting to the game object, and loads URLs in it.
 */
public class WebViewPlugin {
    private WebView mWebView;

    public void Init(final String gameObject) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mWebView = new WebView(activity);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new CustomWebViewClient(gameObject));
                activity.addContentView(mWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void LoadURL(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }
}
