/*
 * Background thread that prepares a banner: it readies the database and builds the ad URL. Then,
 * unless a refresher is already running, it loads user info and settings and starts a new
 * BannerRefresher. The database handle is released in finally, on the early return too.
 */
package net.belvevo.belvevoAdnet.sdk;

import net.belvevo.belvevoAdnet.db.DbAccess;
import net.belvevo.belvevoAdnet.log.SdkUtil;

/**
 * Loads ad into existing WebView.
 */
final class BannerLoader extends Thread {

	private BannerAd banner;
	
	BannerLoader(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		DbAccess dba = null;
		try {
			dba = DbAccess.getInstance(banner.context);
			if (!dba.isOpen()) {
				dba.initialize();
			}

			/** ユーザーへのメッセージを作成・登録 */
			SdkUtil.showPermissionWarning(banner.context, banner.container);

			/** 広告取得URLを生成 */
			banner.html = SdkUtil.buildAdUrl(banner.context, banner.mediaId);
			// 同時に動くローダーが表示タイマーを二重に作らないよう、確認から生成までを排他します.
			synchronized (banner) {
				if (banner.refresher != null
						&& banner.refresher.isRunning()) {
					return;
				}

				banner.userInfo = BelvevoAdnetUserInfo.getInstance(banner.context);

				SdkUtil.logWithDetail(banner.context, "BelvevoAdnetBanner",
						"Start DOM:", banner.html);
				banner.settings = BannerAd.getXmlSettings(banner.html);
				SdkUtil.logWithDetail(banner.context, "BelvevoAdnetBanner",
						"End DOM:", banner.html);

				/**
				 * 広告表示タイマーを動かします.
				 */
				banner.refresher = new BannerRefresher(banner);
				// Set before start, so the loop's first check passes and a loader entering the
				// lock next sees it running.
				banner.refresher.setRunning(true);
				banner.refresher.start();
			}
		} finally {
			if (dba != null) {
				dba.release();
			}
		}

	}
}
