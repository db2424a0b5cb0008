/*
 * Tests what a click on the banner does by passing an address to the banner WebView's client, as a
 * link tap would. With browser type 0 the click opens an in-app dialog: a WebView loading the
 * address with did set to the device key, four image buttons and a Done button. Browser type 1, a
 * br=1 parameter or a market link instead start an outside ACTION_VIEW intent and make no dialog.
 * While a dialog is showing, another click opens nothing; Done, the browser button and the back
 * key each close it, so the next click opens a new one.
 */
package net.belvevo.belvevoAdnet.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.List;

import net.belvevo.belvevoAdnet.SdkTestCase;
import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A click on the banner's ad. */
public class AdDialogTest extends SdkTestCase {
	/**
	 * The did=1 in this address is replaced before loading, so the assertions compare against the
	 * did that SdkTestCase computes.
	 */
	private static final String CLICK = "http://ads.example/click?id=5&did=1";

	/** The banner's WebView once it shows an ad of the given browser type. */
	private WebView banner(int browserType) throws Exception {
		// refreshTime 0 shows the ad once with no refresh, so the banner's click handler stays the
		// same during the test.
		server.setAdXml(adXml("<browser>" + browserType + "</browser><refreshTime>0</refreshTime><adHtml>ad</adHtml>"));
		BelvevoAdnetView view = new BelvevoAdnetView(activity);
		// Visible means an ad has been shown, and only then is the WebView's client the SDK's
		// click handler.
		await(() -> bannerWebView(view) != null && bannerWebView(view).getVisibility() == View.VISIBLE);
		return bannerWebView(view);
	}

	private static boolean click(WebView webView, String url) {
		// True means the SDK handled the address itself rather than letting the banner WebView
		// load it.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private Intent started() {
		// Each call consumes one started intent and returns null when none is left, so every check
		// sees only new starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void clickOpensInAppBrowserWithDeviceKey() throws Exception {
		WebView banner = banner(0);
		assertTrue(click(banner, CLICK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		WebView page = find(root, WebView.class).get(0);
		assertEquals("http://ads.example/click?id=5&did=" + did, shadowOf(page).getLastLoadedUrl());

		// A link inside stays inside; then back, forward, reload, each updating back and forward.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ads.example/next");
		assertEquals("http://ads.example/next", shadowOf(page).getLastLoadedUrl());
		assertNull(started());
		// Robolectric's WebView keeps no history of its own: the two pages are put in it here.
		shadowOf(page).pushEntryToHistory("http://ads.example/click?id=5&did=" + did);
		shadowOf(page).pushEntryToHistory("http://ads.example/next");
		List<ImageButton> buttons = find(root, ImageButton.class);
		// By index: 0 back, 1 forward, 2 reload, 3 open in the outside browser, as the clicks
		// below use them.
		assertEquals(4, buttons.size());
		buttons.get(0).performClick();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		// With two history entries and one step back, back is disabled and forward is enabled; the
		// step forward below reverses this.
		assertFalse(buttons.get(0).isEnabled());
		assertTrue(buttons.get(1).isEnabled());
		buttons.get(1).performClick();
		assertEquals(1, shadowOf(page).getGoForwardInvocations());
		assertTrue(buttons.get(0).isEnabled());
		assertFalse(buttons.get(1).isEnabled());
		buttons.get(2).performClick();
		assertEquals(1, shadowOf(page).getReloadInvocations());

		// While the dialog is open a second click opens nothing; Done closes it and allows the next.
		assertTrue(click(banner, CLICK));
		// The click still returns true, but no new dialog appears: the latest one is the same
		// object.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		Button done = find(root, Button.class).get(0);
		assertEquals("Done", done.getText().toString());
		done.performClick();
		assertFalse(dialog.isShowing());
		click(banner, CLICK);
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());

		// The browser button opens the page outside and closes the dialog.
		View secondRoot = second.getWindow().getDecorView();
		find(secondRoot, ImageButton.class).get(3).performClick();
		assertFalse(second.isShowing());
		Intent outside = started();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://ads.example/click?id=5&did=" + did, outside.getDataString());

		// After the browser button, and after the back key, the next click opens the dialog again.
		click(banner, CLICK);
		Dialog third = ShadowDialog.getLatestDialog();
		// A new object, because the browser button closed the second dialog.
		assertNotSame(second, third);
		third.onBackPressed();
		// Runs the tasks the back press queued on the main looper, so the dismissal has happened
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(third.isShowing());
		click(banner, CLICK);
		assertNotSame(third, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storeLinkInsideDialogOpensStoreAndCloses() throws Exception {
		WebView banner = banner(0);
		click(banner, CLICK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = find(dialog.getWindow().getDecorView(), WebView.class).get(0);
		WebViewClient inside = shadowOf(page).getWebViewClient();
		// A market link followed inside the dialog goes to an outside app and closes the dialog.
		inside.shouldOverrideUrlLoading(page, "market://details?id=org.example");
		assertEquals("market://details?id=org.example", started().getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void externalBrowserForTypeOneBrOneAndStoreLinks() throws Exception {
		// With browser type 1, even the plain click address opens outside.
		click(banner(1), CLICK);
		assertEquals("http://ads.example/click?id=5&did=" + did, started().getDataString());

		WebView banner = banner(0);
		// Each of these opens outside even with browser type 0: br=1 anywhere in the query, or the
		// market scheme.
		String[] outside = { "http://ads.example/click?x=2&br=1", "http://ads.example/click?br=1", "market://details?id=org.example" };
		for (String url : outside) {
			click(banner, url);
			Intent intent = started();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
		// None of the outside clicks in this test made a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
