/*
 * Opened from a notification tap, it finishes Unity's current activity and then starts
 * UnityPlayerNativeActivity again. Two static handlers run this with delayed messages. The first
 * finishes the old activity, and the second polls until it is gone before starting the new one.
 */
package jp.quanonia.corp.jack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.ref.WeakReference;

public class IntentReceiveActivity extends Activity {

	/**
	 * The reference is weak so the static handlers do not keep this activity alive. Each handler
	 * step stops once it is cleared.
	 */
	private static WeakReference<Activity> thisActivity;

	private static Handler moveActivityHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (thisActivity.get() != null) {
				if (UnityPlayer.currentActivity != null) {
					UnityPlayer.currentActivity.finish(); // 一度Activityを落とす
				}
				startActivityHandler.sendEmptyMessageDelayed(0, 10);
			}
		}
	};

	private static Handler startActivityHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (thisActivity.get() != null) {
				if (UnityPlayer.currentActivity != null) {
					// Polls every 100 ms until UnityPlayer.currentActivity becomes null. This
					// means the start waits until the finished activity has gone.
					startActivityHandler.sendEmptyMessageDelayed(0, 100);
				} else {
					Intent i = new Intent(
							thisActivity.get().getApplication(),
							UnityPlayerNativeActivity.class);
					thisActivity.get().startActivity(i);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = new WeakReference<Activity>(this);
		// A 10 ms delay runs the finish step from the handler instead of inside onCreate.
		moveActivityHandler.sendEmptyMessageDelayed(0, 10);
	}

	@Override
	public void onBackPressed() {
		// Do nothing...
	}
}
