/*
 * A dialog that login, registration and user center pages share. Each page swaps in its own
 * layout, and the agreement page returns to the registration page it came from.
 */
package com.dornebex.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.usercenter.PhoneRegistLayout;
import com.dornebex.usercenter.RegistLayout;
import com.dornebex.util.ResourceUtil;

/**
 * 登录、注册、用户中心等页面共用的对话框，各页面通过 setContentView 切换
 */
public class LoginDialog extends Dialog {
	/** 用户协议从手机注册页打开 */
	public static final int FROM_PHONE_REGIST = 2;
	/**
	 * The dialog context that pages use to look up resources.
	 */
	public Context context;
	/** 应用的登录回调 */
	public LoginCallback callback;

	public LoginDialog(Context context, LoginCallback callback) {
		super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
		this.context = context;
		this.callback = callback;
		// Touches outside do not close it. Back behaves as the style and the Dialog defaults
		// decide.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示用户协议，返回时回到打开它的注册页
	 */
	public void gotoRegistItem(final int from) {
		setContentView(ResourceUtil.getLayoutId(context, "sh_user_agreement_dialog"));
		findViewById(ResourceUtil.getId(context, "agreement_back_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any value other than FROM_PHONE_REGIST goes back to the account registration
				// page.
				if (from == FROM_PHONE_REGIST) {
					new PhoneRegistLayout(LoginDialog.this, ResourceUtil.getLayoutId(context, "sh_regist_phone_dialog"));
				} else {
					new RegistLayout(LoginDialog.this, ResourceUtil.getLayoutId(context, "sh_regist_dialog"));
				}
			}
		});
	}
}
