/*
 * Holds the values read from the ad settings XML: the banner HTML, the browser type, the refresh
 * time, the conversion URLs and the address to open in a browser. Every field starts as null or 0.
 * A field stays that way when its element is absent or its number does not parse, so callers must
 * treat 0 and null as unset.
 */
package net.belvevo.belvevoAdnet.sdk.a;

import java.util.ArrayList;

/**
 * 広告設定XMLの内容を保持します。XMLにない項目は null または 0 のままです。
 */
public class AdInfo {

	private String mode;
	private int browserType;
	private int refreshTime;
	private String adHtml;
	private String browserOpenUrl;
	/**
	 * Null, not empty, when the XML has no conversion list, so check for null before iterating.
	 */
	private ArrayList<String> convUrls;
	private String errorMessage;

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getBrowserType() {
		return browserType;
	}

	public void setBrowserType(int browserType) {
		this.browserType = browserType;
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	public String getAdHtml() {
		return adHtml;
	}

	public void setAdHtml(String adHtml) {
		this.adHtml = adHtml;
	}

	public String getBrowserOpenUrl() {
		return browserOpenUrl;
	}

	public void setBrowserOpenUrl(String browserOpenUrl) {
		this.browserOpenUrl = browserOpenUrl;
	}

	public ArrayList<String> getConvUrls() {
		return convUrls;
	}

	public void setConvUrls(ArrayList<String> convUrls) {
		this.convUrls = convUrls;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
