/*
 * Runs the change-password screen. onShow binds the account, old, new and confirm fields and the
 * back link, and pre-fills the saved username. onButtonClick validates the input, builds a request
 * string with RSAUtils from account, old and new password, Base64-encodes it and posts it
 * asynchronously. On code 0 the new password is written to shared preferences and the local user
 * table, and the login screen is rebuilt. onClick routes commit to onButtonClick and the other
 * buttons to sibling screens, enabling again the modifyPwd button that onShow disables.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.User;
import com.dornebex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ModifyPwd extends UserCenter {
	private EditText accountEdit;
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmEdit;
	private TextView tv1;
	String userName;
	ArrayList<User> user;

	@Override
	public void onButtonClick() {
		String account = accountEdit.getEditableText().toString();
		String oldPwd = oldPwdEdit.getEditableText().toString();
		String newPwd = newPwdEdit.getEditableText().toString();
		String confirmPwd = confirmEdit.getEditableText().toString();
		// The order of checks is: account present, new length, old present, new present, confirm
		// present, confirm equal. For example, an empty account with a 5-character new password
		// shows only the account toast.
		if ((account != null) && (!account.equals(""))) {
			// Both bounds are inclusive: lengths 6 and 15 pass, 5 and 16 are rejected before the
			// old password is even checked.
			if ((newPwd.length()) < 6 || (newPwd.length() > 15)) // 判断输入密码长度，不符合返回
			{
				ToastUtil
						.show(context,
								context.getString(ResourceUtil.getStringId(
										context, "shsdk_regist_pwd_error")));
				return;
			}
			if ((oldPwd != null) && (!oldPwd.equals(""))) {
				if ((newPwd != null) && (!newPwd.equals(""))) {
					if ((confirmPwd != null) && (!confirmPwd.equals(""))) {
						// The comparison is exact and case-sensitive: "Abc123" against "abc123"
						// gives the mismatch toast.
						if (!confirmPwd.equals(newPwd)) {
							ToastUtil
									.show(context,
											context.getString(ResourceUtil
													.getStringId(context,
															"shsdk_modify_pwd_confirm_err")));
							return;
						}
						// The order account, old, new is what RSAUtils reads. Unlike FindPwd, no
						// game or channel arrays are passed and the flag is true.
						String[] userData = { account, oldPwd, newPwd };
						String requestBody = RSAUtils.getRegisterAndLoginParams(
								null, userData, null, true);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("param", Utils.getBase64(requestBody));
						map.put("model", Utils.toURLEncoded(SDKSettings.model));
						map.put("sdk_ver",
								Utils.toURLEncoded(SDKSettings.SDK_VERSION));
						String modifyPwdUrl = "user/pwd_change";
						AsyncHttp.doPostAsync(1,
								modifyPwdUrl, map, new ShHttpResponse(
										(Activity) context, context
												.getString(ResourceUtil
														.getStringId(context,
																"shsdk_modify_pwd_ing"))) {
									@Override
									public void onError(int errorNo,
											String strMsg) {
										// Any transport failure shows the timeout text, whatever
										// errorNo says.
										ToastUtil
												.show(context,
														context.getString(ResourceUtil
																.getStringId(
																		context,
																		"shsdk_request_time_out_tip")));
									}

									@Override
									public void onSuccess(int code, String msg) {
										DatabaseHelper helper = new DatabaseHelper(
												context);

										// Besides 0 only -1, -2 and -9 get a toast; -9 reports a
										// wrong old password and any other code shows nothing.
										if (code == 0) {
											ToastUtil
													.show(context,
															context.getString(ResourceUtil
																	.getStringId(
																			context,
																			"shsdk_modify_pwd_success")));
											// The new password is stored under the same "password"
											// key LoginLayout reads, and updateSqlPwd changes the
											// history row behind its dropdown. Both finish before
											// the LoginLayout below is built, so it shows the new
											// value.
											SharedPreferences sp = context
													.getSharedPreferences(
															"deepsea",
															Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sp.edit();
											editor.putString("password", newPwd);
											editor.commit();
											helper.updateSqlPwd(account, newPwd);
											new LoginLayout(
													loginDialog,
													ResourceUtil
															.getLayoutId(
																	context,
																	"sh_login_dialog"));
										} else if (code == -1) {
											ToastUtil
													.show(context,
															context.getString(ResourceUtil
																	.getStringId(
																			context,
																			"shsdk_modify_pwd_fail")));
										} else if (code == -2) {
											ToastUtil
													.show(context,
															context.getString(ResourceUtil
																	.getStringId(
																			context,
																			"shsdk_http_param_error")));
										} else if (code == -9) {
											ToastUtil
													.show(context,
															context.getString(ResourceUtil
																	.getStringId(
																			context,
																			"shsdk_input_wrong_pwd")));
										}
									}
								});
					} else {
						ToastUtil
								.show(context,
										context.getString(ResourceUtil
												.getStringId(context,
														"shsdk_modify_pwd_confirm_null")));
					}
				} else {
					ToastUtil
							.show(context, context.getString(ResourceUtil
									.getStringId(context,
											"shsdk_modify_pwd_new_null")));
				}
			} else {
				ToastUtil.show(context, context.getString(ResourceUtil
						.getStringId(context, "shsdk_modify_pwd_old_null")));
			}
		} else {
			ToastUtil
					.show(context,
							context.getString(ResourceUtil.getStringId(context,
									"shsdk_band_need_account")));
		}

	}

	@Override
	public void onShow(LoginDialog loginDialog, int layout) {
		super.onShow(loginDialog, layout);
		// The inherited modifyPwd button stays disabled while this screen is shown; the find,
		// email and phone branches of onClick enable it again.
		modifyPwd.setEnabled(false);
		this.tv1 = ((TextView) loginDialog.findViewById(ResourceUtil.getId(
				this.context, "usercener_back")));

		// The back link gets its listener here; onClick sends it to the login screen.
		tv1.setOnClickListener(this);
		this.accountEdit = ((EditText) loginDialog.findViewById(ResourceUtil
				.getId(this.context, "usercenter_account_edit")));
		this.oldPwdEdit = ((EditText) loginDialog.findViewById(ResourceUtil
				.getId(this.context, "old_pwd_edit")));
		this.newPwdEdit = ((EditText) loginDialog.findViewById(ResourceUtil
				.getId(this.context, "new_pwd_edit")));
		this.confirmEdit = ((EditText) loginDialog.findViewById(ResourceUtil
				.getId(this.context, "confirm_pwd_edit")));

		String username = Utils.getSharedPreferences(context, "deepsea","username");
		if (username != null && !username.equals("")) {
			accountEdit.setText(username);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// This reopens a fresh instance of this screen without enabling the modifyPwd button
		// again.
		if (id == ResourceUtil.getId(context, "modify_pwd")) {
			new ModifyPwd()
					.onShow(
							loginDialog,
							ResourceUtil.getLayoutId(context,
									"sh_user_center_modify_pwd_dialog"));
		} else if (id == ResourceUtil.getId(context, "find_pwd")) {
			modifyPwd.setEnabled(true);
			new FindPwd()
					.onShow(
							loginDialog,
							ResourceUtil.getLayoutId(context,
									"sh_user_center_find_pwd_dialog"));
		} else if (id == ResourceUtil.getId(context, "usercener_back")) {
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context,
					"sh_login_dialog"));
		} else if (id == ResourceUtil.getId(context, "usercener_back1")) {
			// usercener_back1 leads to the same login screen as usercener_back.
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context,
					"sh_login_dialog"));
		} else if (id == ResourceUtil.getId(context, "band_email")) {
			modifyPwd.setEnabled(true);
			InitUtil.isShowEmail(loginDialog, context);
		} else if (id == ResourceUtil.getId(context, "band_phone")) {
			modifyPwd.setEnabled(true);
			new BandPhone()
					.onShow(
							loginDialog,
							ResourceUtil
									.getLayoutId(context,
											"sh_user_center_band_phone_dialog"));
		} else if (id == ResourceUtil.getId(context, "usercenter_commit")) {
			onButtonClick();
		}

	}

}
