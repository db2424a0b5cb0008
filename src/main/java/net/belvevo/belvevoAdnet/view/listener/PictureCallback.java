/*
 * Asks the WebView for a new layout whenever it reports a new picture, so its size follows its
 * changing content.
 */
package net.belvevo.belvevoAdnet.view.listener;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * WebViewの描画内容が変わったときにレイアウトをやり直させます。
 */
public final class PictureCallback implements WebView.PictureListener {

	@Override
	public void onNewPicture(WebView view, Picture picture) {
		view.requestLayout();
	}
}
