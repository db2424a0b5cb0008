/*
 * Runs init with the stored context. Only non-null settings are published to the static store,
 * which later BannerAd objects start from, and passed to setConversion.
 */
package net.belvevo.belvevoAdnet.sdk;

/**
 * Fetches the ad settings and sends the conversion.
 */
final class WebExecuteThread extends Thread{
	
	private BelvevoAdnetWebExecute webExecute;
	
	WebExecuteThread(BelvevoAdnetWebExecute webExecute) {
		this.webExecute = webExecute;
	}

	@Override
	public final void run() {
		webExecute.init(webExecute.context);
		if(webExecute.settings != null) {
			BelvevoAdnetWebExecute.setXmlSettings(webExecute.settings);
			webExecute.setConversion(webExecute.context, webExecute.settings.getConvUrls(), webExecute.settings.getBrowserOpenUrl());
		}
	}
}
