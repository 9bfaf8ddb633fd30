/*
 * Replaces the login dialog's content with a customer-service page, filling five text views from
 * SDKSettings and wiring the back button. Back returns to the login layout when the dialog has a
 * callback set, and otherwise closes the dialog.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dornebex.login.LoginDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

/**
 * 客服信息（来自初始化）
 */
public class KFServiceLayout implements View.OnClickListener {
	private Context context;
	private LoginDialog loginDialog;

	public KFServiceLayout(LoginDialog loginDialog, int layoutId) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;
		// The layout must be set first, because every findViewById below looks up views in this
		// new content.
		loginDialog.setContentView(layoutId);
		setText("kf_phone", "sh_kf_phone", SDKSettings.kf_phone);
		setText("kf_qq", "sh_kf_qq", SDKSettings.kf_qq);
		setText("kf_weixin", "sh_kf_weixin", SDKSettings.kf_weixin);
		setText("kf_time", "sh_kf_time", SDKSettings.kf_time);
		setText("kf_qqun", "sh_kf_qqun", SDKSettings.kf_qqun);
		loginDialog.findViewById(ResourceUtil.getId(context, "kf_back_btn")).setOnClickListener(this);
	}

	/**
	 * Shows the localized label followed by the value, so an empty SDKSettings field leaves only
	 * the label visible.
	 */
	private void setText(String viewName, String labelName, String value) {
		TextView view = (TextView) loginDialog.findViewById(ResourceUtil.getId(context, viewName));
		view.setText(context.getString(ResourceUtil.getStringId(context, labelName)) + value);
	}

	@Override
	public void onClick(View v) {
		// 从登录页打开时回到登录页，单独打开时关闭
		if (loginDialog.callback != null) {
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		} else {
			loginDialog.dismiss();
		}
	}
}
