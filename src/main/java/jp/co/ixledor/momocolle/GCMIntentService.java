/*
 * Receives GCM callbacks and forwards them. Registration, unregistration and error events go to
 * the Unity object named by MainActivity.gameObjectName through UnitySendMessage, and an incoming
 * message becomes a status-bar notification. The notification's ticker and body both come from the
 * "message" extra and its title from "title". Tapping it opens IntentReceiveActivity, which
 * restarts the Unity activity.
 */
package jp.co.ixledor.momocolle;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("deprecation")
	public GCMIntentService() {
		// MainActivity.sendID is handed to the base class as the GCM sender ID.
		super(MainActivity.sendID);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {

		UnityPlayer.UnitySendMessage(MainActivity.gameObjectName, "OnRegistered", registrationId);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		// The registration ID is not passed on here; Unity always receives the fixed text
		// "Unregistered".
		UnityPlayer.UnitySendMessage(MainActivity.gameObjectName, "OnUnregistered", "Unregistered");

	}

	@Override
	public void onError(Context context, String errorId) {

		UnityPlayer.UnitySendMessage(MainActivity.gameObjectName, "OnError", errorId);

	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		// Ticker and body read the same extra, so both show the message text.
		String ticker = bundle.getString("message");
		String title = bundle.getString("title");
		String message = bundle.getString("message");

		generateNotification(context, ticker, title, message);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static void generateNotification(Context context, String ticker,
			String title, String message) {
		Log.d("GCMIntentService", "*****************");

		Intent notificationIntent = new Intent(context,
				IntentReceiveActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// リソースIDを名前から取得する
		Resources res = context.getResources();
		// Icons are looked up by name at run time, and getIdentifier returns 0 when the app
		// package has no drawable with that name.
		int appIconId = res.getIdentifier("app_icon", "drawable",
				context.getPackageName());
		NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(context)
				.setTicker(ticker)//tickerはお知らせ時に出るやつです。
				.setContentTitle(title)//本文のタイトル
				.setContentText(message)//本文のテキスト
				.setWhen(System.currentTimeMillis())//時刻
				.setContentIntent(contentIntent)
				.setSmallIcon(appIconId)
				.setAutoCancel(true);
				
		// The large icon is added only on API level 9 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{

			int bigIconId = res.getIdentifier("ic_bigicon", "drawable",
					context.getPackageName());
			Bitmap bigIcon = BitmapFactory.decodeResource(res, bigIconId);
			nbuilder.setLargeIcon(bigIcon);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{

			int bigPictureId = res.getIdentifier("ic_bigpicture", "drawable",
					context.getPackageName());
			Bitmap bigPicture = BitmapFactory.decodeResource(res, bigPictureId);
			// Passing nbuilder to the style's constructor attaches the style to that builder, so
			// no separate setStyle call is needed. The expanded view shows the picture, with the
			// title as heading and the message as summary.
			NotificationCompat.BigPictureStyle bpstyle = new NotificationCompat.BigPictureStyle(nbuilder);
			bpstyle.bigPicture(bigPicture);
			bpstyle.setBigContentTitle(title);
			bpstyle.setSummaryText(message);
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the notification ID is always 1, each new message replaces the previous
		// notification instead of adding another.
		notificationManager.notify(1, nbuilder.build());

		Log.d("GCMIntentService", "-------------------");
	}

}
