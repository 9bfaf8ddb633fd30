/*
 * Logs in with account and password via user/login. On success it stores the credentials and
 * token, closes the dialog and reports a LoginResult.
 */
package com.dornebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登录
 */
public class LoginWith921 implements LoginMethod {

	@Override
	public void login(HashMap<String, Object> param, final Context context, final LoginCallback callback) {
		final String uname = (String) param.get("uname");
		final String pwd = (String) param.get("pwd");
		final LoginDialog loginDialog = (LoginDialog) param.get("loginDialog");
		// Game and channel go in the first group, the account and password in the second, and the
		// login type in the third.
		String info = RSAUtils.getRegisterAndLoginParams(new String[] { SDKSettings.gameId, SDKSettings.channelId },
				new String[] { uname, pwd }, new String[] { (String) param.get("loginType") }, true);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(info));
		map.put("model", (String) param.get("model"));
		map.put("sdk_ver", (String) param.get("sdk_ver"));
		AsyncHttp.doPostAsync(1, "user/login", map, new ShHttpResponse((Activity) context,
				context.getString(ResourceUtil.getStringId(context, "sh_login_ing"))) {
			@Override
			public void onSuccess(int code, String msg) {
				// On a non-zero code, msg is the server's reason and not JSON. The dialog stays
				// open so the user can retry.
				if (code != 0) {
					// 登录被拒绝：提示服务器给出的原因，登录框保留
					ToastUtil.show(context, msg);
					callback.onLoginFailed(code, msg);
					return;
				}
				try {
					// If parsing throws here, nothing is saved, the dialog stays open and
					// onLoginError is called.
					JSONObject obj = new JSONObject(msg);
					// 保存登录过的账号信息
					SharedPreferences.Editor editor = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE).edit();
					// The saved username is what SDKEntry.login checks to choose the quick login
					// page.
					editor.putString("username", uname);
					editor.putString("password", pwd);
					editor.commit();
					new DatabaseHelper(context).saveUser(uname, pwd);
					// The token is stored before the callback, so later requests such as role
					// upload can include it.
					SDKSettings.token = obj.optString("token");
					loginDialog.dismiss();
					callback.onLoginSuccess(0, new LoginResult(obj.optString("uid"), SDKSettings.token,
							obj.optString("ext", "{}"), obj.optString("login_msg", "{}")));
				} catch (JSONException e) {
					callback.onLoginError(e.toString());
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Transport failures show the timeout tip and report onLoginError, not
				// onLoginFailed.
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
				callback.onLoginError(msg);
			}
		});
	}
}
