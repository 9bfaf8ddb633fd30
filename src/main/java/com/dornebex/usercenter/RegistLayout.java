/*
 * Shows the account registration page inside the login dialog and handles its three buttons:
 * register, back to login, and the agreement link. Registration checks the input, builds signed
 * and Base64-encoded parameters, and posts them to "user/register" with a single attempt. On
 * result code 0 it saves the credentials in the "deepsea" preferences and returns to the login
 * page; any other code or a failed request shows a toast.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

/**
 * 账号注册
 */
public class RegistLayout implements View.OnClickListener {
	/**
	 * Passed to gotoRegistItem so the agreement page knows it was opened from registration.
	 */
	private static final int FROM_REGIST = 1;
	private Context context;
	private LoginDialog loginDialog;
	private EditText accountEdit;
	private EditText pwdEdit;

	public RegistLayout(LoginDialog loginDialog, int layoutId) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;
		loginDialog.setContentView(layoutId);
		accountEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "regist_account_edit"));
		pwdEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "regist_pwd_edit"));
		loginDialog.findViewById(ResourceUtil.getId(context, "regist_btn")).setOnClickListener(this);
		loginDialog.findViewById(ResourceUtil.getId(context, "regist_back_btn")).setOnClickListener(this);
		loginDialog.findViewById(ResourceUtil.getId(context, "reg_agree")).setOnClickListener(this);
		// Lets InitUtil show or hide the user-agreement and logo views of the layout that was just
		// set.
		InitUtil.isShowUserPro(loginDialog, context);
		InitUtil.isShowLogo(loginDialog, context);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click and compared with the clicked view's id, so a
		// view with an unmatched id is ignored.
		int id = v.getId();
		if (id == ResourceUtil.getId(context, "regist_btn")) {
			regist();
		} else if (id == ResourceUtil.getId(context, "regist_back_btn")) {
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		} else if (id == ResourceUtil.getId(context, "reg_agree")) {
			loginDialog.gotoRegistItem(FROM_REGIST);
		}
	}

	private void regist() {
		final String account = accountEdit.getEditableText().toString();
		final String pwd = pwdEdit.getEditableText().toString();
		// An empty account stops here with a toast, and no request is sent.
		if (account.equals("")) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
			return;
		}
		// Accepts 6 to 15 characters inclusive: a 5-character password is rejected, while 6 and 15
		// pass.
		if (pwd.length() < 6 || pwd.length() > 15) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error")));
			return;
		}
		// The signed string lists gameId, channelId, account, password and then device info,
		// because isAddDevice is true.
		String info = RSAUtils.getRegisterAndLoginParams(new String[] { SDKSettings.gameId, SDKSettings.channelId },
				new String[] { account, pwd }, null, true);
		HashMap<String, String> param = new HashMap<String, String>();
		// The whole signed string travels Base64-encoded in the single "param" field.
		param.put("param", Utils.getBase64(info));
		param.put("model", Utils.toURLEncoded(SDKSettings.model));
		param.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		// One attempt only, and the cast requires the dialog's context to be an Activity so the
		// loading dialog can be shown.
		AsyncHttp.doPostAsync(1, "user/register", param, new ShHttpResponse((Activity) context,
				context.getString(ResourceUtil.getStringId(context, "shsdk_init_regist_ing"))) {
			@Override
			public void onSuccess(int code, String msg) {
				if (code == 0) {
					// Saving the credentials before reopening the login layout lets that page read
					// the new account.
					SharedPreferences.Editor editor = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE).edit();
					editor.putString("username", account);
					editor.putString("password", pwd);
					editor.commit();
					new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
				} else if (code == -4) {
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_user_exited")));
				} else {
					ToastUtil.show(context, msg);
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Any non-200 status, connection failure or unparsable reply lands here, and all
				// of them show the same time-out tip.
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
			}
		});
	}
}
