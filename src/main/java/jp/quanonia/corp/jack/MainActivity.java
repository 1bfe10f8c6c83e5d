package jp.quanonia.corp.jack;

import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * The game's Unity activity. GCMIntentService registers with sendID and reports to the Unity
 * object named gameObjectName.
 */
public class MainActivity extends UnityPlayerNativeActivity {

	// GCMのSender ID
	public static final String sendID = "210987654321";

	// コールバックを受け取るUnityのGameObject名
	public static final String gameObjectName = "GCMReceiver";
}
