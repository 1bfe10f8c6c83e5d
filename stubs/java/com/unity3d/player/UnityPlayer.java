// Stand-in for the Unity engine's UnityPlayer (Unity can't run here): only the members that the
// plug-ins use. A message to Unity is written to the log, so a run shows what Unity would get.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	/** The running Unity activity, set and cleared by UnityPlayerActivity. */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String argument) {
		Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
	}
}
