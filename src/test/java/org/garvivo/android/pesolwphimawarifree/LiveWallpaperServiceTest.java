/*
 * Tests drive the wallpaper engine under Robolectric. `visibleEngine` takes a fresh engine through
 * create, surface change and visibility, and `drawn` returns the canvas history. `pendingDelay`
 * reads the main looper's next scheduled frame. The trial state lives in ArtsConfig under KEY as a
 * wall-clock millisecond timestamp, so tests that write it before creating an engine pick the
 * after-trial path. The frame test advances the looper by exactly each pending delay and checks
 * the sprite drawn after each step.
 */
package org.garvivo.android.pesolwphimawarifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper during and after the trial. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final String KEY = "pref_key_first_time";
	private static final String PESO = "Bitmap for resource:org.garvivo.android.pesolwphimawarifree:drawable/";
	private static final String BACK = PESO + "back\n";

	/**
	 * JUnit makes a new test instance per method, so each test gets its own service and looper
	 * shadow.
	 */
	private final LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	private WallpaperService.Engine visibleEngine() {
		WallpaperService.Engine engine = service.onCreateEngine();
		// The wallpaper host allows drawing once it has made the surface.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onCreate(null);
		// The expected draw positions below, such as the sprite at (0,340), are measured on this
		// 480 by 800 surface.
		engine.onSurfaceChanged(null, 0, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** What the engine has drawn since the last call. */
	private static String drawn(WallpaperService.Engine engine) {
		// Posting an empty frame exposes the canvas whose shadow recorded the engine's draws.
		// Resetting the history afterwards makes the next call report only new drawing.
		Canvas canvas = engine.getSurfaceHolder().lockCanvas();
		engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
		String description = shadow.getDescription();
		shadow.resetCanvasHistory();
		return description;
	}

	/** Delay of the frame now pending, or -1 when none is. */
	private long pendingDelay() {
		Duration next = looper.getNextScheduledTaskTime();
		// The next task time is an uptime timestamp, or zero when nothing is queued. For example,
		// a task due at uptime 1200 with the clock at 1000 gives 200.
		return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
	}

	private Intent doubleTap(WallpaperService.Engine engine) {
		// Two taps with no pause between them fall inside the double-tap window. Returns the
		// started intent, or null if none was started.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
		engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void duringTrialFramesStepThroughAnimation() {
		WallpaperService.Engine engine = visibleEngine();
		// Each entry is a sprite index, drawn as `peso_0` plus index plus one, so 5 becomes
		// `peso_06`; the intervals repeat every four steps.
		int[] frames = { 0, 1, 2, 1, 0, 3, 4, 3, 0, 1, 2, 1, 5, 3, 4, 3, 0, 1, 2, 1, 0, 3, 4, 3 };
		int[] intervals = { 200, 100, 100, 100 };
		assertEquals(BACK + PESO + "peso_01 at (0,340)", drawn(engine));
		// 24 steps, then the wrap back to step 0 and its 200 ms.
		for (int step = 0; step <= 24; step++) {
			long delay = pendingDelay();
			assertEquals("step " + step, intervals[step % 4], delay);
			// Idling for exactly the pending delay runs that frame, which then queues the next
			// one.
			looper.idleFor(Duration.ofMillis(delay));
			assertEquals(BACK + PESO + "peso_0" + (frames[(step + 1) % 24] + 1) + " at (0,340)", drawn(engine));
		}

		// Parallax: the background and the sprite slide apart as the home screen scrolls.
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		// An offset of 0.25 shifts the background to x=-120 and the sprite to x=90; the sprite is
		// still `peso_02`, from the last loop step.
		assertEquals(BACK.trim() + " at (-120,0)\n" + PESO + "peso_02 at (90,340)", drawn(engine));
		// The redraw leaves the next step's 100 ms frame pending.
		assertEquals(100, pendingDelay());

		engine.onVisibilityChanged(false);
		// Hiding the engine cancels the pending frame.
		assertEquals(-1, pendingDelay());
		assertNull(doubleTap(engine));
	}

	@Test
	public void firstEngineStoresFirstTimeOnce() throws InterruptedException {
		// The stored first time is wall-clock, so the lower bound must be too.
		long before = System.currentTimeMillis();
		service.onCreateEngine();
		// A default of -1 makes a missing value fail the next assertion.
		long first = ArtsConfig.getInstance().read(KEY, -1L);
		assertTrue(first >= before);
		// The sleep makes a rewritten value differ from the first, so the equality check can
		// detect it.
		Thread.sleep(5);
		service.onCreateEngine();
		assertEquals(first, ArtsConfig.getInstance().read(KEY, -1L));
	}

	@Test
	public void trialLastsTwoDays() {
		long now = System.currentTimeMillis();
		// One minute inside two days is still trial; one minute past it is not.
		ArtsConfig.getInstance().write(KEY, now - 2 * DAY + 60000);
		assertTrue(LiveWallpaperService.availTraial(service));
		ArtsConfig.getInstance().write(KEY, now - 2 * DAY - 60000);
		assertFalse(LiveWallpaperService.availTraial(service));
	}

	@Test
	public void afterTrialNoFramesAndDoubleTapOpensFullVersion() throws InterruptedException {
		ArtsConfig.getInstance().write(KEY, System.currentTimeMillis() - 3 * DAY);
		WallpaperService.Engine engine = visibleEngine();
		// After the trial no frame is scheduled, and a single image is drawn at (40,300).
		assertEquals(-1, pendingDelay());
		assertEquals(PESO + "timeout_en at (40,300)", drawn(engine));

		// Taps 250 ms apart are two single taps; a third one at once makes a double tap.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
		Thread.sleep(250); // the engine times taps by the wall clock
		engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The link names the package without the `free` suffix.
		assertTrue(intent.getDataString().contains("val=org.garvivo.android.pesolwphimawari&"));
		// Starting an activity from a service context requires `FLAG_ACTIVITY_NEW_TASK`.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
