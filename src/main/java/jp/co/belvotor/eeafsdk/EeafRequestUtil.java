/*
 * Reads the app's settings from the manifest meta-data and device values from the telephony
 * service, and turns them into query parameters for the request URLs. addQueryString builds a URL
 * one parameter at a time. The getters return ready-to-append values: meta-data text is
 * URL-encoded, and the device ID comes back as SHA-1 hex. Every getter reads the meta-data or
 * system service again on each call.
 */
package jp.co.belvotor.eeafsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Values and helpers for building the request URLs. The app's settings come from the manifest
 * meta-data.
 */
public class EeafRequestUtil {

	/**
	 * クエリストリング追加
	 * The first parameter follows "?", the rest "&". The value is added as it is given.
	 */
	public static String addQueryString(String url, String key, String value) {
		String separator = (url.indexOf('?') == -1) ? "?" : "&";
		return url + separator + key + "=" + value;
	}

	/*
	 * アプリID(meta-data "csid")
	 */
	public static String getCsid(Context context) {
		Object csid = getMetaData(context).get("csid");
		// A missing key gives an empty string, and a numeric value is turned into text by
		// toString.
		return csid == null ? "" : csid.toString();
	}

	/*
	 * IMEIのSHA-1(16進数)。端末が返さない場合は空文字
	 */
	public static String getUpid(Context context) {
		String imei = getTelephonyManager(context).getDeviceId();
		// Without a device ID the method returns before hashing, so the digest never sees null.
		if (imei == null) {
			return "";
		}
		try {
			StringBuilder hex = new StringBuilder();
			// Each of the 20 digest bytes becomes two lower-case hex digits, giving 40 characters;
			// %02x pads 0x0a to "0a" and prints a negative byte such as -1 as "ff".
			for (byte b : MessageDigest.getInstance("SHA-1").digest(imei.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 and UTF-8 must exist on every Java platform, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/*
	 * キャリア(MCC+MNC)
	 */
	public static String getCarrier(Context context) {
		return getTelephonyManager(context).getNetworkOperator();
	}

	/**
	 * The context is unused; the value is fixed.
	 */
	public static String getOsType(Context context) {
		return "android";
	}

	public static String getUrlEncodedModel() {
		return urlEncode(Build.MODEL);
	}

	/*
	 * アプリのURI(meta-data "app_uri")
	 */
	public static String getEncodedAppUri(Context context) {
		Object appUri = getMetaData(context).get("app_uri");
		return urlEncode(appUri == null ? "" : appUri.toString());
	}

	/*
	 * 標準ブラウザを使うか(meta-data "use_def_browser")
	 */
	public static boolean getUseDefBrowser(Context context) {
		// False when the key is absent or holds a non-boolean value.
		return getMetaData(context).getBoolean("use_def_browser", false);
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static Bundle getMetaData(Context context) {
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares none, so callers always get a Bundle and
			// need no null checks.
			return bundle != null ? bundle : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	private static String urlEncode(String value) {
		try {
			// Form encoding: a space becomes "+", and ':' and '/' become %3A and %2F.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
