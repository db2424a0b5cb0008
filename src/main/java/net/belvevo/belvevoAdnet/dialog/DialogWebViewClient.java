package net.belvevo.belvevoAdnet.dialog;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DialogWebViewClient extends WebViewClient {

	private AdDialog owner = null;

	/**
	 * コンストラクタ
	 *
	 * @param owner
	 */
	DialogWebViewClient( AdDialog owner ) {
		this.owner = owner;
	}

	@Override
	public final void onPageFinished( WebView wv, String url ) {

		// 画面の更新後に状態を更新
		owner.updateBackButton();
		owner.updateForwardButton();

	}

	@Override
	public final boolean shouldOverrideUrlLoading( WebView view, String url ){
		boolean result = true;
		if( url != null && url.startsWith( "market://" ) ) {
			//PlayStoreアプリ起動、ダイアログは閉じる
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	view.getContext().startActivity(intent);
			// Dismissing does not call the dialog's onCancel, so the shared guard is reset here
			// instead.
			AdDialog.enableDialog( true );
			owner.dialog.dismiss();
		}else{
			view.loadUrl( url );
		}
		return result;
	}

}
