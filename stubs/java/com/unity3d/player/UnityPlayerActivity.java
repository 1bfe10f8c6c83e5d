// Stand-in for the Unity engine's UnityPlayerActivity (Unity can't run here): the activity that
// Unity runs in, known to the plug-ins as UnityPlayer.currentActivity while it is alive.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (UnityPlayer.currentActivity == this) {
			UnityPlayer.currentActivity = null;
		}
		super.onDestroy();
	}
}
