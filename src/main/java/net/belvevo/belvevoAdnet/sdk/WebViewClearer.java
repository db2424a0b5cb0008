/*
 * Runs on the handler to blank and hide the banner's WebView; the view stays in its container, so
 * a later start reuses it instead of creating another.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.graphics.Color;
import android.view.View;

/**
 * Clears a WebView.
 */
final class WebViewClearer implements Runnable {

	private BannerAd banner;

	WebViewClearer(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		banner.webView.setBackgroundColor(Color.TRANSPARENT);
		banner.webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8",
				null);
		banner.webView.clearFocus();

		banner.webView.setVisibility(View.GONE);
	}
}
