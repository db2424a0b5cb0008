/*
 * Handles link clicks in an ad's WebView, either handing the target to another app or opening it
 * in an in-app browser dialog. shouldOverrideUrlLoading first swaps the did=1 placeholder for the
 * device key. It then picks the external path from adConfig's browser type or from markers in the
 * URL; otherwise showDialog builds a dialog with a Done button, a WebView and a
 * back/forward/reload/open-in-browser toolbar. The static canShowDialog flag is cleared when a
 * dialog opens and set again by Done, the browser button, cancel or enableDialog, so links that
 * need a dialog are ignored while one is open. Inside the dialog, DialogWebViewClient loads pages
 * and calls updateBackButton and updateForwardButton after each one.
 */
package net.belvevo.belvevoAdnet.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import net.belvevo.belvevoAdnet.constants.AdNetConstants;
import net.belvevo.belvevoAdnet.log.SdkUtil;
import net.belvevo.belvevoAdnet.sdk.a.AdInfo;
import net.belvevo.belvevoAdnet.view.listener.PictureCallback;

/**
 * 内部ブラウザとして広告クリック時の画面レンダリング処理
 * を行います。
 *
 */
public final class AdDialog extends WebViewClient
implements View.OnClickListener, DialogInterface.OnCancelListener, AdNetConstants {

    private Button doneButton;
    private ImageButton forwardButton;
    private ImageButton backButton;
    private ImageButton reloadButton;
    private ImageButton browserButton;
    private String currentUrl;
    Dialog dialog;
    /**
     * Height given to each toolbar button; createButtonParams pairs it with zero width and weight
     * 1.
     */
    private int buttonHeight = LayoutParams.WRAP_CONTENT;
    private WebView webView;
    /**
     * Static, so one flag gates dialogs for every AdDialog instance; showDialog clears it and each
     * close path sets it again.
     */
    static boolean canShowDialog = true;
    private int loadMode;
    private AdInfo adConfig = null;

    /**
     * @param adConfig 広告設定
     */
    public AdDialog(AdInfo adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * Returns null when the asset cannot be opened (logged here with code 2002) or cannot be
     * decoded, so a missing back.png leaves backButton without an image instead of failing
     * showDialog. The only IOException that escapes comes from closing the stream.
     */
    private static Bitmap loadAssetBitmap(Context context, String fileName)
    throws IOException {
        Bitmap bitmap = null;
        AssetManager assetMgr = null;
        InputStream src = null;
        try {
            assetMgr = context.getResources().getAssets();
            src = assetMgr.open(fileName);
            bitmap = BitmapFactory.decodeStream(src);
        } catch (IOException e) {
            SdkUtil.logException(context, "BelvevoAdNetWebViewCallback", "2002", e);
        } finally {
            if (src != null)
                src.close();
        }
        return bitmap;
    }

    /**
     * Zero width with weight 1.0 makes the toolbar share its width by weight, so the four buttons
     * each get a quarter; a fresh object is returned for each view.
     */
    private LayoutParams createButtonParams() {
        return new LayoutParams(0, buttonHeight, 1.0f);
    }

    /**
     * ダイアログを表示可能な状態に戻します。
     *
     * @param flag
     */
    public static void enableDialog(boolean flag) {
        // Clearing the guard lets the next shouldOverrideUrlLoading open a dialog again;
        // DialogWebViewClient calls this after dismissing the dialog itself, since dismiss does
        // not trigger onCancel.
        canShowDialog = true;
    }

    /**
     * Needs webView and backButton, so it may run only after showDialog has created them;
     * DialogWebViewClient calls it from onPageFinished and onClick calls it after every button.
     */
    final void updateBackButton(){
        if(webView.canGoBack()){
            backButton.setEnabled(true);
        }else {
            backButton.setEnabled(false);
        }
    }

    /**
     * ダイアログを表示します。
     *
     * @param context
     * @param url
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showDialog(Context context, String url) {
        // A new Dialog and view tree are built on every call, replacing the references held in the
        // fields.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnCancelListener(this);

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout toolbarLayout = new LinearLayout(context);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient( new DialogWebViewClient( this ) );
        // Weight 1.0 gives the WebView the height left between the header and the toolbar, which
        // keep their natural sizes.
        LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f);

        doneButton = new Button(context);
        doneButton.setOnClickListener(this);
        // Label設定
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            doneButton.setText("閉じる");
        } else {
            doneButton.setText("Done");
        }
        headerLayout.addView(doneButton);

        // Button設定
        browserButton = new ImageButton(context);
        browserButton.setOnClickListener(this);
        backButton = new ImageButton(context);
        backButton.setOnClickListener(this);
        forwardButton = new ImageButton(context);
        forwardButton.setOnClickListener(this);
        reloadButton = new ImageButton(context);
        reloadButton.setOnClickListener(this);

        // The catch below only sees failures from closing an asset stream; unreadable images come
        // back as null instead.
        try {
            reloadButton.setImageBitmap(AdDialog.loadAssetBitmap(context, "reload.png" ));
            forwardButton.setImageBitmap(AdDialog.loadAssetBitmap( context, "forward.png" ));
            backButton.setImageBitmap(AdDialog.loadAssetBitmap( context, "back.png" ));
            browserButton.setImageBitmap(AdDialog.loadAssetBitmap( context, "browser.png" ));

        } catch (IOException e) {
            SdkUtil.logException(context, "BelvevoAdNetWebViewCallback", "9001", e );
        }

        toolbarLayout.addView(backButton, createButtonParams());
        toolbarLayout.addView(forwardButton, createButtonParams());
        toolbarLayout.addView(reloadButton, createButtonParams());
        toolbarLayout.addView(browserButton, createButtonParams());

        rootLayout.addView(headerLayout);
        rootLayout.addView(webView, webParam);
        rootLayout.addView(toolbarLayout);

        dialog.setContentView(rootLayout);

        // The client was set before this load, so onPageFinished for the first page already
        // reaches DialogWebViewClient and sets the back and forward buttons.
        webView.loadUrl(url);
        webView.setPictureListener( new PictureCallback() );
        dialog.show();

        // Cleared only after the dialog is shown; from here on shouldOverrideUrlLoading ignores
        // links that would need a dialog until a close path sets it back.
        AdDialog.canShowDialog = false;
    }

    /**
     * 進むボタンの有効状態を更新します。
     */
    final void updateForwardButton(){
        if(webView.canGoForward()){
            forwardButton.setEnabled(true);
        }else {
            forwardButton.setEnabled(false);
        }
    }

	@Override
	public final void onClick(View view) {
        // Done and the browser button reset the shared flag themselves because dismiss does not
        // fire onCancel.
        if (view == doneButton) {
            AdDialog.canShowDialog = true;
            dialog.dismiss();
        } else if (view == backButton) {
            // goBack and goForward navigate asynchronously, so the update at the end of this
            // method may still see the old history; onPageFinished corrects the buttons once the
            // page loads.
            webView.goBack();
        } else if (view == forwardButton) {
            webView.goForward();
        } else if (view == reloadButton) {
            webView.reload();
        } else if (view == browserButton) {
        	AdDialog.canShowDialog = true;
        	dialog.dismiss();
        	// Opens the page the dialog shows now, which after in-dialog navigation may differ
        	// from the URL the dialog was opened with.
        	String url = webView.getUrl();
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	view.getContext().startActivity(intent);
        }
        // Runs for every button, including after Done and the browser button have dismissed the
        // dialog.
        updateBackButton();
        updateForwardButton();
    }

    /**
     * 戻るキーや外側のタップで閉じられた時も、次のダイアログを表示可能にします。
     */
    @Override
    public final void onCancel(DialogInterface d) {
        AdDialog.canShowDialog = true;
    }

    /**
     * Webリンクをクリックなどでアクセスする前に呼ばれます。
     * URL中の did=1 をデバイスキーに置き換えます。
     * ブラウザの種類に応じて外部ブラウザへ飛ばす処理へ分岐します。
     */
	@Override
    public final boolean shouldOverrideUrlLoading(WebView wv, String url) {
        // A substring check: a link such as ...&did=1&x=2 becomes ...&did=<key>&x=2, and when
        // getDeviceKey returns null the placeholder stays as it was.
        if (url.indexOf("did=1") >= 0) {
            // デバイスキーの取得
            String did = SdkUtil.getDeviceKey(wv.getContext());
            if (did != null) {
                url = url.replaceAll("did=1", "did=" + did);
            }
        }

        if (adConfig != null
                && (adConfig.getBrowserType() == 1
						|| url.indexOf("&br=1") >= 0 || url.indexOf("?br=1") >= 0 || url.indexOf("market://") >= 0)) {

            // ブラウザ起動
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			wv.getContext().startActivity(intent);

		}else if (AdDialog.canShowDialog) {
            showDialog(wv.getContext(), url);
		}
        // Returning true for every URL keeps the ad's own WebView from navigating away from the
        // ad.
        return true;
    }
}
