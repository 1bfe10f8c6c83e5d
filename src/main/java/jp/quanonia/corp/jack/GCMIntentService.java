/*
 * Receives GCM callbacks for the sender ID taken from MainActivity.sendID. Registration,
 * unregistration and errors are forwarded to the Unity object named by
 * MainActivity.gameObjectName. An incoming message is turned into a status-bar notification whose
 * tap opens IntentReceiveActivity.
 */
package jp.quanonia.corp.jack;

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

	//GCMのサーバーから飛ばされた通知を受け取るIntentService
	//Unityは受け取らない
	public GCMIntentService() {
		super(MainActivity.sendID);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		// Unity's "OnRegistered" receives the registration ID as its string argument.
		// Unregistration sends the fixed text "Unregistered" instead of the ID.
		UnityPlayer.UnitySendMessage(MainActivity.gameObjectName, "OnRegistered", registrationId);


	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		UnityPlayer.UnitySendMessage(MainActivity.gameObjectName, "OnUnregistered", "Unregistered");


	}

	@Override
	public void onError(Context context, String errorId) {
		UnityPlayer.UnitySendMessage(MainActivity.gameObjectName, "OnError", errorId);


	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// 通知をステータスバーに表示します。
		String ticker = extras.getString("message");
		String title = extras.getString("title");
		String message = extras.getString("message");
		generateNotification(context, ticker , title , message);

	}

	@SuppressLint("NewApi")
	private static void generateNotification(Context context, String ticker , String title , String message) {

		Log.d("GCMIntentService", "*****************");

		// 通知がタップされた時に起動する Intent を作成します。
		Intent notificationIntent = new Intent(context, IntentReceiveActivity.class);
		// Request code 0 and flags 0 mean every notification carries an equivalent PendingIntent
		// to the same activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Resources res = context.getResources();
		// The icon is found by resource name at runtime. getIdentifier returns 0 when no drawable
		// named app_icon exists.
		int idIcon = res.getIdentifier( "app_icon", "drawable", context.getPackageName() );

		//NotificationCompat builder の生成
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		// 表示するテキストの設定
		.setTicker(ticker)
		// 通知のタイトルの設定
		.setContentTitle(title)
		// メッセージの設定
		.setContentText(message)
		// 通知タイミングの設定
		.setWhen(System.currentTimeMillis())
		// 通知タップ時に起動するIntentの設定
		.setContentIntent(contentIntent)
		// 通知アイコンの設定
		.setSmallIcon( idIcon )
		// タップで通知消去
		.setAutoCancel(true)
		;

		//API Level 9以上 のみ
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
			int idLargeIcon = res.getIdentifier( "ic_bigicon", "drawable", context.getPackageName() );
			Bitmap large_icon = BitmapFactory.decodeResource( res, idLargeIcon );
			//通知に大きなアイコンを追加
			builder.setLargeIcon(large_icon);

		}
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			int idBigPicture = res.getIdentifier( "ic_bigpicture", "drawable", context.getPackageName() );
			Bitmap big_picture = BitmapFactory.decodeResource( res, idBigPicture );

			// 通知の作成
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
			bigPictureStyle.bigPicture(big_picture);

			//Title
			bigPictureStyle.setBigContentTitle(title);
			bigPictureStyle.setSummaryText(message);
		}

		//NotificationManager の引数には  getSystemService を使用して取得します。
		NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);


		//値は適当です
		//通知の表示
		manager.notify(1, builder.build());
		Log.d("GCMIntentService", "-------------------");

	}

}
