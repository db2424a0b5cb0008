/*
 * Draws an animated live wallpaper that runs as a time-limited trial. The first engine ever
 * created stores a start timestamp, and each time the wallpaper becomes visible the shared trial
 * flag is recomputed from it. While the trial holds, drawFrame paints a parallax background and a
 * character sprite, then reposts itself through a Handler so the sprite steps through a fixed
 * frame sequence with per-step delays. Once the trial lapses, drawFrame fills the screen black,
 * shows a notice image and stops rescheduling, and a double tap then opens another page. Bitmaps
 * are decoded in onCreate, positioned in onSurfaceChanged and recycled in onDestroy.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Date;

public class LiveWallpaperService extends WallpaperService {
	/**
	 * Shared by every engine in the process. It starts true so drawing works before the first
	 * visibility check, and availTraial replaces it each time an engine becomes visible.
	 */
	private static boolean sDuaringTrial = true;

	/**
	 * Returns true while the stored first-use time lies within two days (2*24*60*60*1000 =
	 * 172,800,000 ms) of now. Because of Math.abs, that holds in either direction. If the key was
	 * never written, the -1 default makes the difference roughly the current epoch time, so the
	 * result is false.
	 */
	static boolean availTraial(Context context) {
		final long FIRST_TIME = ArtsConfig.getInstance().read(
				"pref_key_first_time", -1L);

		long now = new Date().getTime();

		long diff = Math.abs(now - FIRST_TIME);

		return (diff <= 2 * 24 * 60 * 60 * 1000);
	}

	@Override
	public Engine onCreateEngine() {
		// Writes the timestamp only while the key still holds the -1 default, so later engines
		// keep the original value and the trial window is measured from the first engine created.
		boolean firstTime = (ArtsConfig.getInstance().read(
				"pref_key_first_time", -1L) == -1L);

		if (firstTime) {
			long now = new Date().getTime();
			ArtsConfig.getInstance().write("pref_key_first_time", now);
		}

		return new WallpaperEngine();
	}

	public class WallpaperEngine extends Engine {
		private Rect mScreenRect;

		private Bitmap mBitmapBack = null;

		/**
		 * Six sprite frames; values in PESO_ANIME index into this array, so they must stay within
		 * 0..5.
		 */
		private Bitmap[] mBitmapPeso = new Bitmap[6];

		private Bitmap mBitmapTimeout = null;

		private Handler mHandler = null;

		private Runnable mRunnable = null;

		private float mOffset = 0;
		private boolean mVisible = false;
		private boolean mIsLandscape = false;

		private float mBackXOffset = 0;
		private float mBackYOffset = 0;
		private float mBackDisplacement = 0;

		private float mPesoXOffset = 0;
		private float mPesoYOffset = 0;
		private float mPesoDisplacement = 0;

		private int mPesoWidth = 0;
		private int mPesoHeight = 0;

		private float mTimeoutXOffset = 0;
		private float mTimeoutYOffset = 0;

		/**
		 * Position within the 24-step PESO_ANIME sequence, not a frame number; it wraps to 0 after
		 * the last step.
		 */
		private int mPesoIndex = 0;

		/**
		 * Time of the previous tap in ms; it is 0 at start, so the first tap never counts as a
		 * double tap.
		 */
		private long mTouchTime = 0;

		// アニメーション
		private final int[] PESO_ANIME = new int[] { 0, 1, 2, 1, 0, 3, 4, 3, 0,
				1, 2, 1, 5, 3, 4, 3, 0, 1, 2, 1, 0, 3, 4, 3 };

		// アニメーションの間隔
		private final int[] PESO_ANIME_INTERVAL = new int[] { 200, 100, 100,
				100, 200, 100, 100, 100, 200, 100, 100, 100, 200, 100, 100,
				100, 200, 100, 100, 100, 200, 100, 100, 100 };

		// アニメーションの長さ
		private final int PESO_ANIME_LENGTH = PESO_ANIME.length;

		// コンストラクタ
		public WallpaperEngine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Touch events stay off; taps are handled through onCommand instead.
			setTouchEventsEnabled(false);

			mHandler = new Handler();
			// Each run draws only the sprite area, which advances the animation one step and
			// schedules the next run.
			mRunnable = new Runnable() {
				@Override
				public void run() {
					drawFrame(false);
				}
			};

			// 背景
			mBitmapBack = BitmapFactory.decodeResource(getResources(),
					R.drawable.back);

			// ペソ
			mBitmapPeso[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.peso_01);
			mBitmapPeso[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.peso_02);
			mBitmapPeso[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.peso_03);
			mBitmapPeso[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.peso_04);
			mBitmapPeso[4] = BitmapFactory.decodeResource(getResources(),
					R.drawable.peso_05);
			mBitmapPeso[5] = BitmapFactory.decodeResource(getResources(),
					R.drawable.peso_06);

			// タイムアウト
			if (ArtsUtils.isJapan()) {
				// The notice image shown after the trial is chosen once here by locale.
				mBitmapTimeout = BitmapFactory.decodeResource(getResources(),
						R.drawable.timeout);
			} else {
				mBitmapTimeout = BitmapFactory.decodeResource(getResources(),
						R.drawable.timeout_en);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			mHandler = null;
			mRunnable = null;

			recycle(mBitmapBack);
			mBitmapBack = null;

			// recycle skips null entries, so a bitmap that failed to decode does not throw here.
			recycle(mBitmapPeso[0]);
			recycle(mBitmapPeso[1]);
			recycle(mBitmapPeso[2]);
			recycle(mBitmapPeso[3]);
			recycle(mBitmapPeso[4]);
			recycle(mBitmapPeso[5]);

			mBitmapPeso[0] = null;
			mBitmapPeso[1] = null;
			mBitmapPeso[2] = null;
			mBitmapPeso[3] = null;
			mBitmapPeso[4] = null;
			mBitmapPeso[5] = null;

			recycle(mBitmapTimeout);
			mBitmapTimeout = null;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// The halving is integer division, done before the result becomes a float.
			// Displacement is the full overflow width, the distance the image slides as xOffset
			// goes from 0 to 1. Example: width 480 and a 960-wide bitmap give offset -240 and
			// displacement 480.
			if (mBitmapBack != null) {
				// 背景
				mBackXOffset = (width - mBitmapBack.getWidth()) / 2;
				mBackYOffset = (height - mBitmapBack.getHeight()) / 2;
				mBackDisplacement = Math.abs(width - mBitmapBack.getWidth());
			}

			if (mBitmapPeso[0] != null) {
				// ペソ
				mPesoWidth = mBitmapPeso[0].getWidth();
				mPesoHeight = mBitmapPeso[0].getHeight();
				mPesoXOffset = (width - mPesoWidth) / 2;
				mPesoYOffset = (height - mPesoHeight) / 2;
				mPesoDisplacement = Math
						.abs(width - mBitmapPeso[0].getWidth());
			}

			if (mBitmapTimeout != null) {
				// タイムアウト
				mTimeoutXOffset = (mBitmapTimeout.getWidth() - width) * (-0.5f);
				mTimeoutYOffset = (height - mBitmapTimeout.getHeight()) / 2;
			}

			// デスクトップが縦長か横長か
			if (width > height) {
				mIsLandscape = true;
			} else {
				mIsLandscape = false;
			}

			// Only the trial-ended drawing path uses this full-surface rectangle.
			mScreenRect = new Rect(0, 0, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			mVisible = false;
			// Cancels any pending frame so the Handler stops drawing onto a surface that no longer
			// exists.
			mHandler.removeCallbacks(mRunnable);
		}

		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			super.onDesiredSizeChanged(desiredWidth, desiredHeight);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);

			// xOffset runs from 0 to 1 across home-screen pages and is kept for drawFrame's
			// parallax; the full redraw that follows does not advance the animation.
			mOffset = xOffset;

			// アニメーションせずに描画
			drawFrame(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// 体験版のステート更新
				LiveWallpaperService.sDuaringTrial = availTraial(LiveWallpaperService.this);
				Log.v("yahoo",
						String.valueOf(LiveWallpaperService.sDuaringTrial));

				drawFrame(true);
			} else {
				// Cancels the pending frame so a hidden wallpaper stops animating.
				mHandler.removeCallbacks(mRunnable);
			}
		}

		private void drawFrame(boolean fullArea) {
			if (LiveWallpaperService.sDuaringTrial) {
				SurfaceHolder holder = getSurfaceHolder();
				Canvas canvas = null;

				float xOffset = mOffset;
				// Pinning to 0.5 makes both parallax terms zero, leaving the images at their
				// centered offsets.
				if (mIsLandscape) {
					// 横長の場合は中央に固定
					xOffset = 0.5f;
				}

				// Background and sprite shift in opposite directions around their centered
				// positions. With offset -240, displacement 480 and xOffset 0, backX = -240 -
				// (-0.5*480) = 0; at xOffset 1 it is -480.
				float backX = mBackXOffset - (xOffset - 0.5f)
						* mBackDisplacement;
				float pesoX = mPesoXOffset + (xOffset - 0.5f)
						* mPesoDisplacement;

				try {
					// A partial frame locks only the sprite's rectangle and advances the step. The
					// background is still drawn first so the previous sprite frame is covered
					// within that region.
					if (fullArea) {
						// すべて描画
						canvas = holder.lockCanvas();
					} else {
						// ペソ部分だけ描画
						canvas = holder.lockCanvas(new Rect((int) pesoX,
								(int) mPesoYOffset, (int) (mPesoWidth + pesoX),
								(int) (mPesoYOffset + mPesoHeight)));

						// アニメーションの準備
						mPesoIndex++;
						// Wrapping after step 23 keeps PESO_ANIME and PESO_ANIME_INTERVAL, which
						// have equal lengths, indexed in range.
						if (mPesoIndex >= PESO_ANIME_LENGTH) {
							mPesoIndex = 0;
						}
					}

					// 背景
					canvas.drawBitmap(mBitmapBack, backX, mBackYOffset, null);

					// ペソ
					canvas.drawBitmap(mBitmapPeso[PESO_ANIME[mPesoIndex]],
							pesoX, mPesoYOffset, null);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Unlocks only when a canvas was obtained; posting is what makes the frame
					// visible.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}

				// Removing before posting keeps at most one frame pending, even when an offset
				// change redraws mid-animation. The delay belongs to the step just drawn: 200 ms
				// on steps 0, 4, 8, 12, 16 and 20, and 100 ms on the rest.
				mHandler.removeCallbacks(mRunnable);
				if (mVisible) {
					mHandler.postDelayed(mRunnable,
							PESO_ANIME_INTERVAL[mPesoIndex]);
				}
			} else {
				// タイムアウト表示
				SurfaceHolder holder = getSurfaceHolder();
				Canvas canvas = null;

				try {
					// Locks the whole surface so the black fill replaces every earlier frame.
					canvas = holder.lockCanvas(mScreenRect);
					if (canvas != null) {
						// 背景黒
						Paint paint = new Paint();
						paint.setARGB(255, 0, 0, 0);
						canvas.drawRect(mScreenRect, paint);

						// タイムアウト
						canvas.drawBitmap(mBitmapTimeout, mTimeoutXOffset,
								mTimeoutYOffset, null);
					}
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}

				// Nothing is posted here, so drawing stays stopped until the next visibility
				// change or offset change.
				mHandler.removeCallbacks(mRunnable);
			}
		}

		private void recycle(Bitmap bitmap) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			// ダブルタップ対応
			// 他のアプリへのリダイレクト
			if (WallpaperManager.COMMAND_TAP.equals(action)) {
				if (isDoubletap()) {
					// Only once the trial has ended does a double tap open the given address
					// through ArtsUtils.startActivity. During the trial, taps only update
					// mTouchTime.
					if (!LiveWallpaperService.sDuaringTrial) {
						// 正式入手
						ArtsUtils.startActivity(LiveWallpaperService.this,
								"http://apps-portal.example/lite/market.php?from=pesolwphimawarifree&type=detail&val=org.garvivo.android.pesolwphimawari&class=LiveWallpaperService");
					}
				}
			}

			// Every command, tap or not, still goes to the default handling.
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		/**
		 * A tap counts as double when it lands within 200 ms of the previous one. mTouchTime is
		 * updated on every call, so a quick third tap also counts. Example: taps at 1000 and 1150
		 * ms give a diff of 150, so true.
		 */
		private boolean isDoubletap() {
			boolean doubleTap = false;

			long time = System.currentTimeMillis();
			long diff = Math.abs(time - mTouchTime);
			if (diff < 200) {
				doubleTap = true;
			}

			mTouchTime = time;

			return doubleTap;
		}
	}
}
