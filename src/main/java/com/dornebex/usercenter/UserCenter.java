/*
 * Abstract base for the user-center pages. onShow sets a layout, registers this object as the
 * click listener on six named views, and then shows the dialog. Subclasses decide what each click
 * does in onClick and implement onButtonClick for the commit button.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.view.View;

import com.dornebex.login.LoginDialog;
import com.dornebex.util.ResourceUtil;

/**
 * 用户中心各页（修改密码、找回密码、绑定邮箱、绑定手机）的基类：
 * 切换布局并把标签、返回与提交交给 onClick
 */
public abstract class UserCenter implements View.OnClickListener {
	protected Context context;
	protected LoginDialog loginDialog;
	/**
	 * These four views are kept so subclasses can tell which tab was clicked, or change how it
	 * looks.
	 */
	protected View findPwd;
	protected View modifyPwd;
	protected View bandEmail;
	protected View bandPhone;

	public void onShow(LoginDialog loginDialog, int layout) {
		this.loginDialog = loginDialog;
		this.context = loginDialog.context;
		loginDialog.setContentView(layout);
		modifyPwd = bind("modify_pwd");
		findPwd = bind("find_pwd");
		bandEmail = bind("band_email");
		bandPhone = bind("band_phone");
		bind("usercener_back");
		bind("usercenter_commit");
		// The dialog is shown only after every listener is attached.
		loginDialog.show();
	}

	/**
	 * Each named id must exist in the current layout; a null view here would throw on
	 * setOnClickListener.
	 */
	private View bind(String name) {
		View view = loginDialog.findViewById(ResourceUtil.getId(context, name));
		view.setOnClickListener(this);
		return view;
	}

	/** 提交按钮 */
	public abstract void onButtonClick();
}
