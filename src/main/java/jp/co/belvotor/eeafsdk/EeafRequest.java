/*
 * Sends the SDK's tracking requests and keeps all of its state in the private SharedPreferences
 * file "eeafRequestPreference". On a first call with type "0", sendJoinRequest asks the server for
 * a status and flag. Depending on the status, it then opens a URL in a browser, loads it in a
 * hidden WebView, or sends a prepare request. Later calls with other types send either the full
 * request or the prepare request, chosen by the stored brws_flag. sendDAURequest sends at most
 * once per date string, and sendResignRequest sends on every call. requestGet blocks until the
 * HTTP exchange ends.
 */
package jp.co.belvotor.eeafsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.belvotor.eeafsdk.url.EeafUrlAdTruthCpi;
import jp.co.belvotor.eeafsdk.url.EeafUrlCpa;
import jp.co.belvotor.eeafsdk.url.EeafUrlCpi;
import jp.co.belvotor.eeafsdk.url.EeafUrlDau;
import jp.co.belvotor.eeafsdk.url.EeafUrlFlgcheck;
import jp.co.belvotor.eeafsdk.url.EeafUrlPreparerequest;
import jp.co.belvotor.eeafsdk.url.EeafUrlWithdrawal;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EeafRequest {

	/**
	 * Milliseconds, used for both the connect and the read timeout. It applies when the manifest
	 * has no integer "timeout" meta-data or the package lookup fails.
	 */
	static final int DEFAULT_TIMEOUT = 5000;
	/**
	 * Stays 0 until setTimeout runs. Apache HttpClient treats a 0 timeout as no limit.
	 */
	private int timeout = 0;

	/**
	 * Built once by the first getHttpParams call, then reused by every request this instance
	 * makes.
	 */
	private HttpParams httpParam = null;

	//DAU用の日付フォーマット
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Maps the numbers 1 to 9 to preference keys. check_point and updateCheckPoint look keys up
	 * here, so no other number has a key.
	 */
	private Map<Integer,String> pointMap = new HashMap<Integer,String>(){
		{
			put(1,"one_send");
			put(2,"two_send");
			put(3,"three_send");
			put(4,"four_send");
			put(5,"five_send");
			put(6,"six_send");
			put(7,"seven_send");
			put(8,"eight_send");
			put(9,"nine_send");
		}
	};

	/**
	 * Reads the integer meta-data "timeout" from the app manifest. A value of 10000 gives 10000
	 * ms, and a missing key gives 5000.
	 */
	private void setTimeout(Context context) {
		String packageName = context.getPackageName();
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			 // マニフェストに記述された name に対応する value を取得
			Bundle bundle = appInfo.metaData;
			timeout = bundle != null ? bundle.getInt("timeout", DEFAULT_TIMEOUT) : DEFAULT_TIMEOUT;
		} catch (PackageManager.NameNotFoundException e) {
			timeout = DEFAULT_TIMEOUT;
		}
	}

	/**
	 * The parameters are captured at first use, so the timeout that applies is the value of
	 * timeout at that moment. Later setTimeout calls on the same instance do not change the cached
	 * parameters. The DefaultHttpClient here only supplies default parameters; they get a
	 * 4096-byte buffer and HTTP/1.1.
	 */
	private HttpParams getHttpParams() {
		if (httpParam == null) {

			/* タイムアウト設定 */
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpParam = httpClient.getParams();
			HttpConnectionParams.setSocketBufferSize(httpParam, 4096);
			HttpConnectionParams.setConnectionTimeout(httpParam, timeout);
			HttpConnectionParams.setSoTimeout(httpParam, timeout);

			/* HTTPバージョン設定 */
			HttpProtocolParams.setVersion(httpParam, HttpVersion.HTTP_1_1);
		}
		return httpParam;
	}

	/*
	 * 初回起動時の送信リクエスト
	 */
	public void sendJoinRequest(Context context, String CPTYPE, String tag_id, int sales){
		// Runs before any request so the first getHttpParams call picks up the manifest value.
		setTimeout(context);

		/*
		 * 初回起動判定
		 */
		if(!isFirstRequestSent(context)&&CPTYPE.equals("0")){
			Log.d("TestApp","EEAF-FirstRequest");
			String check_url = new EeafUrlFlgcheck(context).builder();
			Log.d("TestApp","EEAF:check:" + check_url);
			// requestGet returns null on any failure. Then the JSONObject constructor or a
			// getString throws, the catch at the end swallows it, and request_send stays false, so
			// the next type "0" call repeats the check.
			String responseData = requestGet(check_url);

			//取得した情報を表示 jsonの解析
			String status;
			String flag;
			try {
				JSONObject mjson = new JSONObject(responseData);
				status = mjson.getString("status");
				flag = mjson.getString("flag");
				Log.d("TestApp","EEAF-status-json:" + responseData);
				Log.d("TestApp","EEAF-status:" + status);
				Log.d("TestApp","EEAF-flag:" + flag);
				/*
				 * ステータスを更新
				 */
				updateFirstRequest(context);

				// For status "1", the flag is stored as cp_point and brws_flag is set true. Later
				// non-"0" calls then send EeafUrlCpa with that point.
				if (status.equals("1")){

					String request_url = new EeafUrlCpi(context).setCp(CPTYPE).setFlag(flag).setUid(tag_id).setAdInit(isAdInit(context)).builder();
					updateFirstRequest(context);
					Log.d("TestApp","EEAF:cpi:" + request_url);
					request(context, Uri.parse(request_url));

					/*
					 * フラグを保存
					 */
					updateCpPoint(context, flag);
					updateisbrwsFlag(context, true);

					/*
					 * 広告タグ対応（ステータス2）
					 * バックグランドで送信する
					 */
				} else if (status.equals("2")) {
					// Same URL fields as status "1", but it is loaded in an off-screen WebView
					// instead of opening a browser.
					String url = new EeafUrlAdTruthCpi(context).setCp(CPTYPE).setFlag(flag).setUid(tag_id).setAdInit(isAdInit(context)).builder();
					updateFirstRequest(context);

					Log.d("TestApp","EEAF:cpi:" + url);
					background(context, Uri.parse(url));
					/*
					 * フラグを保存
					 */
					updateCpPoint(context, flag);
					updateisbrwsFlag(context, true);

					/*
					 * それ以外のステータス
					 */
				} else {

					/*
					 * CPI送信情報保存
					 */
					String request_url = new EeafUrlPreparerequest(context).setCp(CPTYPE).setUid(tag_id).setSales(sales).builder();
					Log.d("TestApp","EEAF:prepare:" + request_url);
					requestGet(request_url);

					updateisbrwsFlag(context, false);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}

			/*
			 * CPA処理
			 */
		} else if (!CPTYPE.equals("0")) {
			Log.d("TestApp","EEAF-CPA"+CPTYPE);
			// The parsed value is discarded. A non-numeric type throws NumberFormatException out
			// of this method before any request is sent.
			Integer.parseInt(CPTYPE);

			// brws_flag reads true when it was never written. So a non-"0" call before any
			// first-run result takes the full path, with cp_point defaulting to "0".
			if ( isbrwsFlag(context)){
				String request_url = new EeafUrlCpa(context).setCp(CPTYPE).setCpPoint(getCpPoint(context)).setUid(tag_id).setSales(sales).setAdInit(isAdInit(context)).builder();

				Log.d("TestApp","EEAF:cpa:" + request_url);
				requestGet(request_url);
			} else {
				String request_url = new EeafUrlPreparerequest(context).setCp(CPTYPE).setUid(tag_id).setSales(sales).builder();
				Log.d("TestApp","CPA+brwsOFF");
				Log.d("TestApp","EEAF:prepare:" + request_url);
				requestGet(request_url);
			}

			/*
			 * 初回起動終了
			 */
		} else {
			Log.d("TestApp","EEAF-LAST:cp=0");
		}
	}

	/*
	 * CPA リスト送信
	 */
	public void sendFlgCheckRequest(Context context){

		//check_point更新処理
		updateCheckPoint(context, 6, true);

		//check_pointリストの取得
		Map<Integer,Boolean>  maps =  enumCheckPoint(context);

		//取得したリストの表示
		Iterator<Map.Entry<Integer, Boolean>> it = maps.entrySet().iterator();
		// updateCheckPoint has just stored true for point 6, so that entry always logs true. This
		// method only logs the nine flags and sends nothing over the network.
		while (it.hasNext()) {
		    Map.Entry<Integer, Boolean> entry = it.next();
		    int key = entry.getKey();
		    Boolean value = entry.getValue();
			Log.d("TestApp","check_point:" + key + ":" + value);
		}
	}


	/*
	 * 脱会リクエスト
	 */
	public void sendResignRequest(Context context){
		// Sends on every call and changes no stored state.
		setTimeout(context);
		Log.d("TestApp","EEAF:EeafUrlWithdrawal");
		String request_url = new EeafUrlWithdrawal(context).builder();
		Log.d("TestApp","EEAF:withdraw:" + request_url);
		requestGet(request_url);
	}


	/*
	 * DAU送信
	 */
	public void sendDAURequest(Context context){
		setTimeout(context);

		Log.d("TestApp","EEAF:EeafUrlDAU");

		//現在時刻(Timeオブジェクト作成)
		Calendar cal = Calendar.getInstance();
		// The date string comes from the device's default calendar and time zone, in the form
		// yyyy-MM-dd.
		String today = format.format(cal.getTime());

		// dailyCheck saves today before the request is made, so a failed send is not retried until
		// the date string changes.
		if(dailyCheck(context,today)){
			String request_url = new EeafUrlDau(context).builder();
			Log.d("TestApp","EEAF:dau:" + request_url);
			requestGet(request_url);
		}
	}

	/*
	 * DAU クライアント検証
	 */
	public boolean dailyCheck(Context context,String today){
		// dau_date defaults to "", so the very first call returns true. A stored value equal to
		// today returns false and leaves the preference unchanged.
		String oldDate = dau_date(context);
		if(!today.equals(oldDate)){
			updateDauDate(context,today);
			return true;
		}else{
			return false;
		}
	}

	/*
	 * date取得
	 */
	public String  dau_date(Context context){
		SharedPreferences pref = getEeafPreference(context);
		return pref.getString("dau_date", "");
	}

	/*
	 * date更新
	 */
	public void updateDauDate(Context context,String dau_date) {
		SharedPreferences pref = getEeafPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("dau_date", dau_date);
		editor.commit();
	}


	/**
	 * Each call creates a new client with the shared cached parameters. The body is returned only
	 * for status 200; any other status makes the handler throw. That exception, like any network
	 * error, is logged and the method returns null. The finally block shuts down the connection
	 * manager, so no connection outlives the call.
	 */
	public String requestGet(final String request_url) {

		HttpGet method = new HttpGet(request_url);
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParams());

		/* ヘッダー設定 */
		method.setHeader("Connection", "Keep-Alive");

		String httpResult = null;
		try {
			try {
				httpResult = httpClient.execute(method, new ResponseHandler<String>() {
					@Override
					public String  handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
						switch (response.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_OK:
				            Log.d("TestApp","200 OK:"+request_url);
							return EntityUtils.toString(response.getEntity());
						default:
							throw new ClientProtocolException(response.getStatusLine().getReasonPhrase());
						}
					}
				});
			} catch (Exception e) {
				// Every exception lands here, including a non-200 status, whatever the message
				// suggests.
				Log.e("eeafSdkDebug", "\"" + android.Manifest.permission.INTERNET + "\"" + " might not be set in AndroidManifest.xml. Or you are offline right now.", e);
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return httpResult;
	}

	/*
	 * リクエスト送信済み判別
	 */
	private boolean isFirstRequestSent(Context context){
		SharedPreferences pref = getEeafPreference(context);
		return pref.getBoolean("request_send", false);
	}

	/*
	 * CPliste送信済み判別
	 */
	private Boolean check_point(Context context,Integer number){
		SharedPreferences pref = getEeafPreference(context);
		String point = pointMap.get(number);
		return pref.getBoolean(point, false);
	}

	//フラグ更新
	private void updateCheckPoint(Context context,Integer check_point_flg,Boolean value) {
		SharedPreferences pref = getEeafPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		String point = pointMap.get(check_point_flg);
		editor.putBoolean(point, value);
		editor.commit();
	}

	/*
	 * check_point一覧取得
	 */
	public Map<Integer,Boolean> enumCheckPoint(Context context){
		// Builds a fresh map of all nine points, each read through check_point, with false for
		// keys never written.
		Map<Integer,Boolean> cpMap = new HashMap<Integer, Boolean>();
		Iterator<Map.Entry<Integer, String>> it = pointMap.entrySet().iterator();
		while (it.hasNext()) {
		    Map.Entry<Integer, String> entry = it.next();
		    int key = entry.getKey();
		    Boolean value = check_point(context, key);
		    cpMap.put(key, value);
		}
		return cpMap;
	}

	//すべてのフラグ更新
	public void updateAllCheckPoint(Context context,Map<Integer,Boolean> cpMap) {
		// Each entry is written through updateCheckPoint, so each one does its own commit.
		Iterator<Map.Entry<Integer, Boolean>> it = cpMap.entrySet().iterator();
		while (it.hasNext()) {
		    Map.Entry<Integer, Boolean> entry = it.next();
		    int key = entry.getKey();
		    Boolean value = entry.getValue();
		    updateCheckPoint(context, key, value);
		}
	}

	/*
	 * 再送信設定
	 */
	public void updateisbrwsFlag(Context context) {
		// Sets brws_flag false, so later non-"0" sendJoinRequest calls send prepare requests
		// instead of EeafUrlCpa.
		updateisbrwsFlag(context,false);
	}

	/*
	 * brwsFlag取得
	 */
	private boolean isbrwsFlag(Context context){
		SharedPreferences pref = getEeafPreference(context);
		return pref.getBoolean("brws_flag", true);
	}

	/*
	 * CPFlag取得
	 */
	private String getCpPoint(Context context){
		SharedPreferences pref = getEeafPreference(context);
		return pref.getString("cp_point", "0");
	}

	/*
	 * リクエスト送信更新メソッド
	 */
	private void updateFirstRequest(Context context) {
		SharedPreferences pref = getEeafPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("request_send", true);
		editor.commit();
	}

	/*
	 * brwsFlag更新メソッド
	 */
	private void updateisbrwsFlag(Context context,Boolean flg) {
		SharedPreferences pref = getEeafPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("brws_flag", flg);
		editor.commit();
	}

	/*
	 * CPIFlg更新
	 */
	private void updateCpPoint(Context context,String flg) {
		SharedPreferences pref = getEeafPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("cp_point", flg);
		editor.commit();
	}

	/*
	 * アドオープと初期化済みかどうかを取得
	 */
	public boolean isAdInit(Context context){
		SharedPreferences pref = getEeafPreference(context);
		return pref.getBoolean("ad_init", false);
	}

	/*
	 * アドオープと初期化済み更新
	 */
	public void updateAdInit(Context context) {
		SharedPreferences pref = getEeafPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("ad_init", true);
		editor.commit();
	}

	/*
	 * ステータス初期化メソッド tag確認用
	 */
	public void resetSendStatus(Context context){

		// Clearing request_send makes the next type "0" call rerun the server check. Clearing
		// dau_date lets the next daily call send. brws_flag and cp_point keep their values.
		SharedPreferences pref = getEeafPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("request_send", false);
		editor.putString("second_chk", "null");
		editor.putBoolean("one_send", false);
		editor.putBoolean("two_send", false);
		editor.putBoolean("three_send", false);
		editor.putString("dau_date", "");
		editor.putBoolean("ad_init", false);
		editor.commit();
	}

	private SharedPreferences getEeafPreference(Context context) {
		// Every read and write in this class goes through this one file.
		return context.getSharedPreferences("eeafRequestPreference", Context.MODE_PRIVATE);
	}

	private void request(Context context, Uri uri) {
		DebugUtil.print("request uri: " + uri.toString());
		// With the default-browser setting on, the stock browser activity is named explicitly.
		// Otherwise, or where that activity is absent, any app that handles ACTION_VIEW opens the URI.
		if (EeafRequestUtil.getUseDefBrowser(context)) {

			Intent intent = new Intent();
			intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
			intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			context.startActivity(intent);
		}
	}

	// WebViewでバックグラウンド送信
    private void background(final Context context, final Uri uri) {
		DebugUtil.print("request uri: " + uri.toString());
		// The check before this blocks on the network, so it runs off the main thread, while a
		// WebView needs a thread with a Looper: the WebView is made on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try{
			        Log.d("TestApp","_webView 1");
					// The WebView is never attached to a layout. Any exception here is only logged,
					// and the caller has already saved the flags.
					WebView webview = new WebView(context);
			        // With a WebViewClient set, links and redirects load inside this WebView
			        // rather than starting another app. Enabling JavaScript lets scripts on the
			        // page run.
			        webview.setWebViewClient(new WebViewClient());
					WebSettings settings = webview.getSettings();
					settings.setJavaScriptEnabled(true);
					webview.loadUrl(uri.toString());
			        Log.d("TestApp","_webView 5");
				} catch (Exception e) {
					Log.e("TestApp", "webView error:" + e.getMessage());
				}
			}
		});
	}
}
