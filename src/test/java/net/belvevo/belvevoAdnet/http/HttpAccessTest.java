/*
 * Checks HttpAccess.parseConfig, which fetches the settings XML from an address and fills an
 * AdInfo. Every element is read. CDATA in adHtml comes back as its plain text, and a
 * browserOpenUrl inside convUrls is kept apart from the list of url elements. Values that are not
 * integers leave 0, absent elements leave null, and an address that serves no document gives null
 * instead of an AdInfo.
 */
package net.belvevo.belvevoAdnet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import net.belvevo.belvevoAdnet.SdkTestCase;
import net.belvevo.belvevoAdnet.sdk.a.AdInfo;

import org.junit.Test;

/** parseConfig, which the banner and the conversion rest on. */
public class HttpAccessTest extends SdkTestCase {
	private static final String URL = "http://ads.example/sp/xml/?mid=0000001234";

	@Test
	public void readsEveryElement() {
		server.setAdXml(adXml("<mode>banner</mode><browser>1</browser><refreshTime>30</refreshTime>"
				+ "<adHtml><![CDATA[<a href=\"http://ads.example/click?did=1\">ad</a>]]></adHtml>"
				+ "<convUrls><url>http://ads.example/conv/a</url><url>http://ads.example/conv/b</url>"
				+ "<browserOpenUrl>http://ads.example/landing</browserOpenUrl></convUrls>"
				+ "<error><message>none</message></error>"));
		AdInfo info = HttpAccess.parseConfig(URL);
		assertEquals(1, info.getBrowserType());
		assertEquals(30, info.getRefreshTime());
		assertEquals("<a href=\"http://ads.example/click?did=1\">ad</a>", info.getAdHtml());
		// Only the url elements go into the list, in document order; the browserOpenUrl next to
		// them is not one of the entries.
		assertEquals(Arrays.asList("http://ads.example/conv/a", "http://ads.example/conv/b"), info.getConvUrls());
		assertEquals("http://ads.example/landing", info.getBrowserOpenUrl());
	}

	@Test
	public void badNumbersAndMissingElementsStayUnset() {
		// "x" and "1.5" are not integers, so both fields stay 0 instead of making the whole parse
		// fail.
		server.setAdXml(adXml("<browser>x</browser><refreshTime>1.5</refreshTime><adHtml>ad</adHtml>"));
		AdInfo info = HttpAccess.parseConfig(URL);
		assertEquals(0, info.getBrowserType());
		assertEquals(0, info.getRefreshTime());
		assertEquals("ad", info.getAdHtml());
		assertNull(info.getConvUrls());
		assertNull(info.getBrowserOpenUrl());
	}

	@Test
	public void noDocumentGivesNull() {
		// newProcess sets no XML on the server, so there is nothing to parse and the result is
		// null, not an empty AdInfo.
		assertNull(HttpAccess.parseConfig(URL));
	}
}
