/*
 * Builds the launcher screen. setupViews picks Japanese or English images by locale, hides the
 * comic section outside Japan, sizes the title banner to the display width and routes every
 * clickable view to one onClick. onClick dispatches by view id to external pages, the share
 * dialog, two in-app activities, or a confirmation dialog that opens the system live wallpaper
 * chooser. An AdManager is created and started on each onCreate.
 */
package org.garvivo.android.pesolwphimawarifree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MainActivity extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupViews();

		// 広告
		AdManager adManager = new AdManager(this);
		adManager.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// updateViews has an empty body, so resuming changes nothing on screen.
		updateViews();
	}

	private void setupViews() {
		setContentView(R.layout.main);

		boolean japanLocale = ArtsUtils.isJapan();

		// 480 is used only when no default display is returned.
		int displayWidth = 480;
		Display display = getWindowManager().getDefaultDisplay();
		if (display != null) {
			displayWidth = display.getWidth();
		}

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.thumb_large);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// タイトルバナー
		ImageView imageTitleBanner = (ImageView) findViewById(R.id.ImageTitleBanner);
		// Height is scaled so the banner keeps the bitmap's aspect ratio at full display width: a
		// 600x300 bitmap on a 480-pixel display gives 300*480/600 = 240.
		imageTitleBanner.setLayoutParams(new LinearLayout.LayoutParams(
				displayWidth, bitmapHeight * displayWidth / bitmapWidth));
		imageTitleBanner.setImageBitmap(bitmap);

		// 現実のペソ
		ImageView imageComic = (ImageView) findViewById(R.id.ImageComic);
		LinearLayout layoutComic = (LinearLayout) findViewById(R.id.LayoutComic);

		// 評価ボタン
		ImageButton buttonUpdate = (ImageButton) findViewById(R.id.ButtonCheckUpdate);

		// ペソ組
		ImageView imagePesoMawashi = (ImageView) findViewById(R.id.ImagePesoMawashi);

		// Both branches set the same views. Only the Japanese branch shows the comic layout; GONE
		// in the other also frees its space in the layout.
		if (japanLocale) {
			// ペソ時計
			((ImageView) findViewById(R.id.ImageClockBanner))
					.setImageResource(R.drawable.peso_clock);

			((ImageView) findViewById(R.id.ImagePesoMemo))
					.setImageResource(R.drawable.peso_memo_07);

			buttonUpdate.setImageResource(R.drawable.review);

			// 現実のペソ
			layoutComic.setVisibility(View.VISIBLE);

			// ペソ組
			imagePesoMawashi.setImageResource(R.drawable.pesoma_banner);

		} else {
			// ペソ時計
			((ImageView) findViewById(R.id.ImageClockBanner))
					.setImageResource(R.drawable.peso_clock_en);

			((ImageView) findViewById(R.id.ImagePesoMemo))
					.setImageResource(R.drawable.peso_memo_07_en);

			buttonUpdate.setImageResource(R.drawable.review_en);

			// 現実のペソ
			layoutComic.setVisibility(View.GONE);

			// ペソ組
			imagePesoMawashi.setImageResource(R.drawable.pesoma_banner_en);
		}

		// 評価ボタン
		buttonUpdate.setOnClickListener(this);

		// 現実のペソ
		imageComic.setOnClickListener(this);

		// ペソ組
		imagePesoMawashi.setOnClickListener(this);

		// ペソ時計
		findViewById(R.id.ImageClockBanner).setOnClickListener(this);

		// ペソメモ
		findViewById(R.id.ImagePesoMemo).setOnClickListener(this);

		// 壁紙を共有
		findViewById(R.id.TextShare).setOnClickListener(this);

		// ペソ！ブログ
		findViewById(R.id.ImagePesoBlog).setOnClickListener(this);

		// ライブ壁紙を設定するボタン
		findViewById(R.id.ButtonSetLiveWallpaper).setOnClickListener(this);
	}

	private void updateViews() {
	}

	@Override
	public void onClick(View v) {
		// Views are told apart only by id; a registered view whose id has no branch below does
		// nothing when clicked.
		final int id = v.getId();

		if (id == R.id.ButtonSetLiveWallpaper) {
			// ライブ壁紙を設定するボタン
			startLiveWallpaperChooser();
		} else if (id == R.id.ImageClockBanner) {
			// ペソ時計
			ArtsUtils
					.startActivityFromActivity(
							this,
							"http://apps-portal.example/lite/market.php?from=pesolwphimawarifree&type=detail&val=org.garvivo.android.pesoclocklite");
		} else if (id == R.id.TextShare) {
			// 壁紙を共有
			Share.openDialog(this);
		} else if (id == R.id.ButtonCheckUpdate) {
			// 評価
			ArtsUtils
					.startActivityFromActivity(
							this,
							"http://apps-portal.example/lite/market.php?from=pesolwphimawarifree&type=detail&val=org.garvivo.android.pesolwphimawarifree");
		} else if (id == R.id.ImagePesoMawashi) {
			// ペソ組
			ArtsUtils
					.startActivityFromActivity(this,
							"http://apps-portal.example/lite/market.php?from=pesolwphimawarifree&type=detail&val=org.garvivo.android.pesomawashi");

		} else if (id == R.id.ImageComic) {
			// 現実のペソ
			Intent intent = new Intent(this.getApplicationContext(),
					ComicActivity.class);
			// The application context only supplies the package for the explicit component, so the
			// activity still starts.
			startActivity(intent);

		} else if (id == R.id.ImagePesoMemo) {
			// ペソメモ
			ArtsUtils
					.startActivityFromActivity(this,
							"http://apps-portal.example/lite/market.php?from=pesolwphimawarifree&type=detail&val=org.garvivo.android.pesomemo");

		} else if (id == R.id.ImagePesoBlog) {
			// 開発ブログ
			Intent intent = new Intent(getApplication(), BlogActivity.class);
			// Opens the in-app blog screen through an explicit Intent, as the comic branch does.
			startActivity(intent);
		}
	}

	/**
	 * Shows an explanation first. The chooser opens only after OK, and the dialog has no negative
	 * button.
	 */
	private void startLiveWallpaperChooser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.setting_desc);

		// OK
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(
									"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
							// Any exception from startActivity, such as no activity handling the
							// chooser action, is swallowed, so on such devices OK just closes the
							// dialog.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							// 起動できない場合は無視する
						}
					}
				});

		builder.show();
	}

}
