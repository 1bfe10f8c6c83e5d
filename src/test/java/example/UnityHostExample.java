/*
 * Plays the Unity side under Robolectric and prints each result instead of asserting it. It calls
 * the EEAF entry points, then runs both games' GCM services, then the WebView plug-in.
 * EeafServerStub.start launches a separate process before any call, and the finally block destroys
 * it whatever fails. runGame takes one game through GCM registration, a message, and the user
 * opening the resulting notification, through to Unity's activity starting again.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import eeafstub.EeafServerStub;
import jp.co.belvotor.eeafPlugin.EeafPluginUnityActivity;
import net.talveren.unitywebview.WebViewPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part for the three plug-ins, with Robolectric as Android and the EEAF server's
 * stand-in, and prints what comes out. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to stdout, so the SDK's and plug-ins' logs appear among
		// the printed lines.
		ShadowLog.stream = System.out;
		Process eeafServer = EeafServerStub.start();
		try {
			System.out.println("== EEAF: Unity calls EeafPluginUnityActivity");
			Activity unity = Robolectric.buildActivity(EeafPluginUnityActivity.class).create().get();
			// The device ID is set after the activity is created, so the calls below hash it into
			// the IMEI values and _getEncryptionImei returns non-empty text.
			shadowOf((TelephonyManager) unity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
			System.out.println("_test returned: " + EeafPluginUnityActivity._test(unity, "from Unity"));
			EeafPluginUnityActivity._adInit(unity);
			// CPTYPE "0" with empty sales runs the first-launch check; the next line reads the
			// browser intent that this call started.
			EeafPluginUnityActivity._EEAF(unity, "0", "user-1", "");
			System.out.println("browser opened: " + shadowOf(unity).getNextStartedActivity().getDataString());
			// A later CP with sales "1500" is sent as a conversion carrying that figure.
			EeafPluginUnityActivity._EEAF(unity, "3", "user-1", "1500");
			EeafPluginUnityActivity._DAU(unity);
			EeafPluginUnityActivity._Withdrawal(unity);
			System.out.println("_getEncryptionImei returned: '" + EeafPluginUnityActivity._getEncryptionImei(unity) + "'");

			// Each game builds its own activity and notification, so the two runs share nothing
			// but the process.
			runGame(jp.co.ixledor.momocolle.GCMIntentService.class, jp.co.ixledor.momocolle.MainActivity.class);
			runGame(jp.quanonia.corp.jack.GCMIntentService.class, jp.quanonia.corp.jack.MainActivity.class);

			System.out.println("== WebView: Unity calls WebViewPlugin");
			WebViewPlugin webViewPlugin = new WebViewPlugin();
			webViewPlugin.Init("WebViewObject");
			webViewPlugin.LoadURL("https://example.com/");
			// UnityPlayer.currentActivity is the Unity activity created last; its content view's
			// first child is read as the WebView that Init added.
			WebView webView = (WebView) ((ViewGroup) UnityPlayer.currentActivity.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("WebView client: " + shadowOf(webView).getWebViewClient().getClass().getName() + ", loaded: " + shadowOf(webView).getLastLoadedUrl());
		} finally {
			// Runs even when a call above throws, so the server process never outlives the run.
			eeafServer.destroy();
		}
	}

	/** GCM delivers a registration and a message to the game, then the user opens the notification. */
	private void runGame(Class<? extends IntentService> service, Class<? extends Activity> gameActivity) throws ClassNotFoundException {
		System.out.println("== GCM: " + service.getName());
		// Created but not resumed; this is the activity that opening the notification later
		// finishes.
		ActivityController<? extends Activity> game = Robolectric.buildActivity(gameActivity).create();
		// Each intent gets a new service instance, and handleIntent runs its handler on this
		// thread, so the notification exists once it returns.
		Robolectric.buildIntentService(service, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", "example-registration-id")).create().handleIntent();
		Robolectric.buildIntentService(service, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "Event").putExtra("message", "The spring event starts now")).create().handleIntent();

		NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// The services post each message under notification ID 1.
		Notification notification = shadowOf(manager).getNotification(1);
		System.out.println("notification 1: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT));

		// Android opens the activity that the notification names; it finishes the game's activity,
		// which Android then destroys, and starts Unity's again.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The component named in the saved intent is created with that intent as its launching
		// intent.
		Activity receiver = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).create().get();
		// Idling 10 ms runs the posted step that finishes the game activity, which the next line
		// prints.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		System.out.println("game activity finishing: " + game.get().isFinishing());
		game.destroy();
		// After the destroy, idling lets the receiver see the game activity gone and start Unity's
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent started = shadowOf(receiver).getNextStartedActivity();
		System.out.println("activity started: " + started);
		// The restarted activity is created from the exact intent the receiver started.
		Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).create();
	}
}
