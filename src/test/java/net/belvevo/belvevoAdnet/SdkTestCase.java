package net.belvevo.belvevoAdnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;
import net.belvevo.belvevoAdnet.db.DbAccess;
import net.belvevo.belvevoAdnet.dialog.AdDialog;
import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetStaticData;
import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetUserInfo;
import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetWebExecute;
import net.belvevo.belvevoAdnet.sdk.Sha256Hasher;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests of the SDK against the stand-in ad server, which each test class starts on port 80 (where
 * stubs/hosts sends ads.example). Each test starts as a new process would: Robolectric keeps the
 * SDK's singletons from one test to the next, so they are cleared here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	protected static AdServerStub server;
	protected Activity activity;
	/** The device key made from the ANDROID_ID set up here. */
	protected String did;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AdServerStub(80, null);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(DbAccess.class, "instance", null);
		ReflectionHelpers.setStaticField(BelvevoAdnetUserInfo.class, "mInstance", null);
		BelvevoAdnetWebExecute.getInstance().destory();
		BelvevoAdnetStaticData.setXmlSettings(null);
		AdDialog.enableDialog(true);
		server.setAdXml(null);
		server.adRequests.clear();
		server.conversions.clear();

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		did = new Sha256Hasher().hash("android-id-1");
	}

	/** The ad XML the stand-in answers with. */
	protected static String adXml(String elements) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ad>" + elements + "</ad>";
	}

	/** Runs the main looper a task at a time until the condition holds, for at most ten seconds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
	}

	/** The banner's WebView inside a BelvevoAdnetView, once it is made. */
	protected static WebView bannerWebView(ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof WebView) {
				return (WebView) view.getChildAt(i);
			}
		}
		return null;
	}

	/** Every view of the type in the tree under root. */
	protected static <T extends View> List<T> find(View root, Class<T> type) {
		return find(root, type, new ArrayList<>());
	}

	private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				find(((ViewGroup) root).getChildAt(i), type, found);
			}
		}
		return found;
	}
}
