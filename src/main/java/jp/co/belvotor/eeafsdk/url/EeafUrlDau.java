package jp.co.belvotor.eeafsdk.url;

import android.content.Context;

/**
 * Builds the daily active user URL. It carries only the common and tracking parameters.
 */
public class EeafUrlDau extends EeafUrlAbstract {

	/**
	 * DAU URL生成コンストラクタ
	 * @param context コンテキスト
	 */
	public EeafUrlDau(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "https://ssl.pc.eeaf.jp/qsp_dau_trac";
	}

	@Override
	public String addQueryString(String furl) {
		return furl;
	}
}
