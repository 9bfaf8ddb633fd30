/*
 * Turns the init response's bswitch bit mask into three SDKSettings flags, then applies those
 * flags to dialogs.
 */
package com.dornebex.init;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dornebex.login.LoginDialog;
import com.dornebex.usercenter.BandEmail;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

public class InitUtil {
	private static final int SWITCH_KF = 1;
	private static final int SWITCH_EMAIL = 2;
	private static final int SWITCH_LOGO = 4;

	/**
	 * 初始化返回的显示开关：按位表示客服、邮箱、logo
	 */
	public static void ControlKFSwitch(int bswitch) {
		// For example, bswitch 5 (1 | 4) shows customer service and the logo and hides email. Bits
		// other than these three are ignored.
		SDKSettings.isShowKF = (bswitch & SWITCH_KF) != 0;
		SDKSettings.isShowEmail = (bswitch & SWITCH_EMAIL) != 0;
		SDKSettings.isShowLogo = (bswitch & SWITCH_LOGO) != 0;
	}

	public static void isShowLogo(Dialog dialog, Context context) {
		// The logo is only hidden here, never made visible.
		if (!SDKSettings.isShowLogo) {
			dialog.findViewById(ResourceUtil.getId(context, "iv_logo")).setVisibility(View.GONE);
		}
	}

	/** 显示用户协议一行 */
	public static void isShowUserPro(Dialog dialog, Context context) {
		// Both views are made visible regardless of any setting.
		dialog.findViewById(ResourceUtil.getId(context, "reg_agree")).setVisibility(View.VISIBLE);
		dialog.findViewById(ResourceUtil.getId(context, "checkbox")).setVisibility(View.VISIBLE);
	}

	/** 开启了邮箱绑定时打开绑定邮箱页 */
	public static void isShowEmail(LoginDialog loginDialog, Context context) {
		// When the flag is off, nothing is shown.
		if (SDKSettings.isShowEmail) {
			new BandEmail().onShow(loginDialog,
					ResourceUtil.getLayoutId(context, "sh_user_center_band_email_dialog"));
		}
	}
}
