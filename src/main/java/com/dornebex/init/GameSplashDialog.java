/*
 * Shows a full-screen splash dialog with an image loaded from the app's assets and dismisses it
 * after 2.5 seconds, or at once if the image cannot be loaded. The context must be an Activity,
 * because the delayed check casts it.
 */
package com.dornebex.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SHLog;

import java.io.InputStream;

public class GameSplashDialog extends Dialog {

	/**
	 * Kept for resource lookups and for the Activity state check before dismissal.
	 */
	private Context context;

	public GameSplashDialog(Context context) {
		super(context);
		this.context = context;
	}

	public GameSplashDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private Bitmap bit;
	private ImageView iv_bg;

	private void onSplashStop() {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(context,
				"sh_show_flash_activity"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		iv_bg = (ImageView) findViewById(ResourceUtil.getId(
				context, "iv_show_bg"));
		// Any failure while opening or decoding leaves bit null, which leads to immediate
		// dismissal below.
		try {
			InputStream is = context.getAssets().open("sh_start_image.jpg");
			bit = BitmapFactory.decodeStream(is);
			is.close();
			iv_bg.setImageBitmap(bit);
		} catch (Exception e) {
		}
		if (bit != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Skips dismissal if the hosting activity was destroyed or is finishing during
					// the delay.
					if (!((Activity) context).isDestroyed()
							&& !((Activity) context).isFinishing()) {
						onSplashStop();
					}
				}
			}, 2500);
		} else {
			// 未检测到广告图片，直接进入主界面
			SHLog.i("No adding welcomeImage");
			onSplashStop();
		}
	}

}
