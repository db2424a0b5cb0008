/*
 * Static helpers shared across the SDK: building the ad request URL, warning about missing
 * permissions, checking connectivity, reading or creating the device key, and looking up messages.
 * Messages come from a locale-specific properties asset that is loaded into the shared static
 * messages table on every lookup. getDeviceKey opens the database through openDatabase, generates
 * and stores a key only when none is stored, and releases the database on every exit.
 */
package net.belvevo.belvevoAdnet.log;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import net.belvevo.belvevoAdnet.constants.AdNetConstants;
import net.belvevo.belvevoAdnet.db.DbAccess;
import net.belvevo.belvevoAdnet.sdk.Sha256Hasher;

public final class SdkUtil implements
AdNetConstants{

	@SuppressWarnings("unused")
	private static final String TAG = "BelvevoAdnetSdkUtil";

	/**
	 * Shared by all callers; each lookupMessage loads the asset into it again, adding to or
	 * overwriting earlier entries without clearing them.
	 */
	static private Properties messages = new Properties();

	/**
	 * Build ad request url.
	 * @return ad request url.
	 */
	public static String buildAdUrl(Context context, String mediaIdTemplate) {
		// A non-null mediaIdTemplate is used as given; null falls back to the MEDIA_ID meta-data
		// from the manifest.
		String mediaId=null;
		if ( mediaIdTemplate == null ) {
			mediaId=getMediaId(context);
		} else {
			mediaId=mediaIdTemplate;
		}
		String url = "http://ads.example/sp/xml/" + AdUrlQueryTemplate;
		// Each value is URL-encoded before substitution, so the time zone Asia/Tokyo becomes
		// Asia%2FTokyo and the locale ja_JP stays ja_JP. Encoded values never contain $ or \, so
		// replaceAll inserts them literally.
		url = url.replaceAll("%%MEDIA_ID%%", URLEncoder.encode(mediaId));
		url = url.replaceAll("%%lang%%", URLEncoder.encode(Locale.getDefault().toString()));
		url = url.replaceAll("%%area%%", URLEncoder.encode(TimeZone.getDefault().getID()) );
		return url;
	}

	/**
     * Show warning on the parent container of caller.
     */
    public static void showPermissionWarning(Context context, final ViewGroup parent) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // Anything other than PERMISSION_DENIED counts as granted; lacking either INTERNET or
        // ACCESS_NETWORK_STATE adds the warning.
        boolean hasInternetAccess = pm.checkPermission(Manifest.permission.INTERNET,
                packageName) != PackageManager.PERMISSION_DENIED;
        boolean hasNetworkStateAccess = pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                packageName) != PackageManager.PERMISSION_DENIED;

        if (!hasInternetAccess || !hasNetworkStateAccess) {
            final TextView errorLabel = new TextView(context);
            // The label shows the 1003 message in lookupMessage's bracketed form, for example
            // [1003] followed by the text.
            errorLabel.setText(lookupMessage(context,
                    "1003"));
            errorLabel.setTextColor(Color.RED);
            // callers run on a loader thread: views are added on the main thread only
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    parent.addView(errorLabel);
                }
            });
        }
    }

	/**
	 * メッセージIDに対応する文言を
	 * Propertiesファイルから読み取ります。
	 *
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public static void logMessage( Context context, String tag, String msg ) {
		lookupMessage( context, msg );
	}


	/**
	 * メッセージIDに対応する文言を
	 * Propertiesファイルから読み取り、
	 * 追加情報と連結します。
	 *
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param detail 欲しい追加情報
	 */
	public static void logWithDetail( Context context, String tag, String msg, String detail ) {
		String outStr = lookupMessage(context, msg);
		new StringBuilder(String.valueOf(outStr)).append(":").append(detail);
	}

	/**
	 * エラーコードに基づいてProperiesから
	 * 文言を取得し、例外の内容と連結します。
	 *
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param msgId Properiesのキー
	 * @param t 例外クラス
	 */
	public static void logException(Context context, String tag, String msgId, Throwable t) {
		String s = lookupMessage(context, msgId);
		new StringBuilder(String.valueOf(s)).append(":").append(t.toString()).append(":").append(t.getMessage());
	}

	/**
	 * ネットワークに疎通ができるかは
	 * このメソッドで判断します。
	 *
	 * @param context コンテキスト
	 * @return true は接続あり, false は接続なし
	 */
	public static boolean isNetworkConnected( Context context ){
	    // False both when there is no active network and when one exists but is not connected.
	    boolean ret = false;
	    ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
	    NetworkInfo info = conMgr.getActiveNetworkInfo();
	    if(info != null){
	        ret = info.isConnected();
	    }
	    return ret;
	}

	/**
	 * 事前に保持しているデバイスキーを取得します。
	 * DBから取得をしますが、存在しない場合は以下の様に
	 * 作成します。まずANDROID_ID、取得出来なければ
	 * MACアドレスを取得してこの値からハッシュ値
	 * を生成してDBに値を保持します。
	 *
	 * @param context コンテキスト
	 */
	public static synchronized String getDeviceKey(Context context) {
		// The stored key is read first, and generation runs only when none exists; synchronized on
		// the class so threads cannot interleave this read, generate and store sequence.
		DbAccess dbAccess = SdkUtil.openDatabase(context);
		String deviceKey = dbAccess.getDeviceKey();
		try {
			// DBになければ生成を行う
			if (deviceKey == null) {

				// デバイスキーのソースとなる
				// ANDROID_ID
				String androidid = null;
				androidid = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				// An empty or missing ANDROID_ID, or that one fixed value, falls back to the Wi-Fi
				// MAC address; if that is also empty or missing, null is returned and nothing is
				// stored, so AdDialog leaves did=1 in place.
				if (androidid == null || "".equals(androidid) || "9774d56d682e549c".equals(androidid)) {
					WifiManager wm = (WifiManager) context.getSystemService(
						Context.WIFI_SERVICE);
					androidid = wm.getConnectionInfo().getMacAddress();

					if (androidid == null || "".equals(androidid)) {
						// MACアドレスが取得出来なければあきらめる

						return null;
					}
				}

				// Android ID/MACアドレスからハッシュ値を生成
				Sha256Hasher hasher = new Sha256Hasher();
				// The hash, not the raw ID or MAC address, is what gets stored and returned.
				deviceKey = hasher.hash(androidid);

				// 1度作成したものはdbに保存する。
				ContentValues cv = new ContentValues();
				cv.put("devicekey", deviceKey);
				// The hash serves as both the stored column value and the where-clause argument.
				dbAccess.insertIfAbsent("tbl_devicekey", null,
						cv, "devicekey= ?", new String[] { deviceKey } );
			}
			// The finally block releases the database on this return and on the early null return
			// alike.
			return deviceKey;
		} finally {
			if (dbAccess != null) {
				dbAccess.release();
			}
		}
	}

	/*
	 * 指定したキーの文字列をメッセージリソースから取得します。
	 */
	private static String lookupMessage(Context context, String msgKey) {
		String result = "";
		StringBuilder sb;
		try {
			InputStream in;
			// Only the exact ja_JP default locale reads the Japanese file; every other locale
			// reads the English one.
			if (Locale.getDefault().equals(Locale.JAPAN)) {
				in = context.getResources().getAssets()
						.open("belvevo_adnet_message_jp.properties");

			} else {
				in = context.getResources().getAssets()
						.open("belvevo_adnet_message_en.properties");
			}
			messages.load(in);
			in.close();
			String s = "";
			// A key missing from the file still gives a result: the bracketed key followed by
			// nothing, for example [1003].
			if (messages.getProperty(msgKey) != null) {
				s = messages.getProperty(msgKey);
			}
			sb = new StringBuilder("[" + msgKey + "]" + s);
			result = sb.toString();
		} catch (Exception e) {
			// メッセージリソースが読めなければ空文字を返す
			sb = new StringBuilder("2002:" + e.getMessage());
		}
		return result;
	}

	/**
	 * データベースを開きます。
	 * @param context
	 * @return データベースアクセスクラス
	 */
	public static DbAccess openDatabase(Context context) {
		// initialize runs only when the shared instance reports it is not open; getDeviceKey pairs
		// this call with release in a finally block.
		DbAccess dbAccess = DbAccess.getInstance(context);
		if (!dbAccess.isOpen()) {
			dbAccess.initialize();
		}
		return dbAccess;
	}

     /**
	 * ネットワークの形態を文字列として取得します。
	 * @param context コンテキスト
	 * @return wifiもしくは3gを文字列にしたもの
	 */
	@SuppressWarnings("unused")
	private static String getNetworkTypeName(Context context){
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService
	                (Context.CONNECTIVITY_SERVICE);

	    NetworkInfo info = cm.getActiveNetworkInfo();
	    String netType;
	    if( info.getTypeName().toLowerCase().equals("wifi") ){
	        netType = "wifi";
	    }else if( info.getTypeName().toLowerCase().equals("mobile") ){
	        netType = "3g";
	    }else{
	    	netType = "";
	    }

	    return netType;
	}

	/**
	 * AndroidManifestから媒体視のIDを取得します。
	 * @param context コンテキスト
	 * @return 媒体ID
	 */
	private static String getMediaId(Context context){
		String ret = "";
	    //媒体IDを取得する
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The value is formatted as a zero-padded ten-digit integer, so 1234 becomes
			// 0000001234. Missing meta-data leaves the empty string, and a non-integer value or an
			// absent metaData bundle throws, is caught, and also gives the empty string.
			if( ai.metaData.get("MEDIA_ID") != null ) ret = String.format("%1$010d", ai.metaData.get("MEDIA_ID") );
		}catch(Throwable t) {
			SdkUtil.logException( context, TAG, "1002", t);
		}
		return ret;
	}

	/**
	 * AndroidManifestからアブリケーションのバージョンを取得します。
	 * @param context コンテキスト
	 * @return セットされたバージョンの取得
	 */
	@SuppressWarnings("unused")
	private static String getAppVersion(Context context){
		String ret = "";

		//アプリケーションバージョンを取得する
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if( pi.versionName != null ) ret = pi.versionName.toString();

		}catch(Throwable t) {
			SdkUtil.logException( context, TAG, "1002", t);
		}
		return ret;
	}
}
