/*
 * Binds a phone number to an account in two steps. getCodeLogic, run from the get_code view, posts
 * name, password and phone with the game and channel ids to "user/phone_bind2". On code 0 it saves
 * the token, allows one SMS autofill and starts a 60-second countdown. The SmsObserver set up in
 * onShow passes received codes to mHandler, which fills the code field. A usercenter_commit click
 * runs onButtonClick, which checks all four fields, stops the countdown and posts name, phone and
 * code to "user/phone_bind_verify".
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.SmsObserver;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BandPhone extends UserCenter {

	private EditText accountEdit;
	private EditText pwdEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView getCode;
	private SmsObserver observer;
	/**
	 * Set only after a successful code request and cleared after one autofill, so later SMS
	 * messages do not overwrite the field until a new code is requested.
	 */
	private boolean isCanSendMsn = false;
	private String token;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SmsObserver.MSG_RECEIVED_CODE:
				if(isCanSendMsn){
					//获取验证码
					String code = msg.obj.toString();
					codeEdit.setText(code);
					isCanSendMsn = false;
				}
				break;
			}
		}
	};
	@Override
	public void onButtonClick() {
		String userName = accountEdit.getEditableText().toString();
		String pwd = pwdEdit.getEditableText().toString();
		String phone = phoneEdit.getEditableText().toString();
		String code = codeEdit.getEditableText().toString();
		// Each empty field stops the request with its own toast, checked in the order account,
		// password, phone, code.
		if(userName==null||userName.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
			return;
		}
		if(pwd==null||pwd.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_pwd")));
			return;
		}
		if(phone==null||phone.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_phone")));
			return;
		}
		if(code==null||code.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_code")));
			return;
		}
		// cancel alone stops the ticks without calling onFinish, so onFinish is called directly to
		// re-enable get_code and restore its label at once. time is null if no code was requested
		// in this panel.
		if(time!=null){
			time.onFinish();
			time.cancel();
		}
		// The password is not sent here. The values go in the order name, phone, code, and model
		// and SDK version travel URL-encoded beside the Base64 "param".
		String param = RSAUtils.getRegisterAndLoginParams(null,new String[]{userName,phone,code},null,true);
		String model = SDKSettings.model;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(param));
		map.put("model", Utils.toURLEncoded(model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		SHLog.i(" param ----"+Utils.getBase64(param));
		AsyncHttp.doPostAsync(1, "user/phone_bind_verify", map, new ShHttpResponse((Activity) context,context.getString(ResourceUtil.getStringId(context, "shsdk_band_phone"))) {
			@Override
			public void onSuccess(final int code, String msg) {
				System.out.println("code="+code+",msg="+msg);
				// Only codes 0 and -1 show a toast, and any other code leaves the panel silent.
				if(code==0){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_phone_success")));
					
				}else if(code==-1){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_phone_fail")));

				}
			}

			@Override
			public void onError(int i, String str) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==ResourceUtil.getId(context, "modify_pwd")){
			bandPhone.setEnabled(true);
			new ModifyPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_modify_pwd_dialog"));
		}else if(id==ResourceUtil.getId(context, "find_pwd")){
			bandPhone.setEnabled(true);
			new FindPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_find_pwd_dialog"));
		}else if (id==ResourceUtil.getId(context, "usercener_back")) {
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		}else if (id==ResourceUtil.getId(context, "band_email")) {
			bandPhone.setEnabled(true);
			InitUtil.isShowEmail(loginDialog,context);
		}else if (id==ResourceUtil.getId(context, "band_phone")) {
			// Opens a fresh BandPhone panel, which sets up an SmsObserver of its own.
			new BandPhone().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_band_phone_dialog"));
		}else if(id==ResourceUtil.getId(context, "usercenter_commit")){
			onButtonClick();
		}else if(id==ResourceUtil.getId(context, "get_code")){
			getCodeLogic();
		}
	}

	@Override
	public void onShow(LoginDialog loginDialog, int layout) {
		super.onShow(loginDialog, layout);
		// bandPhone stays disabled while this panel is shown. The modify_pwd, find_pwd and
		// band_email clicks re-enable it before leaving.
		bandPhone.setEnabled(false);
		
		accountEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "usercenter_account_edit"));
		pwdEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "old_pwd_edit"));
		// The phone number is read from the layout's new_pwd_edit field. get_code gets this panel
		// as its click listener at once.
		phoneEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "new_pwd_edit"));
		codeEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context, "code_edit"));
		getCode = (TextView)loginDialog.findViewById(ResourceUtil.getId(context, "get_code"));
		getCode.setOnClickListener(BandPhone.this);
		if(codeEdit != null) {
			observer=new SmsObserver(context,mHandler);//实例化短信辅助类
			Uri uri = Uri.parse("content://sms");
			context.getContentResolver().registerContentObserver(uri, true,observer);
			codeEdit.addOnAttachStateChangeListener(observer);
			//自动匹配验证码
		}
		//配置本地保存的用户名
		String userName = Utils.getSharedPreferences(context, "deepsea", "username");
		if(userName != null && !userName.equals("")){
			accountEdit.setText(userName);
		}
	}
	
	/**
	 * Null until the first successful code request in this panel. Each success replaces it with a
	 * new countdown.
	 */
	TimeCount time;
	private void getCodeLogic(){
		String userName = accountEdit.getEditableText().toString();
		String pwd = pwdEdit.getEditableText().toString();
		String phone = phoneEdit.getEditableText().toString();
		if(userName==null||userName.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
			return;
		}
		if(pwd==null||pwd.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_pwd")));
			return;
		}
		if(phone==null||phone.equals("")){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_phone")));
			return;
		}
		// Name, password and phone are packed by RSAUtils together with the game and channel ids,
		// then Base64-encoded into "param".
		String param = RSAUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId,SDKSettings.channelId},new String[]{userName,pwd,phone},null,true);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("param", Utils.getBase64(param));
		AsyncHttp.doPostAsync(1, "user/phone_bind2", map, new ShHttpResponse((Activity) context,context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code"))) {
			@Override
			public void onSuccess(final int code, String msg) {
				System.out.println("code="+code+",msg="+msg);
				// If the reply has no "token" string, only the trace is printed, and the autofill
				// flag and countdown still start.
				if(code==0){
					try {
						JSONObject obj = new JSONObject(msg);
						token = obj.getString("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isCanSendMsn = true;
					getCodeSuccess();
				}else if(code==-1){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code_fail")));
				}else if(code==-7){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_phone_hasband")));
				}else if(code==-8){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_account_hasband")));
				}else if(code==-9){
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_pwd_error")));
				}
			}

			@Override
			public void onError(int i, String str) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_request_time_out_tip")));
			}
		});
	}

	private void getCodeSuccess(){
		getCode.setEnabled(false);
		// "60s" is shown before the first tick. The timer runs 60000 ms and ticks every 1000 ms.
		getCode.setText("60s");
		time = new TimeCount(60000, 1000);
		time.start();
	}
	/**
	 * An inner class, so its callbacks can reach this panel's getCode view and context.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			getCode.setEnabled(true);
			getCode.setText(context.getString(ResourceUtil.getStringId(context, "sh_get_code")));
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left, rounded down, so 59600 ms shows "59s".
			getCode.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
