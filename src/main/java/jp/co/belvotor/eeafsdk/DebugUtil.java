package jp.co.belvotor.eeafsdk;

import android.util.Log;

/**
 * Debug output of the SDK, under the tag "eeafSdkDebug".
 */
public class DebugUtil {

	public static void print(String msg) {
		Log.d("eeafSdkDebug", msg);
	}
}
