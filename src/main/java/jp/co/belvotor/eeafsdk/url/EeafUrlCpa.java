package jp.co.belvotor.eeafsdk.url;

import android.content.Context;

import jp.co.belvotor.eeafsdk.EeafRequestUtil;

/**
 * Builds the CPA conversion URL. setCpPoint and setAdInit must be called before builder(). Sales
 * keeps its default of 0 if it is never set.
 */
public class EeafUrlCpa extends EeafUrlAbstract {
	
	protected String cp;
	protected String cp_point;
	protected String uid;
	protected int sales;
	private String ad_init;
	
	/**
	 * CPAコンバージョンURL生成コンストラクタ
	 * @param context コンテキスト
	 */
	public EeafUrlCpa(Context context) {
		super(context);
		// An unset sales value is sent as "0".
		this.sales = 0;
	}

	/* (非 Javadoc)
	 * @see jp.co.belvotor.eeafsdk.url.EeafUrlAbstract#getPath()
	 */
	@Override
	public String getPath() {
		String fmat = "https://ssl.pc.eeaf.jp/qsp_cpa_trac?conversion_time=%s";
		String currentUnixTime = String.valueOf(System.currentTimeMillis() / 1000L);
		return String.format(fmat, currentUnixTime);
	}

	/* (非 Javadoc)
	 * @see jp.co.belvotor.eeafsdk.url.EeafUrlAbstract#addQueryString(java.lang.String)
	 */
	@Override
	public String addQueryString(String furl) {
		furl = EeafRequestUtil.addQueryString(furl, "cp", this.cp);
		// result is "1" only when the point-earning campaign code equals cp and the impression
		// flag is set. cp_point is the receiver of equals, so it must be non-null, while cp may be
		// null.
		if (this.cp_point.equals(this.cp) && this.ad_init.equals("1")) {
			furl = EeafRequestUtil.addQueryString(furl, "result", "1");
		} else {
			furl = EeafRequestUtil.addQueryString(furl, "result", "0");
		}
		// Sent as a decimal integer: 1500 becomes "1500", and negative values keep their minus
		// sign.
		furl = EeafRequestUtil.addQueryString(furl, "sales", Integer.toString(this.sales));
		furl = EeafRequestUtil.addQueryString(furl, "uid", this.uid);
		furl = EeafRequestUtil.addQueryString(furl, "ad_init", ad_init);
		return furl;
	}

	/**
	 * 案件記号を設定
	 * @param cp 案件記号
	 * @return チェインメソッド EeafUrlCpa
	 */
	public EeafUrlCpa setCp(String cp) {
		this.cp = cp;
		return this;
	}

	/**
	 * ポイントする向きを获得する案件記号を设定
	 * @param cp_point ポイントする向きを获得する案件記号
	 * @return チェインメソッド EeafUrlCpa
	 */
	public EeafUrlCpa setCpPoint(String cp_point) {
		this.cp_point = cp_point;
		return this;
	}
	
	/**
	 * EEA獲得のUDIDを設定
	 * @param uid EEA獲得のUDID
	 * @return チェインメソッド EeafUrlCpa
	 */
	public EeafUrlCpa setUid(String uid) {
		this.uid = uid;
		return this;
	}
	
	/**
	 * 売上ポイント設定
	 * @param sales 売上ポイント
	 * @return チェインメソッド EeafUrlCpa
	 */
	public EeafUrlCpa setSales(int sales) {
		this.sales = sales;
		return this;
	}

	/**
	 * インプレッション済みフラグを設定
	 * @param ad_init インプレッション済みフラグ(1:済み, 0:未)
	 * @return チェインメソッド EeafUrlCpa
	 */
	public EeafUrlCpa setAdInit(Boolean ad_init) {
		this.ad_init = (ad_init ? "1" : "0");
		return this;
	}
}
