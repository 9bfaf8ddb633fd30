/*
 * Drives the first step of phone-number registration inside the shared login dialog. It swaps the
 * dialog's content to the given layout, asks the server for an SMS code, then verifies the code
 * the user enters. A successful code request starts a 60-second countdown on the request button
 * and lets one incoming SMS, reported by SmsObserver through mHandler, fill the code field. A
 * successful verification keeps the server reply as phoneToken and hands it, with the phone
 * number, to PhoneRegistSetPwdLayout. The back button returns to LoginLayout.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.SmsObserver;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

public class PhoneRegistLayout implements View.OnClickListener {
	private Context context;
	private LoginDialog loginDialog;
	private Button phoneResgistBack;
	private Button phoneRegistCode;
	private EditText phoneRegistEdit;
	private Button registPhoneNext;
	private EditText phoneRegistCodeEdit;
	private String phoneNo;
	private String phoneToken;
	private TextView agreeText;
	private CheckBox checkBox;
	private SmsObserver observer;
	/**
	 * Set only after the server accepts a code request and cleared after one autofill, so SMS
	 * messages arriving at other times never overwrite the code field.
	 */
	private boolean isCanSendMsn=false;

	/**
	 * Calling setContentView replaces whatever the dialog showed before, and every lookup below
	 * resolves ids by name against the layout just set.
	 */
	public PhoneRegistLayout(final LoginDialog loginDialog ,int regist_phone) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;
		loginDialog.setContentView(regist_phone);
		phoneResgistBack = (Button)loginDialog.findViewById(ResourceUtil.getId(context,"reg_phone_back_btn"));
		phoneResgistBack.setOnClickListener(this);
		phoneRegistCode = (Button)loginDialog.findViewById(ResourceUtil.getId(context,"get_regist_code"));
		phoneRegistCode.setOnClickListener(this);
		phoneRegistEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context,"reg_phone_edit"));
		phoneRegistCodeEdit = (EditText)loginDialog.findViewById(ResourceUtil.getId(context,"reg_code_edit"));
		registPhoneNext = (Button)loginDialog.findViewById(ResourceUtil.getId(context,"phone_phone_next_btn"));
		registPhoneNext.setOnClickListener(this);
		phoneRegistCode = (Button)loginDialog.findViewById(ResourceUtil.getId(context,"get_regist_code"));
		InitUtil.isShowUserPro(loginDialog, context);
		InitUtil.isShowLogo(loginDialog, context);
		
		//注册短信内容监听 监听短信 回调handler
		if(phoneRegistCodeEdit != null){			
			// mHandler is already built here because Java runs field initializers before the
			// constructor body, so the observer never receives a null handler.
			observer = new SmsObserver(context, mHandler);
			Uri inboxUri = Uri.parse("content://sms");
			context.getContentResolver().registerContentObserver(inboxUri, true, observer);
			phoneRegistCodeEdit.addOnAttachStateChangeListener(observer);
		}
		setTextColor();
	}

	/**
	 * 注册监听短信内容 handler
	 */
	private Handler mHandler = new Handler(){
		// The no-argument Handler binds to the Looper of the thread that created this layout, so
		// this code runs on that thread and can write to the EditText directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SmsObserver.MSG_RECEIVED_CODE:
				if(isCanSendMsn){
					String code=msg.obj.toString();
					phoneRegistCodeEdit.setText(code);
					isCanSendMsn=false;

				}
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		// Ids are looked up by resource name on every click, so a branch matches only views given
		// this listener in the constructor or in setTextColor.
		int id = view.getId();
		if(id == ResourceUtil.getId(context, "reg_phone_back_btn")){
			new LoginLayout(loginDialog,ResourceUtil.getLayoutId(context, "sh_login_dialog"));
		}else if(id == ResourceUtil.getId(context, "get_regist_code")){
			getRegistCodeLogic();
		}else if(id == ResourceUtil.getId(context, "phone_phone_next_btn")){
			registByPhoneNext();
		}else if(id == ResourceUtil.getId(context, "reg_agree")){
			// Reached by tapping the terms text, which setTextColor wires to this listener.
			loginDialog.gotoRegistItem(LoginDialog.FROM_PHONE_REGIST);
		}

	}
	
	/**
	 * 获取按钮点击后 开始倒计时
	 */
	
	 class TimeCount extends CountDownTimer {
		    public  TimeCount(long millisInFuture, long countDownInterval) {  
		        super(millisInFuture, countDownInterval);//millisInFuture总计时长，countDownInterval时间间隔
		    }  
			@Override  
		    public void onFinish() {
		        phoneRegistCode.setEnabled(true);//重新获得点击  
		        phoneRegistCode.setText("");
		        phoneRegistCode.setText(ResourceUtil.getStringId(context,"sh_get_code"));
		    }  
		    @Override  
		    public void onTick(long millisUntilFinished){
		        // Integer division drops the milliseconds, so 59,400 ms remaining shows the prefix
		        // string followed by 59s.
		        phoneRegistCode.setText(context.getString(ResourceUtil.getStringId(context,"sh_get_code_time"))+millisUntilFinished / 1000+"s");
		    }  
		}  
	 
	 
	/**
	 * 验证码获取成功后 禁用按钮并开始倒计时
	 */
	private void getCodeSuccess(){
		phoneRegistCode.setEnabled(false);
		// Shown at once so the label changes before the timer's first tick arrives.
		phoneRegistCode.setText("60s");
		// 60000 ms total with 1000 ms steps gives about sixty ticks, and the button stays disabled
		// for the whole minute, so no second request can be sent meanwhile.
		TimeCount time = new TimeCount(60000,1000);
		time.start();
	}

	private void getRegistCodeLogic(){
		// This local phoneNo shadows the field, so this path does not record the number for the
		// next screen; registByPhoneNext does that.
		final String phoneNo = phoneRegistEdit.getEditableText().toString();
		int Len = phoneNo.trim().length();
		// Only the trimmed length is checked: a 10-digit entry shows the input-number toast and
		// sends nothing.
		if(Len != 11){
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"sh_input_your_number")));
			return;
		}else{
			HashMap<String, String> param = new HashMap<String,String>();
			String[] values1 = new String[]{SDKSettings.gameId,SDKSettings.channelId};
			String values2[] = new String[]{phoneNo};
			String[] keys = new String[]{"register"};
			// Game id, channel id, the phone number and the "register" key are combined by
			// RSAUtils, then Base64-encoded into the single param field.
			String info = RSAUtils.getRegisterAndLoginParams(values1,values2,keys,false);
			param.put("param", Utils.getBase64(info));
			param.put("model",Utils.toURLEncoded(SDKSettings.model));
			param.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
			AsyncHttp.doPostAsync(1, "user/get_pin2", param, new ShHttpResponse((Activity)context, context.getString(ResourceUtil.getStringId(context,"shsdk_get_phone_code"))){
				public void onError(int code, String msg) {
					ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_request_time_out_tip")));	
				}

				public void onSuccess(int code, String msg) {
					System.out.println("code="+code+",msg="+msg);
					// Code 0 is the only reply that allows SMS autofill and starts the countdown;
					// -4 shows the already-registered message and any other code shows the generic
					// failure message.
					if(code == 0){
						isCanSendMsn = true;
						getCodeSuccess();
					}else if(code == -4){
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"sh_phone_have_registered")));
					}else {
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_get_phone_code_fail")));
					}
				}
			});
		}
	}

	private void initPhoneRegistDone(){
		//跳出本布局文件 进入下一层布局文件
		new PhoneRegistSetPwdLayout(loginDialog, ResourceUtil.getLayoutId(context,"sh_phone_regist_set_pwd"),phoneNo,phoneToken);
	}

	private void registByPhoneNext(){
		//判断该手机号码的合法性 并请求接口，确定是否能跳转到下一层接口
		String phoneNo = phoneRegistEdit.getEditableText().toString();
		String  verifyCode = phoneRegistCodeEdit.getEditableText().toString();
		// Saved before validation because initPhoneRegistDone, which runs later from the async
		// reply, reads this field.
		this.phoneNo = phoneNo;
		String debugSignStr="/api/verify_pin.php"+phoneNo+verifyCode;
		String signStr=Utils.getMD5(debugSignStr);
		int Len = phoneNo.trim().length();
		if(Len != 11){
			ToastUtil.show(context, "请输入11位手机号码");
			return;
		}else if(verifyCode.equals("")||verifyCode.trim().length()==0){
			ToastUtil.show(context, "请输入验证码");
			return;
		}else{
			HashMap<String, String> param = new HashMap<String, String>();
			// Unlike the code request, the entered code travels in keys next to "register", and no
			// game or channel ids are passed, since the first argument is null.
			final String[] keys =new String[]{"register",verifyCode};
			String[] values1 = new String[]{phoneNo};
			String info = RSAUtils.getRegisterAndLoginParams(null, values1, keys, false);
			param.put("param", Utils.getBase64(info));
			param.put("model",Utils.toURLEncoded(SDKSettings.model));
			param.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
			AsyncHttp.doPostAsync(1, "user/verify_pin", param, new ShHttpResponse((Activity)context, context.getString(ResourceUtil.getStringId(context,"shsdk_get_phone_code"))) {
				public void onError(int code, String msg) {
					ToastUtil.show(context, "msg="+msg);	
				}

				public void onSuccess(int code, String msg) {
					System.out.println("code="+code);
					if(code == 0){
						// The raw reply text is kept as the token; PhoneRegistSetPwdLayout later
						// parses it as JSON and reads its token field.
						phoneToken = msg;
						verifySuccess();
					}else if(code == -7){
						//手机号已绑定
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_phone_has_band")));
					}else if(code == -8){
						//账户已绑定其他手机号
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_account_has_band")));
					}else {
						//输入验证码失败
						ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_input_phone_code_fail")));
					}
				}
			});
		}

	}

	private void verifySuccess(){
		//跳出本布局文件 进入下一层布局文件
		initPhoneRegistDone();
	}
	
	private void setTextColor() {
		agreeText = (TextView) loginDialog.findViewById(ResourceUtil.getId(context, "reg_agree"));
		agreeText.setOnClickListener(this);

		checkBox  = (CheckBox) loginDialog.findViewById(ResourceUtil.getId(context,"checkbox"));
		String text = agreeText.getText().toString();
		// indexOf gives -1 when the terms string is not in the text, making endIndex one less than
		// the terms length, for example 3 for a four-character terms string.
		int startIndex = text.indexOf(context.getString(ResourceUtil.getStringId(context,"shsdk_regist_terms")));
		int endIndex = startIndex + context.getString(ResourceUtil.getStringId(context,"shsdk_regist_terms")).length();
		SpannableStringBuilder style=new SpannableStringBuilder(text);
		agreeText.setText(style);

	}
}
