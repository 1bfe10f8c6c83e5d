package jp.co.belvotor.eeafsdk.url;

import android.content.Context;

/**
 * Builds the withdrawal URL. It carries only the common and tracking parameters.
 */
public class EeafUrlWithdrawal extends EeafUrlAbstract {

	/**
	 * 退会URL生成コンストラクタ
	 * @param context コンテキスト
	 */
	public EeafUrlWithdrawal(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "https://ssl.pc.eeaf.jp/qsp_withdrawal";
	}

	@Override
	public String addQueryString(String furl) {
		return furl;
	}
}
