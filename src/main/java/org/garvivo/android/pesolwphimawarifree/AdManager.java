/*
 * Puts the ad banner at the bottom of an activity's window and sends the install conversion.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetView;
import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetWebExecute;

public class AdManager {
	private Activity mActivity;

	public AdManager(Activity activity) {
		mActivity = activity;
	}

	public void start() {
		// The media id comes from the manifest's MEDIA_ID.
		BelvevoAdnetView adView = new BelvevoAdnetView(mActivity);

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setGravity(Gravity.BOTTOM);
		layout.addView(adView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mActivity.addContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		BelvevoAdnetWebExecute.getInstance().setConversion(mActivity);
	}
}
