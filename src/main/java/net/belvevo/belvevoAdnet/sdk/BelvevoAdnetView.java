/*
 * Layout that hosts one banner. Construction creates a BannerAd, sets its media id when one is
 * given, and starts it with this view as container. Later window visibility changes clear or
 * resume it. Errors in either path are caught and logged rather than thrown to the caller.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.belvevo.belvevoAdnet.constants.AdNetConstants;
import net.belvevo.belvevoAdnet.db.DbAccess;
import net.belvevo.belvevoAdnet.dialog.AdDialog;
import net.belvevo.belvevoAdnet.log.SdkUtil;

public class BelvevoAdnetView extends RelativeLayout implements AdNetConstants{
    
    public static boolean debugMode = false;
	private String adTag;
	
	private DbAccess settingsStore;
	private BannerAd banner = null;
	
	private boolean skipFirstShow = true;
	private String mediaId;

	public BelvevoAdnetView(Context context) {
		super(context);
		init(context,null);
	}

	/**
	 * 正しい初期化メソッド
	 * @param context
	 * @param attrs
	 */
	public BelvevoAdnetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A null namespace matches the unprefixed MEDIA_ID attribute.
		mediaId = attrs.getAttributeValue(null, "MEDIA_ID"); // ここで MEDIA_ID を読み込む
		init(context, mediaId);
	}
	
	public void init(Context context, String mediaId){
		try{
			if(settingsStore == null){
				settingsStore = DbAccess.getInstance(context);
			}
			banner = BannerAd.create();
			if(mediaId != null){
				banner.setMediaId(mediaId);
			}
			banner.start(context, this);
		}catch (Throwable th) {
			SdkUtil.logException(context, "BelvevoAdnetView", "9001", th);
			return;
		} finally {
			if (null != settingsStore) {
				settingsStore.release();
			}
		}
	}
	
	
	   
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
		try{
			// Only GONE clears the banner; INVISIBLE leaves it running.
			if (visibility == View.GONE){
				banner.clear();
			} else if (visibility == View.VISIBLE){
				// init already started the banner, so the first VISIBLE only clears the flag, and
				// later ones resume it.
				if(!skipFirstShow ){
					banner.resume(getContext());
				} else {
					skipFirstShow = false;
				}
				// Dialogs are re-enabled on every VISIBLE, the first one included.
				AdDialog.enableDialog(true);
			}
		} catch (Throwable th) {
			SdkUtil.logException(getContext(), "BelvevoAdnetView", "9001", th);
			return;
		} finally {
			settingsStore.release();
		}
    }
	
}
