/*
 * Binds an email address to an account from a user-center panel. onShow builds the panel through
 * UserCenter, disables the bandEmail control while the panel is up, finds the input fields and
 * fills in the saved account name. A usercenter_commit click runs onButtonClick, which posts name,
 * password and email to "user/mail_bind" and turns the server's code into a toast or a success
 * dialog. The other ids switch to sibling panels, and most of them re-enable bandEmail first.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

public class BandEmail extends UserCenter {

	private EditText accountEdit;
	private EditText pwdEdit;
	private EditText emailEdit;

	@Override
	public void onButtonClick() {
		String userName = accountEdit.getEditableText().toString();
		String pwd = pwdEdit.getEditableText().toString();
		String email = emailEdit.getEditableText().toString();
		// Only password and email must be non-empty here. The account name is sent as it stands.
		if(pwd.equals("")||email.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_account_pwd_email_null")));
			return;
		}
		// The three values go to RSAUtils in the order name, password, email, and the result is
		// Base64-encoded into the single "param" field.
		String param = RSAUtils.getRegisterAndLoginParams(null,new String[]{userName,pwd,email},null,false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(param));
		AsyncHttp.doPostAsync(1, "user/mail_bind", map, new ShHttpResponse((Activity) context,context.getString(ResourceUtil.getStringId(context, "shsdk_band_email"))) {
			@Override
			public void onSuccess(final int code, String msg) {
	            System.out.println("code="+code+",msg="+msg);
				switch (code) {
				case -9:
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_email_fail_9")));
					break;
				case 1:
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_email_fail_1")));
					break;
				case -7:
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_email_fail_7")));
					break;
				case -8:
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_email_fail_8")));
					break;
				// Code 0 is success. The dialog's button dismisses it and clears password and
				// email, leaving the account name in place.
				case 0:
					final UserCenterTipDialog.Builder builder = new UserCenterTipDialog.Builder(context);
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.dialogDismiss();
							pwdEdit.setText(null);
							emailEdit.setText(null);
						}
					});
					builder.Create().show();
					break;

				// Any other code shows one shared failure message.
				default:
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_email_fail_fu1")));
					break;
				}
			}

			@Override
			public void onError(int i, String str) {
				// Shows the timeout tip whatever i and str hold.
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
			}
		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==ResourceUtil.getId(context, "modify_pwd")){
			bandEmail.setEnabled(true);
			new ModifyPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_modify_pwd_dialog"));
		}else if(id==ResourceUtil.getId(context, "find_pwd")){
			bandEmail.setEnabled(true);
			new FindPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_find_pwd_dialog"));
		}else if (id==ResourceUtil.getId(context, "usercener_back")) {
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		}else if (id==ResourceUtil.getId(context, "band_email")) {
			// Choosing band_email opens a fresh BandEmail panel instead of reusing this one.
			new BandEmail().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_band_email_dialog"));
		}else if (id==ResourceUtil.getId(context, "band_phone")) {
			bandEmail.setEnabled(true);
			new BandPhone().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_band_phone_dialog"));
		}else if(id==ResourceUtil.getId(context, "usercenter_commit")){
			onButtonClick();
		}
	}

	@Override
	public void onShow(LoginDialog loginDialog, int layout) {
		super.onShow(loginDialog, layout);
		bandEmail.setEnabled(false);
		
		accountEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "usercenter_account_edit"));
		// Password and email are read from the layout's old_pwd_edit and new_pwd_edit ids, so the
		// layout passed in must define these along with usercenter_account_edit.
		pwdEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "old_pwd_edit"));
		emailEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "new_pwd_edit"));
		//配置本地保存的用户名
		String userName = Utils.getSharedPreferences(context, "deepsea", "username");
		// The field is filled only when a non-empty name was saved under "username" in the
		// "deepsea" preferences.
		if(userName != null && !userName.equals("")){
			accountEdit.setText(userName);
		}
	}
}
