/*
 * Runs BelvevoAdnetView against the ad server and checks what it shows. The banner requests
 * settings with the media id and language, puts the stored age and gender into the %%age%% and
 * %%gen%% tokens of adHtml, and loads the result into its WebView. With a refresh time it hides
 * and shows again; with 0 it shows once; with no XML its WebView stays gone. Window visibility
 * drives it: gone clears the WebView and stops the banner, and visible fetches again. When the
 * network-state permission is missing, a red warning text appears as well.
 */
package net.belvevo.belvevoAdnet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.zip.ZipFile;

import net.belvevo.belvevoAdnet.SdkTestCase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/** The banner, against the stand-in ad server, and the permission warning. */
public class BannerTest extends SdkTestCase {

	/**
	 * Null when the WebView is missing or not visible; otherwise the data last given to
	 * loadDataWithBaseURL, which is what the banner shows.
	 */
	private static String shown(WebView webView) {
		return webView == null || webView.getVisibility() != View.VISIBLE ? null
				: shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void bannerShowsAdWithUserInfoThenHidesAndShowsAgain() throws Exception {
		BelvevoAdnetUserInfo.getInstance(activity).setAge(30);
		// GENDER_FEMALE appears as gen=1 in the shown HTML, so with age 30 the tokens give "age=30
		// gen=1".
		BelvevoAdnetUserInfo.getInstance(activity).setGender(BelvevoAdnetUserInfo.GENDER_FEMALE);
		server.setAdXml(adXml("<refreshTime>1</refreshTime><adHtml>age=%%age%% gen=%%gen%%</adHtml>"));

		BelvevoAdnetView view = new BelvevoAdnetView(activity);
		await(() -> "age=30 gen=1".equals(shown(bannerWebView(view))));
		String request = server.adRequests.get(0);
		// The request carries media id 0000001234 and language en_US from the query template; the
		// area value is not checked.
		assertTrue(request, request.startsWith("/sp/xml/?mid=0000001234&lang=en_US&area="));

		// refreshTime 1: the banner hides and then becomes visible again without any outside
		// trigger.
		await(() -> bannerWebView(view).getVisibility() == View.GONE);
		await(() -> bannerWebView(view).getVisibility() == View.VISIBLE);

		// Window gone: cleared and stopped; visible again: fetched and shown anew.
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Gone after visible clears the WebView to empty data and leaves it gone until the window
		// is visible again.
		view.dispatchWindowVisibilityChanged(View.GONE);
		await(() -> bannerWebView(view).getVisibility() == View.GONE);
		assertEquals("", shadowOf(bannerWebView(view)).getLastLoadDataWithBaseURL().data);
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		await(() -> "age=30 gen=1".equals(shown(bannerWebView(view))));
		assertEquals(2, server.adRequests.size());
		// Leaves the window gone so the banner stops before the next test.
		view.dispatchWindowVisibilityChanged(View.GONE);
	}

	@Test
	public void mediaIdAttributeReachesRequestAndUnsetUserInfoLeavesTokensEmpty() throws Exception {
		server.setAdXml(adXml("<refreshTime>0</refreshTime><adHtml>[%%age%%|%%gen%%]</adHtml>"));
		// The banner as a layout places it: attributes from aapt's compiled XML (src/test/res).
		byte[] xml;
		// Attributes must come as compiled binary XML, so the layout is read from aapt's packaged
		// output rather than from source.
		try (ZipFile layouts = new ZipFile("target/test-layouts.ap_")) {
			xml = layouts.getInputStream(layouts.getEntry("res/layout/banner.xml")).readAllBytes();
		}
		// XmlBlock is a hidden framework class, reached by reflection; its parser supplies
		// attributes as the layout inflater would.
		Object block = Class.forName("android.content.res.XmlBlock").getConstructor(byte[].class).newInstance(xml);
		XmlResourceParser attrs = ReflectionHelpers.callInstanceMethod(block, "newParser");
		// Moves to the first start tag, the banner element, so the parser's attributes belong to
		// it.
		while (attrs.next() != XmlPullParser.START_TAG) {
		}

		BelvevoAdnetView view = new BelvevoAdnetView(activity, attrs);
		// No age or gender has been set, so both tokens become empty and the brackets show "[|]".
		await(() -> "[|]".equals(shown(bannerWebView(view))));
		// The layout's media id 0000000777 is used in place of the default 0000001234.
		assertTrue(server.adRequests.get(0).startsWith("/sp/xml/?mid=0000000777&"));
	}

	@Test
	public void refreshTimeZeroShowsOnce() throws Exception {
		server.setAdXml(adXml("<refreshTime>0</refreshTime><adHtml>once</adHtml>"));
		BelvevoAdnetView view = new BelvevoAdnetView(activity);
		await(() -> "once".equals(shown(bannerWebView(view))));
		// Each showing gives the WebView a new click handler: the first one stays.
		WebViewClient shownOnce = shadowOf(bannerWebView(view)).getWebViewClient();
		// Waits a second while nothing should refresh; an unchanged client shows that no second
		// showing happened.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shownOnce, shadowOf(bannerWebView(view)).getWebViewClient());
		assertEquals("once", shown(bannerWebView(view)));
	}

	@Test
	public void noXmlShowsNothing() throws Exception {
		BelvevoAdnetView view = new BelvevoAdnetView(activity);
		await(() -> bannerWebView(view) != null);
		// Gives the banner time to handle the response with no XML before checking that the
		// WebView is still gone.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bannerWebView(view).getVisibility());
	}

	@Test
	public void missingPermissionShowsRedWarning() throws Exception {
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// Only INTERNET is requested, so ACCESS_NETWORK_STATE is missing and the warning appears.
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		server.setAdXml(adXml("<refreshTime>0</refreshTime><adHtml>ad</adHtml>"));
		BelvevoAdnetView view = new BelvevoAdnetView(activity);
		activity.setContentView(view);
		await(() -> find(view, TextView.class).size() == 1);
		TextView warning = find(view, TextView.class).get(0);
		assertEquals("[1003]Ads need the INTERNET and ACCESS_NETWORK_STATE permissions.", warning.getText().toString());
		assertEquals(Color.RED, warning.getCurrentTextColor());

		// Laid out, then window shown, gone and visible again: the banner warns again and fetches anew.
		shadowOf(Looper.getMainLooper()).idle();
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		view.dispatchWindowVisibilityChanged(View.GONE);
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Becoming visible again adds a second warning and sends a second request: the earlier
		// warning is not reused.
		await(() -> find(view, TextView.class).size() == 2 && server.adRequests.size() == 2);
	}
}
