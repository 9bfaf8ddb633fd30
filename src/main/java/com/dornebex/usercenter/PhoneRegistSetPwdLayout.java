/*
 * Second step of phone registration: it shows the verified phone number, takes a password and
 * posts it to user/phone_register with the token parsed from the JSON reply that PhoneRegistLayout
 * kept. On success the username and password are saved in the same shared preferences file and
 * keys that QuickLoginLayout reads, and the dialog returns to LoginLayout. The eye icon toggles
 * whether the password is masked.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegistSetPwdLayout implements View.OnClickListener {
	private Context context;
	private LoginDialog loginDialog;
	private EditText phoneRegistDoneEdit;
	private Button phoneRegistDoneBtn;
	private TextView phone;
	private String phoneNo;
	private String phoneToken;
	private String ad_channel_id = "aaa";
	private ImageView showPwd;
	private boolean isShowPwd = false;
	private String sign;
	
	public PhoneRegistSetPwdLayout(final LoginDialog loginDialog ,int phone_regist_set_pwd,String phoneNo,String phoneToken) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;
		loginDialog.setContentView(phone_regist_set_pwd);
		this.phoneNo = phoneNo;
		this.phoneToken = phoneToken;

		phoneRegistDoneEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context,"phone_reg_pwd_edit"));
		phoneRegistDoneBtn = (Button)loginDialog.findViewById(ResourceUtil.getId(context,"compete_btn"));
		phoneRegistDoneBtn.setOnClickListener(this);
		
		phone = (TextView)loginDialog.findViewById(ResourceUtil.getId(context,"reg_phone_no"));
		phone.setText(phoneNo);
		
		//密码可见图标监听
		showPwd = (ImageView)loginDialog.findViewById(ResourceUtil.getId(context,"show_pwd_btn"));
		showPwd.setOnClickListener(this);
		
		// Masks the field from the start, which matches isShowPwd starting as false.
		phoneRegistDoneEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		
		InitUtil.isShowLogo(loginDialog, context);
	}

	private void complete(){
		final String pwd = phoneRegistDoneEdit.getEditableText().toString();
		// Accepts 6 to 15 characters inclusive, so both a 5-character and a 16-character password
		// show the password error toast and stop here.
		if(pwd == null || pwd.equals("") || pwd.length()<6 || pwd.length()>15){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_regist_pwd_error")));
			return;
		}else{
			String token = null;
			// If phoneToken is not JSON or has no token field, the exception is only logged and
			// the request still goes out with a null token.
			try {
				JSONObject json = new JSONObject(phoneToken);
				token = json.getString("token");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String values1[] = new String[]{phoneNo,pwd};
			// Game id, channel id, IMEI, the fixed platform string "android" and the version go to
			// getPhoneRegistParams in this order.
			String[] values2 = new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version};
			String info = RSAUtils.getPhoneRegistParams(values1, values2, token, false);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("param", Utils.getBase64(info));
			param.put("model",Utils.toURLEncoded(SDKSettings.model));
			param.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
			AsyncHttp.doPostAsync(1, "user/phone_register", param, new ShHttpResponse((Activity)context, context.getString(ResourceUtil.getStringId(context,"shsdk_init_regist_ing"))) {
				public void onError(int code, String msg) {
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_request_time_out_tip")));
					// Besides the toast, a transport error is reported to the dialog's login
					// callback as a login failure.
					loginDialog.callback.onLoginError(msg);
				}
				public void onSuccess(int code, String msg) {
					System.out.println("code="+code+",msg="+msg);
					try{
						if(code == 0){
							// A missing uid or uname throws JSONException, which the catch below
							// turns into a failure toast, so nothing is saved and the screen
							// stays.
							JSONObject obj = new JSONObject(msg);
							String uid = obj.getString("uid");
							String uname = obj.getString("uname");
							//保存登录过的账号信息
							SharedPreferences sp = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("username", uname);
							editor.putString("password", pwd);
							editor.commit();
							//跳出本布局文件 进入下一级布局文件
							new LoginLayout(loginDialog,ResourceUtil.getLayoutId(context, "sh_login_dialog"));
						}else if(code == -4){
							ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_user_exited")));
						}else{
							// Any other code shows the server's msg text unchanged.
							ToastUtil.show(context, msg);
						}
					}catch(JSONException e){
						Toast.makeText(context, "注册失败！error="+e.toString(),Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});
		}
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==ResourceUtil.getId(context,"compete_btn")){
			complete();
		}else if(v.getId()==ResourceUtil.getId(context,"show_pwd_btn")){
			// HideReturnsTransformationMethod shows the password as plain text, and the icon swaps
			// on each tap so it matches the current state.
			if(!isShowPwd){
				isShowPwd = true;
				phoneRegistDoneEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPwd.setImageResource(ResourceUtil.getDrawableId(context,"sh_show_pwd"));
			}else{
				isShowPwd = false;
				phoneRegistDoneEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPwd.setImageResource(ResourceUtil.getDrawableId(context,"sh_hide_pwd"));
			}
		}
	}
}
