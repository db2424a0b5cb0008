/*
 * Runs on the handler to show the current ad: it sets a transparent background and a new AdDialog
 * client built from the settings, makes the WebView visible, and loads the ad HTML with age and
 * gender tokens replaced.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.graphics.Color;
import android.view.View;

import net.belvevo.belvevoAdnet.dialog.AdDialog;

final class BannerShowTask implements Runnable {
	private BannerRefresher refresher;

	BannerShowTask(BannerRefresher refresher) {
		this.refresher = refresher;
	}

	@Override
	public final void run() {
		refresher.banner.webView.setBackgroundColor(Color.TRANSPARENT);
		refresher.banner.webView
				.setWebViewClient(new AdDialog(refresher.banner.settings));

		refresher.banner.webView.setVisibility(View.VISIBLE);
		// WebViewにデーターを読み込みます。
		String html = refresher.replaceTokens(refresher.banner.settings.getAdHtml());
		refresher.banner.webView.loadDataWithBaseURL(null, html,
				"text/html", "UTF-8", null);
	}

}
