/*
 * Shows a small separate dialog naming the account saved in shared preferences. Unless the user
 * taps switch user within 1.5 seconds, it logs in with the saved username and password through
 * LoginWith921 on the timer's thread. While this screen is active, the first back press is
 * consumed so it does not close the dialog. Switching user cancels the timer and returns to
 * LoginLayout in the main login dialog. With nothing saved, both values default to empty strings.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dornebex.login.LoginDialog;
import com.dornebex.login.LoginMethod;
import com.dornebex.login.LoginWith921;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class QuickLoginLayout implements View.OnClickListener {
	private Context context;
	private LoginDialog loginDialog;
	private TextView tvSwitchUser;
	private TextView tvLogining;
	Timer timer;
	Dialog dialog;
	private LoginMethod loginMethod;
	String name,pwd;
	boolean isInQuickLoginLayout = false;
    /**
     * Consumes only the first back press (repeat count 0) while isInQuickLoginLayout is true;
     * returning false in all other cases leaves normal key handling in place.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0
					&& isInQuickLoginLayout){
				return true;
			}
			return false;
		}
    };

	
	public QuickLoginLayout(final LoginDialog loginDialog ,int layoutId) {
		this.context = loginDialog.context;
		this.loginDialog = loginDialog;

		dialog = new Dialog(context,ResourceUtil.getStyleId(context, "quick_login_dialog"));
		dialog.setContentView(layoutId);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height =  WindowManager.LayoutParams.WRAP_CONTENT;
		// Shifts the window up by 30% of the display height, so a 1920-pixel-tall display gives y
		// = -576.
		params.y = - (int)(((Activity) context).getWindowManager().getDefaultDisplay().getHeight() * 0.30);
		window.setAttributes(params);

		
		SharedPreferences sp = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
		name = sp.getString("username","");
		pwd = sp.getString("password", "");
		isInQuickLoginLayout = true;

		tvSwitchUser = (TextView)dialog.findViewById(ResourceUtil.getId(context,"tv_swtich_user"));
		tvSwitchUser.setOnClickListener(this);
		tvLogining = (TextView)dialog.findViewById(ResourceUtil.getId(context,"tv_account_logining_tip"));
		tvLogining.setText(name);
		dialog.show();		
		dialog.setOnKeyListener(keylistener);
		timer = new Timer();
		// Runs 1500 ms later on the Timer's own background thread, not on the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Gives this background thread a Looper, so code called from loginLogic that needs
				// one on the current thread can create Handlers.
				Looper.prepare();
				dialog.dismiss();
				loginLogic(name, pwd,1);
				// 登录的应答在主线程回调，本线程处理完已排队的消息即结束
				Looper.myLooper().quitSafely();
			    Looper.loop();
			}
		}, 1500);
	}
	
	private void loginLogic(String name, String password, int loginType) {
		loginMethod = new LoginWith921();
        SDKEntry.getSdkInstance().loginMethod = loginMethod;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uname",name);
		param.put("pwd",password);
		// loginType is sent as a string, so the 1 from the timer becomes "1"; the dialog object
		// travels in the same map, which is why the values are typed Object.
		param.put("loginType", ""+loginType);
		param.put("loginDialog", loginDialog);
		param.put("model",Utils.toURLEncoded(SDKSettings.model));
		param.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		loginMethod.login(param,context,loginDialog.callback);
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId()==ResourceUtil.getId(context, "tv_swtich_user")){
			// Cancelling stops the pending auto-login only if it has not started yet; clearing the
			// flag lets the back key through again.
			timer.cancel();
			isInQuickLoginLayout = false;
			dialog.dismiss();
			new LoginLayout(loginDialog,ResourceUtil.getLayoutId(context, "sh_login_dialog"));
			// Shown explicitly because this screen displayed its own Dialog rather than
			// loginDialog.
			loginDialog.show();
		}
	}
}
