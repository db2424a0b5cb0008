/*
 * Singleton that fetches ad settings and sends a one-time conversion. setConversion(Context)
 * starts a WebExecuteThread only while the stored status is 0 and no thread is held. That thread
 * calls init to parse the settings, then the three-argument setConversion, which checks the
 * conversion URLs over HTTP or opens the deeplink and marks status 1 on success.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import net.belvevo.belvevoAdnet.constants.AdNetConstants;
import net.belvevo.belvevoAdnet.db.DbAccess;
import net.belvevo.belvevoAdnet.http.HttpAccess;
import net.belvevo.belvevoAdnet.log.SdkUtil;
import net.belvevo.belvevoAdnet.sdk.a.AdInfo;

public class BelvevoAdnetWebExecute extends BelvevoAdnetStaticData implements AdNetConstants {

	private static final String TAG = "BelvevoAdnetWebExecute";
	
	private static BelvevoAdnetWebExecute instance = new BelvevoAdnetWebExecute();
	
	/**
	 * Starts from the static settings at class load; init replaces it with freshly parsed ones.
	 */
	AdInfo settings = BelvevoAdnetStaticData.getXmlSettings();
	Context context = null;

	private WebExecuteThread conversionThread = null;

	private BelvevoAdnetWebExecute(){
	}
	
	public static BelvevoAdnetWebExecute getInstance() {
		return instance;
	}

	/**
	 * 広告情報を取得し初期化します.
	 * @param context
	 */
	final void init(Context context){
		String targetUrl = SdkUtil.buildAdUrl(context, null);
		SdkUtil.logWithDetail(context, TAG, "Start DOM:", targetUrl);
		settings = BelvevoAdnetStaticData.getXmlSettings(targetUrl);
		SdkUtil.logWithDetail(context, TAG, "End DOM:", targetUrl);
		if(settings == null) {
			SdkUtil.logWithDetail(context, TAG, "4007", targetUrl);
		}
	}
	
	final void setConversion(Context context, ArrayList<String> items, String deeplinkUrl){
		String param = "did=1";
		boolean conversionSent = true;
		DbAccess dba = SdkUtil.openDatabase(context);
		// With neither URLs nor a deeplink there is nothing to send, and only the database handle
		// is released.
		if(items != null || deeplinkUrl != null){
			try {
				String did = SdkUtil.getDeviceKey(context);
				// If this test fails, for example with no device key, or with an empty list and no
				// deeplink, the else branch still marks status 1.
				if(did != null && ((items != null && items.size() != 0) || deeplinkUrl != null) ){
					// A non-empty URL list takes priority over the deeplink.
					if(items != null && items.size() > 0) {
						
						/**connect and check result*/
						HttpAccess httpAccess = new HttpAccess(context);
						boolean ret = httpAccess.replaceAndCheckUrls(items, param, did);
						if(!ret) {
							conversionSent = false;
						}
					} else if(deeplinkUrl != null && SdkUtil.isNetworkConnected(context)){
						Uri uri = Uri.parse(deeplinkUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						context.startActivity(intent);
					} else {
						conversionSent = false;
					}
					
					/** update the database. */
					if(conversionSent){
						dba.markConversionStatus(1);
					}else{
						// A failed send leaves the status unchanged, so the status check in
						// setConversion(Context) still passes.
						SdkUtil.logMessage(context, TAG, "4005");
					}
				}else{
					dba.markConversionStatus(1);
				}
			} catch (Throwable th) {
				SdkUtil.logException(context, TAG, "9001", th);
				return;
			}finally{
				if(dba != null){
					dba.release();
				}
			}
		} else if(dba != null){
			dba.release();
		}
	}
	
	/**
	 * 使用しているスレッドを破棄します.
	 */
	public void destory() {
		// Drops only the reference so the next setConversion(Context) can start a new thread; a
		// thread already running is not stopped.
		if (null != conversionThread) {
			conversionThread = null;
		}
	}

	/**
	 * コンバージョンが未送信の場合、送信スレッドを開始します.
	 * @param context
	 */
	public void setConversion(Context context) {
		DbAccess dba = SdkUtil.openDatabase(context);
		try {
			int flag = dba.getConversionStatus();
			if(flag == 0) {	
				this.context = context;
				SdkUtil.getDeviceKey(context);
				if (null == conversionThread) {
					conversionThread = new WebExecuteThread(this);
					conversionThread.start();
				}
			}
			
		} finally {
			if(dba != null){
				dba.release();
			}
		}
	}

	
}
