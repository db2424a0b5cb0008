/*
 * Thread that cycles a banner: while running, it posts a BannerShowTask, sleeps for the settings'
 * refresh time in seconds (30 gives 30000 ms), posts a BannerHideTask, and repeats. It stops when
 * settings are missing, when the refresh time is zero or less (the ad is then shown once), or when
 * cancel clears the flag; cancel also resets the static settings.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.graphics.Color;

import net.belvevo.belvevoAdnet.log.SdkUtil;

final class BannerRefresher extends Thread {
	
	BannerAd banner;
	private volatile boolean running = false;

	BannerRefresher(BannerAd banner) {
		this.banner = banner;
	}

	/**
	 * Tokens are replaced only when user info exists and one of them appears: age 25 and gender 1
	 * give 25 and 1, and unset values (-1) give empty text.
	 */
	String replaceTokens(String html) {
		if (null != banner.userInfo // ユーザ情報が取得できた場合
				&& (html.indexOf("%%age%%") != -1 || html.indexOf("%%gen%%") != -1)) {// 実際に使われている場合のみ置換

			html = html.replaceAll("%%age%%", banner.userInfo.getAgeWithString());
			html = html.replaceAll("%%gen%%", banner.userInfo.getGenderWithString());
		}
		return html;
	}

	private void clearBackground() {
		banner.webView.setBackgroundColor(Color.TRANSPARENT);
	}

	public final void setRunning(boolean isRunning) {
		this.running = isRunning;
	}

	public final boolean isRunning() {
		return running;
	}

	public final void cancel() {
		if (banner.refresher != null) {
			if (banner.refresher.running) {
				BelvevoAdnetStaticData.setXmlSettings(null);
				banner.refresher.running = false;
			}
		}
	}

	@Override
	public final void run() {
		while (running) {
			if (banner.settings == null) {
				SdkUtil.logMessage(banner.context, "BelvevoAdnetBanner", "4001:" + banner.html);
				cancel();
				break;
			}

			// ロード
			if (banner.settings.getAdHtml() != null
					&& !banner.settings.getAdHtml().equals("")) {
				BannerAd.handler.post(new BannerShowTask(this));
			}

			// 表示間隔が0以下の場合は停止する
			if (banner.settings.getRefreshTime() <= 0) {
				cancel();
				continue;
			}
			// インターバル(秒)
			try {
				Thread.sleep(1000 * banner.settings.getRefreshTime());
			} catch (InterruptedException e) {
				SdkUtil.logException(banner.context, "BelvevoAdnetBanner", "9001", e);
				// An interrupt skips the hide, so the loop shows the ad again at once.
				continue;
			}
			// アンロード (フラグが落としたら処理しない)
			if (running) {
				BannerAd.handler.post(new BannerHideTask(this));
			} else {
				break;
			}
		}
	}

}
