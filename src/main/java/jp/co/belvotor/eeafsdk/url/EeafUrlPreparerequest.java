package jp.co.belvotor.eeafsdk.url;

import android.content.Context;

import jp.co.belvotor.eeafsdk.EeafRequestUtil;

/**
 * Builds the prepare URL, which stores a conversion on the server instead of sending it through
 * the browser. Sales keeps its default of 0 if it is never set.
 */
public class EeafUrlPreparerequest extends EeafUrlAbstract {

	protected String cp;
	protected String uid;
	protected int sales;

	/**
	 * 送信情報保存URL生成コンストラクタ
	 * @param context コンテキスト
	 */
	public EeafUrlPreparerequest(Context context) {
		super(context);
		this.sales = 0;
	}

	@Override
	public String getPath() {
		return "https://ssl.pc.eeaf.jp/qsp_preparerequest";
	}

	@Override
	public String addQueryString(String furl) {
		furl = EeafRequestUtil.addQueryString(furl, "cp", this.cp);
		furl = EeafRequestUtil.addQueryString(furl, "sales", Integer.toString(this.sales));
		furl = EeafRequestUtil.addQueryString(furl, "uid", this.uid);
		return furl;
	}

	/**
	 * 案件記号を設定
	 * @param cp 案件記号
	 * @return チェインメソッド EeafUrlPreparerequest
	 */
	public EeafUrlPreparerequest setCp(String cp) {
		this.cp = cp;
		return this;
	}

	/**
	 * EEA獲得のUDIDを設定
	 * @param uid EEA獲得のUDID
	 * @return チェインメソッド EeafUrlPreparerequest
	 */
	public EeafUrlPreparerequest setUid(String uid) {
		this.uid = uid;
		return this;
	}

	/**
	 * 売上ポイント設定
	 * @param sales 売上ポイント
	 * @return チェインメソッド EeafUrlPreparerequest
	 */
	public EeafUrlPreparerequest setSales(int sales) {
		this.sales = sales;
		return this;
	}
}
