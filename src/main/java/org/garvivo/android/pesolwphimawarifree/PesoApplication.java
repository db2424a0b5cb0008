/*
 * Initializes the ArtsConfig singleton with the application context when the process starts.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.app.Application;

public class PesoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		ArtsConfig artsConfig = ArtsConfig.getInstance();
		artsConfig.init(getApplicationContext());
	}
}
