/*
 * Restarts the Unity player when opened from a notification. onCreate keeps a weak reference to
 * this activity, and 10 ms later moveActivityHandler finishes UnityPlayer.currentActivity.
 * startActivityHandler then checks every 100 ms and starts UnityPlayerNativeActivity only once
 * currentActivity is null.
 */
package jp.co.ixledor.momocolle;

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
	 * does nothing once the referent is gone.
	 */
	private static WeakReference<Activity> thisActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentReceiveActivity.thisActivity = new WeakReference<Activity>(this);
		IntentReceiveActivity.moveActivityHandler.sendEmptyMessageDelayed(0,10);
	}

	/**
	 * The body is empty, so back presses are ignored while the restart runs.
	 */
	@Override
	public void onBackPressed() {

	}

	private static Handler moveActivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( IntentReceiveActivity.thisActivity.get() != null ) {
				if ( UnityPlayer.currentActivity != null ) {
					UnityPlayer.currentActivity.finish();
				}

				IntentReceiveActivity.startActivityHandler.sendEmptyMessageDelayed(0, 10);
			}
		}
	};

	private static Handler startActivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( IntentReceiveActivity.thisActivity.get() != null ) {
				if ( UnityPlayer.currentActivity != null ) {
					IntentReceiveActivity.startActivityHandler.sendEmptyMessageDelayed(0, 100);
				} else {
					Intent i = new Intent(IntentReceiveActivity.thisActivity.get().getApplication(), UnityPlayerNativeActivity.class);
					IntentReceiveActivity.thisActivity.get().startActivity(i);
				}
			}
		}
	};
}
