/*
 * Small helpers shared by the launcher screen and the wallpaper: the locale check and opening an
 * address in another app.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class ArtsUtils {
	public static boolean isJapan() {
		return Locale.JAPAN.equals(Locale.getDefault());
	}

	/**
	 * Opens the address from a context that is not an activity, such as the wallpaper service, so
	 * the viewer starts in a new task.
	 */
	public static void startActivity(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the address from an activity, in the activity's own task.
	 */
	public static void startActivityFromActivity(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
