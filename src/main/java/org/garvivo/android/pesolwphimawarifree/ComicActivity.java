/*
 * Shows the comic.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.app.Activity;
import android.os.Bundle;

public class ComicActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen comes entirely from the comic layout resource; the activity adds no code of
		// its own.
		setContentView(R.layout.comic);
	}
}
