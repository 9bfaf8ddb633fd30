/*
 * A privacy notice that cannot be dismissed except through its confirm and cancel buttons. Each
 * button hands this dialog to the listener, which decides whether to cancel it.
 */
package com.dornebex.notice;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dornebex.util.ResourceUtil;

/**
 * 隐私政策提示：同意或不同意
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {

	/**
	 * Each method receives the dialog so the listener can close it.
	 */
	public interface OnNoticeDialogClickListener {
		void onConfirmClick(Dialog dialog);

		void onCancelClick(Dialog dialog);
	}

	private final Activity activity;
	private OnNoticeDialogClickListener listener;

	public NoticeDialog(Activity activity) {
		super(activity, ResourceUtil.getStyleId(activity, "sh_dialog"));
		this.activity = activity;
		setContentView(ResourceUtil.getLayoutId(activity, "sh_notice_dialog"));
		// setCancelable(false) leaves back-key dismissal off, so one of the two buttons has to be
		// pressed.
		setCancelable(false);
		findViewById(ResourceUtil.getId(activity, "notice_confirm_btn")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(activity, "notice_cancel_btn")).setOnClickListener(this);
	}

	/**
	 * Must be called before the user can click, since onClick calls the listener without a null
	 * check.
	 */
	public void setOnNoticeDialogClickListener(OnNoticeDialogClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any click other than the confirm button, including the cancel button, is treated as
		// cancel.
		if (v.getId() == ResourceUtil.getId(activity, "notice_confirm_btn")) {
			listener.onConfirmClick(this);
		} else {
			listener.onCancelClick(this);
		}
	}
}
