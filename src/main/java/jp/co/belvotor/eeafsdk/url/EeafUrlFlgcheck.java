package jp.co.belvotor.eeafsdk.url;

import android.content.Context;

/**
 * Builds the first-launch flag check URL. It carries only the common and tracking parameters.
 */
public class EeafUrlFlgcheck extends EeafUrlAbstract {

	/**
	 * フラグチェックURL生成コンストラクタ
	 * @param context コンテキスト
	 */
	public EeafUrlFlgcheck(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "https://ssl.pc.eeaf.jp/qsp_flgcheck";
	}

	@Override
	public String addQueryString(String furl) {
		return furl;
	}
}
