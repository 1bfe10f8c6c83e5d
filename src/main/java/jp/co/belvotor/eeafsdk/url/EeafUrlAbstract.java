/*
 * Builds a tracking URL by passing one growing string through four steps in a fixed order: the
 * subclass's base path from getPath, then common parameters, then the subclass's own parameters
 * from addQueryString, then device parameters. Subclasses supply getPath and addQueryString. The
 * context field is read by the common and device steps, and the no-argument constructor leaves it
 * null.
 */
package jp.co.belvotor.eeafsdk.url;

import android.content.Context;

import jp.co.belvotor.eeafsdk.EeafRequestUtil;

public abstract class EeafUrlAbstract {

	protected Context context;
	
	/**
	 * EeafUrlAbstractコンストラクタ
	 */
	public EeafUrlAbstract() {
		// なにもしない
	}
	
	/**
	 * EeafUrlAbstractコンストラクタ(Context有り)
	 * @param context コンテキスト
	 */
	public EeafUrlAbstract(Context context) {
		this.context = context;
	}
	
	/**
	 * パス追加
	 * @return パス
	 */
	public abstract String getPath();
	
	/**
	 * クエリストリング作成
	 * @param furl 追加元URL
	 * @return クエリストリングの付いたURL
	 */
	public abstract String addQueryString(String furl);
	
	/**
	 * URL生成
	 * @return 生成したURL
	 */
	public String builder() {
		String furl = this.getPath();
		
		furl = this.addCommonQueryString(furl);
		furl = this.addQueryString(furl);
		furl = this.addTracQueryString(furl);
		
		return furl;
	}
	
	/**
	 * クエリストリング作成（共通）
	 * @param furl 出力先文字列オブジェクト
	 * @return クエリストリングの付いたURL
	 */
	protected String addCommonQueryString(String furl) {
		furl = EeafRequestUtil.addQueryString(furl, "ver", "7.0");
		furl = EeafRequestUtil.addQueryString(furl, "csid", EeafRequestUtil.getCsid(this.context));
		// The same getUpid value is sent a second time under the key upid in addTracQueryString.
		furl = EeafRequestUtil.addQueryString(furl, "im", EeafRequestUtil.getUpid(this.context));
		return furl;
	}
	
	/**
	 * クエリストリング作成(トラック共通用)
	 * @param furl 出力先文字列オブジェクト
	 * @return クエリストリングの付いたURL
	 */
	protected String addTracQueryString(String furl) {
		furl = EeafRequestUtil.addQueryString(furl, "upid", EeafRequestUtil.getUpid(this.context));
		furl = EeafRequestUtil.addQueryString(furl, "carrier", EeafRequestUtil.getCarrier(this.context));
		furl = EeafRequestUtil.addQueryString(furl, "os_type", EeafRequestUtil.getOsType(this.context));
		furl = EeafRequestUtil.addQueryString(furl, "model", EeafRequestUtil.getUrlEncodedModel());
		
		return furl;
	}
}
