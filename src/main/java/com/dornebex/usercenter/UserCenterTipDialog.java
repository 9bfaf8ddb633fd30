/*
 * Builds the non-cancelable success tip dialog for the user center. Its confirm button forwards to
 * the listener given to the builder. The builder keeps the last dialog it created so dialogDismiss
 * can close it later.
 */
package com.dornebex.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dornebex.util.ResourceUtil;

/**
 * 用户中心的成功提示框
 */
public class UserCenterTipDialog extends Dialog {
	public UserCenterTipDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener positiveListener;
		private UserCenterTipDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Creates the dialog but does not show it; a new instance replaces the one kept by the
		 * builder.
		 */
		public UserCenterTipDialog Create() {
			dialog = new UserCenterTipDialog(context, ResourceUtil.getStyleId(context, "sh_dialog"));
			dialog.setContentView(ResourceUtil.getLayoutId(context, "sh_user_center_tip_dialog"));
			// Back and outside taps are ignored, so the dialog can only be closed through the
			// confirm listener or dialogDismiss.
			dialog.setCancelable(false);
			dialog.findViewById(ResourceUtil.getId(context, "tip_confirm_btn")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setPositiveButton must have been called before the user confirms, since
					// positiveListener is used without a null check.
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			return dialog;
		}

		/**
		 * Does nothing if Create has not been called yet.
		 */
		public void dialogDismiss() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
