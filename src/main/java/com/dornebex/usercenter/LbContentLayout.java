/*
 * Replaces the login dialog's content with the announcement page, showing SDKSettings.lb_title and
 * lb_content. Its back button rebuilds the login layout in the same dialog.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dornebex.login.LoginDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

/**
 * 公告全文
 */
public class LbContentLayout implements View.OnClickListener {
	private Context context;
	private LoginDialog loginDialog;

	public LbContentLayout(LoginDialog loginDialog, int layoutId) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;
		loginDialog.setContentView(layoutId);
		((TextView) loginDialog.findViewById(ResourceUtil.getId(context, "lb_title"))).setText(SDKSettings.lb_title);
		((TextView) loginDialog.findViewById(ResourceUtil.getId(context, "lb_content"))).setText(SDKSettings.lb_content);
		loginDialog.findViewById(ResourceUtil.getId(context, "lb_back_btn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back swaps the content back to the login layout rather than dismissing the dialog.
		new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
	}
}
