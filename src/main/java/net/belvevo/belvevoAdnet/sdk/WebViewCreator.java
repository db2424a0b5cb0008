/*
 * Runs on the handler to build the banner's WebView with JavaScript on, blank content and GONE
 * visibility, and adds it to the container when one is set; BannerShowTask later makes it visible.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Date;

import net.belvevo.belvevoAdnet.view.listener.PictureCallback;

/**
 * Creates WebView within UI-Thread.
 */
final class WebViewCreator implements Runnable {

	private BannerAd banner;

	WebViewCreator(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		banner.webView = new WebView(banner.context);
		// Minute plus second of the current time, so ids range from 0 to 118; minute 34 and second
		// 56 give 90.
		banner.webView.setId(new Date().getMinutes()+new Date().getSeconds());
		WebSettings wSettings = banner.webView.getSettings();
		// Javascriptを有効化
		wSettings.setJavaScriptEnabled(true);
		banner.webView.setVerticalScrollbarOverlay(true);
		banner.webView.setPictureListener(new PictureCallback());
		banner.webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
		banner.webView.clearFocus();
		banner.webView.setVisibility(View.GONE);
		/** 広告用WebViewを画面に貼り付け */
		if(banner.container != null) {
			banner.container.addView(banner.webView);
		}
		
	}

}
