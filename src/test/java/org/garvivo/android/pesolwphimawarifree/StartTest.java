package org.garvivo.android.pesolwphimawarifree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's three starts: process, launcher, wallpaper engine. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void applicationActivityAndEngineStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof PesoApplication);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] ids = { R.id.ImageTitleBanner, R.id.ImageComic, R.id.LayoutComic, R.id.ButtonCheckUpdate,
				R.id.ImagePesoMawashi, R.id.ImageClockBanner, R.id.ImagePesoMemo, R.id.TextShare,
				R.id.ImagePesoBlog, R.id.ButtonSetLiveWallpaper };
		for (int id : ids) {
			assertNotNull(activity.findViewById(id));
		}

		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(null);
		for (String name : new String[] { "mBitmapBack", "mBitmapTimeout" }) {
			Field f = engine.getClass().getDeclaredField(name);
			f.setAccessible(true);
			assertNotNull(name, f.get(engine));
		}
		Field peso = engine.getClass().getDeclaredField("mBitmapPeso");
		peso.setAccessible(true);
		for (Bitmap b : (Bitmap[]) peso.get(engine)) {
			assertNotNull(b);
		}
	}
}
