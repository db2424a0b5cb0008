/*
 * Hides the banner's WebView when run on the handler; BannerRefresher posts it after each refresh
 * interval.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.view.View;

final class BannerHideTask implements Runnable {
	private BannerRefresher refresher;

	BannerHideTask(BannerRefresher refresher) {
		this.refresher = refresher;
	}

	@Override
	public final void run() {
		refresher.banner.webView.setVisibility(View.GONE);
	}
}
