package net.belvevo.belvevoAdnet.sdk;

import net.belvevo.belvevoAdnet.http.HttpAccess;
import net.belvevo.belvevoAdnet.sdk.a.AdInfo;

/**
 * staticリソースクラス
 */
public abstract class BelvevoAdnetStaticData {

	/**
	 * XML elements
	 */
	private static AdInfo xmlSettings = null;

	/**
	 * Gets the xml settings.
	 *
	 * @return the xml settings
	 */
	public static AdInfo getXmlSettings() {
		return xmlSettings;
	}
	
	public static AdInfo getXmlSettings(String url) {
		return HttpAccess.parseConfig(url);
	}

	/**
	 * Sets the xml settings.
	 * 
	 * @param settings
	 *            the new xml settings
	 */
	public static void setXmlSettings(AdInfo settings) {
		xmlSettings = settings;
	}
}
