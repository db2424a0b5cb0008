/*
 * Shows the development blog in a WebView.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BlogActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The WebView, created in code, fills the whole screen; the page address comes from the
		// blog_url string resource.
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getString(R.string.blog_url));
	}
}
