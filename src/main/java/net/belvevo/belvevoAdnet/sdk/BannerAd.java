/*
 * Holds the state of one banner ad and drives its life cycle. start saves the context and
 * container, posts a WebViewCreator when no WebView exists, then runs a BannerLoader thread that
 * fetches settings and starts a BannerRefresher. resume repeats start with the saved container,
 * and clear posts a WebViewClearer and cancels the refresher.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.constants.AdNetConstants;
import net.belvevo.belvevoAdnet.sdk.a.AdInfo;

/**
 * バナー広告を表示するクラス
 */
public final class BannerAd extends BelvevoAdnetStaticData implements AdNetConstants {
	private static final String TAG = "BelvevoAdnetBanner";
	/**
	 * All WebView tasks are posted here, so they run in posting order on one looper, and creation
	 * is queued before any show task.
	 */
	static final Handler handler = new Handler();
	Context context = null;
	WebView webView;
	ViewGroup container = null;
	/** 広告取得URL */
	String html = null;
	/** ユーザ情報 */
	BelvevoAdnetUserInfo userInfo;
	/** 広告情報 */
	AdInfo settings = BelvevoAdnetStaticData.getXmlSettings();
	BannerRefresher refresher = null;
	String mediaId;

	private BannerAd() {
	}

	public static BannerAd create() {
		return new BannerAd();
	}

	private void createWebView() {
		handler.post(new WebViewCreator(this));
	}

	/**
	 * 再開
	 * @param ctx
	 */
	final public void resume(Context ctx) {
		this.start(ctx, container);
	}

	/**
	 * WebViewを生成し広告を読み込みます.
	 * @param ctx
	 */
	final public void start(Context ctx, ViewGroup vg) {
		container = vg;
		context = ctx;
		if (webView == null) {
			handler.post(new WebViewCreator(this));
		}
		new BannerLoader(this).start();
	}

	/**
	 * mediaIDをセットします.
	 * @param mediaId
	 */
	final public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * WebViewを破棄します.
	 */
	final public void clear() {
		handler.post(new WebViewClearer(this));
		if (refresher != null) {
			refresher.cancel();
		}
	}

}
