package jp.co.belvotor.eeafsdk.url;

import android.content.Context;
import android.util.Log;

import jp.co.belvotor.eeafsdk.EeafRequestUtil;

/**
 * Builds the conversion URL for the qadtruth path. setFlag and setAdInit must be called before
 * builder(), because addQueryString calls equals on flag and ad_init.
 */
public class EeafUrlAdTruthCpi extends EeafUrlAbstract {
	
	protected String cp;
	protected String uid;
	protected String flag;
	private String ad_init;
	
	/**
	 * CPIコンバージョンURL生成コンストラクタ
	 * @param context コンテキスト
	 */
	public EeafUrlAdTruthCpi(Context context) {
		super(context);
	}
	
	/* (非 Javadoc)
	 * @see jp.co.belvotor.eeafsdk.url.EeafUrlAbstract#getPath()
	 */
	@Override
	public String getPath() {
		String fmat = "https://ssl.pc.eeaf.jp/qadtruth?conversion_time=%s";
		// conversion_time is in whole seconds: milliseconds divided by 1000 and truncated, so
		// 1700000000123 ms gives 1700000000.
		String currentUnixTime = String.valueOf(System.currentTimeMillis() / 1000L);
		return String.format(fmat, currentUnixTime);
	}

	/* (非 Javadoc)
	 * @see jp.co.belvotor.eeafsdk.url.EeafUrlAbstract#addQueryString(java.lang.String)
	 */
	@Override
	public String addQueryString(String furl) {

		
		furl = EeafRequestUtil.addQueryString(furl, "app_uri", EeafRequestUtil.getEncodedAppUri(this.context));
		furl = EeafRequestUtil.addQueryString(furl, "cp", this.cp);

		{
			// resultパラメータを追加
			if (this.flag.equals("0") && this.ad_init.equals("1")) {
				Log.d("TestApp", "EEAF-CPI-brwsON+result");
				furl = EeafRequestUtil.addQueryString(furl, "result", "1");
			} else {
				Log.d("TestApp", "EEAF-CPI-brwsOFF+result");
				furl = EeafRequestUtil.addQueryString(furl, "result", "0");
			}
		}

		furl = EeafRequestUtil.addQueryString(furl, "uid", this.uid);
		furl = EeafRequestUtil.addQueryString(furl, "ad_init", ad_init);

		return furl;
	}

	/**
	 * 案件記号を設定
	 * @param cp 案件記号
	 * @return チェインメソッド EeafUrlAdTruthCpi
	 */
	public EeafUrlAdTruthCpi setCp(String cp) {
		this.cp = cp;
		return this;
	}

	/**
	 * ブラウザON/OFFフラグを设置
	 * @param flag ブラウザON/OFFフラグ
	 * @return チェインメソッド EeafUrlAdTruthCpi
	 */
	public EeafUrlAdTruthCpi setFlag(String flag) {
		this.flag = flag;
		return this;
	}
	
	/**
	 * EEA獲得のUDIDを設定
	 * @param uid EEA獲得のUDID
	 * @return チェインメソッド EeafUrlAdTruthCpi
	 */
	public EeafUrlAdTruthCpi setUid(String uid) {
		this.uid = uid;
		return this;
	}
	
	/**
	 * インプレッション済みフラグを設定
	 * @param ad_init インプレッション済みフラグ(1:済み, 0:未)
	 * @return チェインメソッド EeafUrlAdTruthCpi
	 */
	public EeafUrlAdTruthCpi setAdInit(Boolean ad_init) {
		// A null argument is unboxed here and throws NullPointerException.
		this.ad_init = (ad_init ? "1" : "0");
		return this;
	}
}
