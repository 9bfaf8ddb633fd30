/*
 * Keeps at most one loading dialog in a static field, replacing any earlier one.
 */
package com.dornebex.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * 网络请求时的加载框
 */
public class ProgressDialogUtils {
	private static Dialog dialog;

	public static void show(Activity activity, String text) {
		// Closes the previous dialog first. It is closed even when the new one is skipped because
		// the activity is finishing.
		dismiss();
		if (activity.isFinishing()) {
			return;
		}
		dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "sh_progress_dialog"));
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "sh_dialog_progress"));
		// Not cancelable, so only dismiss() removes it and the back key does not.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(ResourceUtil.getId(activity, "id_tv_loadingmsg"))).setText(text);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later show starts fresh.
		dialog = null;
	}
}
