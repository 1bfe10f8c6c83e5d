package jp.co.belvotor.eeafsdk;

import android.app.Activity;

/**
 * The SDK's entry points. Each one hands the activity on to EeafRequest.
 */
public class EeafSdkMain {

	private Activity activity;

	/**
	 * EeafSdkMainコンストラクタ
	 * @param activity アクティビティ
	 */
	public EeafSdkMain(Activity activity) {
		this.activity = activity;
	}

	/*
	 * アドオープンの初期化
	 */
	public static void adInit(Activity activity) {
		new EeafRequest().updateAdInit(activity);
	}

	/*
	 * 成果送信（売上なし）
	 */
	public static void sendConversion(Activity activity, String cp, String uid) {
		sendConversion(activity, cp, uid, 0);
	}

	/*
	 * 成果送信
	 */
	public static void sendConversion(Activity activity, String cp, String uid, int sales) {
		new EeafRequest().sendJoinRequest(activity, cp, uid, sales);
	}

	/*
	 * DAU送信
	 */
	public static void sendActiveUser(Activity activity) {
		new EeafRequest().sendDAURequest(activity);
	}

	/*
	 * 退会送信
	 */
	public static void sendWithdrawal(Activity activity) {
		new EeafRequest().sendResignRequest(activity);
	}

	/*
	 * 暗号化したIMEIを取得
	 */
	public String getImei() {
		return EeafRequestUtil.getUpid(this.activity);
	}
}
