/*
 * Keeps the app's settings in SharedPreferences. PesoApplication calls init once the process starts;
 * the wallpaper reads and writes the trial's first-use time through it.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.content.Context;
import android.content.SharedPreferences;

public class ArtsConfig {
	private static final ArtsConfig sInstance = new ArtsConfig();

	private SharedPreferences mPreferences = null;

	private ArtsConfig() {
	}

	public static ArtsConfig getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mPreferences = context.getSharedPreferences("arts_config",
				Context.MODE_PRIVATE);
	}

	public long read(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}

	public void write(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
