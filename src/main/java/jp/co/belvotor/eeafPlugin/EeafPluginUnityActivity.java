/*
 * Static entry points that Unity calls with its current Activity. Each one logs and passes the
 * call to EeafSdkMain: setup, sending a conversion of a given type, the daily active call,
 * withdrawal, and reading a device string. The only exception is _test, which just echoes its type
 * argument back with a prefix.
 */
package jp.co.belvotor.eeafPlugin;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import jp.co.belvotor.eeafsdk.EeafSdkMain;

public class EeafPluginUnityActivity extends UnityPlayerActivity{

	public static String _test(Activity activity,String type){

		Log.d("eeafPlugin", "_test called!");
		return "Java Native Static " + type;
	}

	//アドオープンの初期化処理
	public static void _adInit(Activity activity){
		EeafSdkMain.adInit(activity);
	}
	//広告タグからのタップからマスタ有無を確認
	public static void _EEAF(Activity activity,String CPTYPE,String uid,String sales){
		Log.d("eeafPlugin", "_EEAF called!");

		// salesInt stays 0 when sales is empty or not a number. For example, "abc" logs an error
		// and sends 0, while "150" sends 150.
		int salesInt = 0;
		if( !sales.equals("") ){
			try{
				salesInt = Integer.parseInt(sales);
			}catch(NumberFormatException nfe){
				Log.e("eeafPlugin", "Not Number String sales:" + sales);
			}

		}
		Log.d("eeafPlugin", "sales:" + Integer.toString(salesInt));

		// Type "0" uses the overload without sales. Any other type string passes the parsed
		// salesInt, including one that is not numeric.
		if(CPTYPE.equals("0")){
			Log.d("eeafPlugin", "CPI Run");
			EeafSdkMain.sendConversion(activity,CPTYPE,uid);
		}else{
			Log.d("eeafPlugin", "CPA Run");
			EeafSdkMain.sendConversion(activity, CPTYPE , uid ,salesInt);
		}
		Log.d("eeafPlugin", "_EEAF End");
	}


	//DAU対応
	public static void _DAU(Activity activity){
		Log.d("eeafPlugin", "_DAU called!");
		EeafSdkMain.sendActiveUser(activity);
		Log.d("eeafPlugin", "_DAU End");

	}

	// 退会（データ消失）
	public static void _Withdrawal(Activity activity){
		Log.d("eeafPlugin", "_Withdrawal called!");
		EeafSdkMain.sendWithdrawal(activity);
		Log.d("eeafPlugin", "_Withdrawal End");
	}

	// IMEI暗号化取得
	public static String _getEncryptionImei(Activity activity){
		// Each call builds a new EeafSdkMain around the activity and returns whatever its getImei
		// gives.
		EeafSdkMain eeafSdk = new EeafSdkMain(activity);
		Log.d("eeafPlugin", "_getEncryptionImei called!");
		String strImei = eeafSdk.getImei();
		Log.d("eeafPlugin", "_getEncryptionImei End");
		return strImei;
	}

}
