package jp.co.belvotor.eeafsdk.url;

import android.content.Context;
import android.util.Log;

import jp.co.belvotor.eeafsdk.EeafRequestUtil;

/**
 * Uses the same parameters and result rule as EeafUrlAdTruthCpi but targets the qsp_cpi_trac path.
 * setFlag and setAdInit must be called before builder().
 */
public class EeafUrlCpi extends EeafUrlAbstract {
	
	protected String cp;
	protected String uid;
	protected String flag;
	private String ad_init;
	
	/**
	 * CPIコンバージョンURL生成コンストラクタ
	 * @param context コンテキスト
	 */
	public EeafUrlCpi(Context context) {
		super(context);
	}
	
	/* (非 Javadoc)
	 * @see jp.co.belvotor.eeafsdk.url.EeafUrlAbstract#getPath()
	 */
	@Override
	public String getPath() {
		String fmat = "https://ssl.pc.eeaf.jp/qsp_cpi_trac?conversion_time=%s";
		// Seconds since the epoch, truncated from milliseconds.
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
				Log.d("TestApp", "EEAF-CPI-brwsON+result");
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
	 * @return チェインメソッド EeafUrlCpi
	 */
	public EeafUrlCpi setCp(String cp) {
		this.cp = cp;
		return this;
	}

	/**
	 * ブラウザON/OFFフラグを设置
	 * @param flag ブラウザON/OFFフラグ
	 * @return チェインメソッド EeafUrlCpi
	 */
	public EeafUrlCpi setFlag(String flag) {
		this.flag = flag;
		return this;
	}
	
	/**
	 * EEA獲得のUDIDを設定
	 * @param uid EEA獲得のUDID
	 * @return チェインメソッド EeafUrlCpi
	 */
	public EeafUrlCpi setUid(String uid) {
		this.uid = uid;
		return this;
	}
	
	/**
	 * インプレッション済みフラグを設定
	 * @param ad_init インプレッション済みフラグ(1:済み, 0:未)
	 * @return チェインメソッド EeafUrlCpi
	 */
	public EeafUrlCpi setAdInit(Boolean ad_init) {
		this.ad_init = (ad_init ? "1" : "0");
		return this;
	}

}
