/*
 * Each test sets the default locale, then builds MainActivity through its full lifecycle. It
 * clicks views and reads the intent the shadow activity recorded. The locale selects the drawables
 * of four images and whether the comic section shows. Comic and blog tests reuse the recorded
 * intent to build the target activity. `restoreLocale` puts back the locale captured when the
 * instance was made, so later tests are unaffected.
 */
package org.garvivo.android.pesolwphimawarifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher screen: its images, links, share, comic, blog and wallpaper dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Each link URL is this prefix plus the target app name.
	 */
	private static final String PORTAL = "http://apps-portal.example/lite/market.php?from=pesolwphimawarifree&type=detail&val=org.garvivo.android.";
	/**
	 * Captured at construction, before any test changes the default.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private MainActivity start(Locale l) {
		// The default must be set before building, so that creation reads the chosen locale.
		Locale.setDefault(l);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int imageOf(MainActivity activity, int id) {
		// `getCreatedFromResId` gives the resource id the drawable came from, so images compare as
		// `R.drawable` ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The four images that follow the locale, and the comic section's visibility. */
	private static void assertLocaleViews(MainActivity activity, int clock, int memo, int review, int mawashi, int comic) {
		assertEquals(clock, imageOf(activity, R.id.ImageClockBanner));
		assertEquals(memo, imageOf(activity, R.id.ImagePesoMemo));
		assertEquals(review, imageOf(activity, R.id.ButtonCheckUpdate));
		assertEquals(mawashi, imageOf(activity, R.id.ImagePesoMawashi));
		// `comic` is a View visibility constant, `VISIBLE` or `GONE`.
		assertEquals(comic, activity.findViewById(R.id.LayoutComic).getVisibility());
	}

	private static Intent click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// `performClick` runs the listener at once; `getNextStartedActivity` consumes the latest
		// started intent and gives null if none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void japaneseLocaleShowsJapaneseImagesAndComic() {
		MainActivity activity = start(Locale.JAPAN);
		assertLocaleViews(activity, R.drawable.peso_clock, R.drawable.peso_memo_07, R.drawable.review,
				R.drawable.pesoma_banner, View.VISIBLE);

		View banner = activity.findViewById(R.id.ImageTitleBanner);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, banner.getLayoutParams().width);
		// The banner keeps a 480:160 ratio; for example, width 320 gives 160*320/480 = 106 by
		// integer division.
		assertEquals(160 * width / 480, banner.getLayoutParams().height);
	}

	@Test
	public void otherLocaleShowsEnglishImagesWithoutComic() {
		MainActivity activity = start(Locale.US);
		assertLocaleViews(activity, R.drawable.peso_clock_en, R.drawable.peso_memo_07_en, R.drawable.review_en,
				R.drawable.pesoma_banner_en, View.GONE);
	}

	@Test
	public void linksOpenOtherAppsPages() {
		MainActivity activity = start(Locale.US);
		// `ids` and `apps` are parallel: clicking the i-th view opens the page of the i-th app,
		// and ButtonCheckUpdate opens this app's own page.
		int[] ids = { R.id.ImageClockBanner, R.id.ButtonCheckUpdate, R.id.ImagePesoMawashi, R.id.ImagePesoMemo };
		String[] apps = { "pesoclocklite", "pesolwphimawarifree", "pesomawashi", "pesomemo" };
		for (int i = 0; i < ids.length; i++) {
			Intent intent = click(activity, ids[i]);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(PORTAL + apps[i], intent.getDataString());
		}
	}

	@Test
	public void shareOpensChooserWithShareText() {
		MainActivity activity = start(Locale.US);
		Intent chooser = click(activity, R.id.TextShare);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in `EXTRA_INTENT`.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void comicOpensComicScreen() {
		MainActivity activity = start(Locale.JAPAN);
		Intent intent = click(activity, R.id.ImageComic);
		assertEquals(ComicActivity.class.getName(), intent.getComponent().getClassName());
		// Building with the recorded intent starts the comic screen as the click would.
		ComicActivity comic = Robolectric.buildActivity(ComicActivity.class, intent).setup().get();
		View content = comic.findViewById(android.R.id.content);
		assertTrue(content.isShown());
	}

	@Test
	public void blogOpensBlogPageInWebView() {
		MainActivity activity = start(Locale.US);
		Intent intent = click(activity, R.id.ImagePesoBlog);
		assertEquals(BlogActivity.class.getName(), intent.getComponent().getClassName());
		BlogActivity blog = Robolectric.buildActivity(BlogActivity.class, intent).setup().get();
		// The WebView is the first child of the content root, so it was set as the whole content
		// view.
		WebView webView = (WebView) ((android.view.ViewGroup) blog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(blog.getString(R.string.blog_url), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void setLiveWallpaperAsksThenOpensChooser() {
		MainActivity activity = start(Locale.US);
		activity.findViewById(R.id.ButtonSetLiveWallpaper).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals(activity.getString(R.string.setting), shadow.getTitle().toString());
		assertEquals(activity.getString(R.string.setting_desc), shadow.getMessage().toString());
		// The dialog's title, message and icon come from these resources.
		assertEquals(R.drawable.icon, shadow.getIconId());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the button click posted before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", intent.getAction());
	}
}
