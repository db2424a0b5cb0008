/*
 * Opens the system share dialog with the app's share text.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.app.Activity;
import android.content.Intent;

public class Share {
	public static void openDialog(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.share)));
	}
}
