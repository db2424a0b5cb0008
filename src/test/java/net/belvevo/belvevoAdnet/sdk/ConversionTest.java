/*
 * Tests BelvevoAdnetWebExecute.setConversion, which does its work only while DbAccess holds status
 * 0. It fetches the settings and requests each conversion url with did set to the device key.
 * Status becomes 1 only when every url answers 200. A browserOpenUrl is opened in a browsable VIEW
 * intent and also sets status 1. Once the status is 1, a later start fetches neither the settings
 * nor the urls.
 */
package net.belvevo.belvevoAdnet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import java.util.Arrays;

import net.belvevo.belvevoAdnet.SdkTestCase;
import net.belvevo.belvevoAdnet.db.DbAccess;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The install conversion, sent while the stored status is 0. */
public class ConversionTest extends SdkTestCase {

	/** setConversion as the app calls it, then waits for the thread it starts. */
	private void setConversion() throws InterruptedException {
		BelvevoAdnetWebExecute.getInstance().setConversion(activity);
		// Reads the private thread field by reflection so the test can wait for it; null means no
		// thread was started, and join waits at most ten seconds.
		Thread thread = ReflectionHelpers.getField(BelvevoAdnetWebExecute.getInstance(), "conversionThread");
		if (thread != null) {
			thread.join(10000);
		}
	}

	private int status() {
		return DbAccess.getInstance(activity).getConversionStatus();
	}

	@Test
	public void everyUrlAnswering200SetsStatusAndNothingIsSentAgain() throws Exception {
		server.setAdXml(adXml("<convUrls><url>http://ads.example/conv/a?did=1</url><url>http://ads.example/conv/b/?did=1</url></convUrls>"));
		setConversion();
		assertEquals(1, status());
		// Both requests arrive in url order, with did=1 replaced by the device key; both answered,
		// so the status is 1.
		assertEquals(Arrays.asList("/conv/a?did=" + did, "/conv/b/?did=" + did), server.conversions);

		// A later start of the app: status 1, so neither the settings nor the urls are fetched.
		BelvevoAdnetWebExecute.getInstance().destory();
		server.adRequests.clear();
		setConversion();
		assertTrue(server.adRequests.isEmpty());
		assertEquals(2, server.conversions.size());
	}

	@Test
	public void unreachableUrlOrNoSettingsLeaveStatusZero() throws Exception {
		server.setAdXml(adXml("<convUrls><url>http://ads.example/conv/a?did=1</url><url>http://ads.example/gone?did=1</url></convUrls>"));
		setConversion();
		assertEquals(0, status());
		// The first url was sent, but the second got no 200 answer, so the status stays 0.
		assertEquals(1, server.conversions.size());

		// Settings without conversion urls: nothing to send, status stays 0.
		BelvevoAdnetWebExecute.getInstance().destory();
		server.setAdXml(adXml("<adHtml>ad</adHtml>"));
		setConversion();
		assertEquals(0, status());
		// Still the single earlier conversion: without urls nothing more is sent.
		assertEquals(1, server.conversions.size());
	}

	@Test
	public void browserOpenUrlIsOpenedAndSetsStatus() throws Exception {
		server.setAdXml(adXml("<convUrls><browserOpenUrl>http://ads.example/landing</browserOpenUrl></convUrls>"));
		setConversion();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://ads.example/landing", intent.getDataString());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(1, status());
		// No second intent: the address was opened once.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The same url without a url list at all.
		DbAccess.getInstance(activity).markConversionStatus(0);
		// The status is reset first so the call does its work; it is checked right after with no
		// join, so this overload starts the activity before it returns.
		BelvevoAdnetWebExecute.getInstance().setConversion(activity, null, "http://ads.example/landing");
		assertEquals("http://ads.example/landing", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(1, status());
	}
}
