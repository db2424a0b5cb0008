/*
 * Starts the launcher activity and checks that its banner is attached to the window, and that both
 * the banner's settings request and the install conversion reach the server with media id
 * 0000001234.
 */
package org.garvivo.android.pesolwphimawarifree;

import static org.junit.Assert.assertTrue;

import net.belvevo.belvevoAdnet.SdkTestCase;
import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher's ad banner and install conversion, against the stand-in ad server. */
public class AdManagerTest extends SdkTestCase {
	@Test
	public void launcherShowsBannerAndSendsConversion() throws Exception {
		server.setAdXml(adXml("<refreshTime>0</refreshTime><adHtml>ad</adHtml>"
				+ "<convUrls><url>http://ads.example/conv/a?did=1</url></convUrls>"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		BelvevoAdnetView banner = find(activity.getWindow().getDecorView(), BelvevoAdnetView.class).get(0);
		assertTrue(banner.isAttachedToWindow());
		// Two settings requests, one from the banner and one from the conversion, which fetches
		// the settings separately; one conversion for the single url.
		await(() -> server.adRequests.size() == 2 && server.conversions.size() == 1);
		assertTrue(server.adRequests.get(0).startsWith("/sp/xml/?mid=0000001234&"));
		assertTrue(server.conversions.get(0).startsWith("/conv/a?did="));
	}
}
