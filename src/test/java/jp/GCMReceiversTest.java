/*
 * Runs the same three tests once per game through ParameterizedRobolectricTestRunner; each row
 * gives the GCM service, the Unity activity and the activity a notification opens. deliver hands
 * one intent to a new service instance, as GCM would, and postMessage sends a RECEIVE intent and
 * returns the one posted notification. The tests read what reaches Unity from the "Unity" log tag,
 * check what a notification holds, and follow how opening it restarts Unity.
 */
package jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jp.co.belvotor.eeafPlugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The GCM receivers of both games, each handed intents as GCM would deliver them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GCMReceiversTest {

	/**
	 * name = "{0}" labels each run by the first column, "momocolle" or "jack".
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> games() {
		return Arrays.asList(new Object[][] {
				{ "momocolle", jp.co.ixledor.momocolle.GCMIntentService.class, jp.co.ixledor.momocolle.MainActivity.class, jp.co.ixledor.momocolle.IntentReceiveActivity.class },
				{ "jack", jp.quanonia.corp.jack.GCMIntentService.class, jp.quanonia.corp.jack.MainActivity.class, jp.quanonia.corp.jack.IntentReceiveActivity.class } });
	}

	private final Class<? extends IntentService> service;
	private final Class<? extends Activity> mainActivity;
	private final Class<? extends Activity> receiveActivity;

	/**
	 * The game name is only used by the runner for the test name, so it is not stored.
	 */
	public GCMReceiversTest(String game, Class<? extends IntentService> service, Class<? extends Activity> mainActivity, Class<? extends Activity> receiveActivity) {
		this.service = service;
		this.mainActivity = mainActivity;
		this.receiveActivity = receiveActivity;
	}

	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private void deliver(Intent intent) {
		// Each call builds a new service and runs its handler at once, so its effects are visible
		// as soon as deliver returns.
		Robolectric.buildIntentService(service, intent).create().handleIntent();
	}

	private Notification postMessage(String title, String message) {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("message", message));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must exist after every message, so a second message replaces ID
		// 1 rather than adding another.
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getNotification(1);
	}

	@Test
	public void registrationResultsGoToUnity() {
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-42"));
		deliver(new Intent(REGISTRATION).putExtra("unregistered", "com.example"));
		deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));

		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		// Three REGISTRATION intents give exactly three Unity messages, in delivery order:
		// registration_id, unregistered and error each map to their own callback on GCMReceiver.
		assertEquals(3, unity.size());
		assertEquals("GCMReceiver.OnRegistered(reg-42)", unity.get(0).msg);
		// The value of the unregistered extra is not passed on; the callback always gets the fixed
		// word Unregistered.
		assertEquals("GCMReceiver.OnUnregistered(Unregistered)", unity.get(1).msg);
		assertEquals("GCMReceiver.OnError(SERVICE_NOT_AVAILABLE)", unity.get(2).msg);
	}

	@Test
	public void aMessageBecomesNotificationOneAndTheNextReplacesIt() {
		postMessage("Event", "It starts now");
		// The first message exists only to be replaced; every assert reads the second.
		Notification notification = postMessage("Gift", "A present waits");

		assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A present waits", notification.extras.getString(Notification.EXTRA_TEXT));
		// The ticker repeats the message text, not the title.
		assertEquals("A present waits", notification.tickerText);
		assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
		// Opening the notification must start the game's receive activity, not its Unity activity.
		assertEquals(receiveActivity.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void openingTheNotificationRestartsUnityOnceItIsGone() {
		Intent open = shadowOf(postMessage("Event", "It starts now").contentIntent).getSavedIntent();
		ActivityController<? extends Activity> unity = Robolectric.buildActivity(mainActivity).create();
		// Creating the Unity activity must make it UnityPlayer.currentActivity.
		assertEquals(unity.get(), UnityPlayer.currentActivity);

		Activity receiver = Robolectric.buildActivity(receiveActivity, open).create().get();
		// The receiver ignores Back and keeps running until Unity's activity is gone.
		receiver.onBackPressed();
		assertFalse(receiver.isFinishing());
		// Within 10 ms the receiver has asked Unity's activity to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(unity.get().isFinishing());
		// A further 300 ms while Unity's activity is finishing but not destroyed starts nothing,
		// so the restart waits on destruction rather than on a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(shadowOf(receiver).getNextStartedActivity());

		unity.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Once Unity's activity is destroyed, the receiver starts the base
		// UnityPlayerNativeActivity within 100 ms, not the game's MainActivity subclass.
		assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
	}
}
