/*
 * The single SDK entry point. initSdk loads settings from the manifest and device into
 * SDKSettings, then starts activation, which reports back through onInitCallback. That callback
 * either starts the forced update or marks init done, and login refuses to open until then. A
 * successful login sets isLogin, which the lifecycle hooks use to show or hide the floating ball.
 * Pay results come back through the SdkCallback methods, and most entry points refresh the shared
 * activity field that later callbacks use.
 */
package com.dornebex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;

import com.dornebex.certification.PhoneCertificationView;
import com.dornebex.crash.UploadErrorInfo;
import com.dornebex.floatingView.FloatingViewController;
import com.dornebex.forcedUpdate.UpdateDownloadCallback;
import com.dornebex.forcedUpdate.UpdateDownloadUtil;
import com.dornebex.forcedUpdate.UpdateInfo;
import com.dornebex.forcedUpdate.UpdateProgressDialog;
import com.dornebex.init.RequestInit;
import com.dornebex.login.LoginDialog;
import com.dornebex.login.LoginMethod;
import com.dornebex.login.LoginResult;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.pay.PayWith921;
import com.dornebex.pay.notify.PaymentNotify;
import com.dornebex.permission.PermissionsChecker;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.usercenter.KFServiceLayout;
import com.dornebex.usercenter.LoginLayout;
import com.dornebex.usercenter.QuickLoginLayout;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.third.base.SdkCallback;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import third.sdk.ThirdSDK;

/**
 * SDK 入口：初始化、登录、支付、角色上报、退出与生命周期
 */
public class SDKEntry implements SdkCallback {
	/**
	 * Lets onRequestPermissionsResult pick out the READ_SMS request made in initSdk.
	 */
	private static final int PERMISSION_REQUEST_CODE = 921;
	private static SDKEntry sdkEntry;

	/**
	 * Public and never assigned in this class.
	 */
	public LoginMethod loginMethod;

	/**
	 * Holds the most recent activity passed to any entry point. forceUpdate, logOut and
	 * onConfigurationChanged use it.
	 */
	private Activity activity;
	private InitCallback initCallback;
	private LogoutCallback logoutCallback;
	private PayCallback payCallback;
	private HashMap<String, Object> payParam;
	private PaymentNotify paymentNotify;
	/** 登录后显示悬浮球 */
	private boolean isShowFloat;
	/**
	 * Set only when init succeeds without a forced update. login re-runs init while this is false.
	 */
	private boolean isInit = false;
	/**
	 * Set by a successful login and cleared by logOut. It gates the floating ball in the lifecycle
	 * hooks.
	 */
	private boolean isLogin = false;
	/**
	 * Pre-incremented, so the first attempt sends 1. RequestInit starts its timeout toast once
	 * this exceeds 3.
	 */
	private int initCount = 0;

	public static synchronized SDKEntry getSdkInstance() {
		if (sdkEntry == null) {
			sdkEntry = new SDKEntry();
		}
		return sdkEntry;
	}

	/**
	 * @param isShowFloat 登录后是否显示悬浮球
	 * @param isDebug 是否输出 SDK 日志
	 */
	public void initSdk(Activity activity, boolean isShowFloat, InitCallback callback, boolean isDebug) {
		// The callback fields are set before requestInit, because onInitCallback uses initCallback
		// and forceUpdate uses activity.
		this.activity = activity;
		this.initCallback = callback;
		this.isShowFloat = isShowFloat;
		SHLog.isDebug = isDebug;
		// The server base for every request. onPayInitCallback appends "pay/notify" to it
		// directly, so it must end with a slash.
		AsyncHttp.host = Utils.GetApplicationMetaData(activity, "sdk_server");
		SDKSettings.gameId = Utils.GetApplicationMetaData(activity, "game_id");
		SDKSettings.channelId = Utils.GetApplicationMetaData(activity, "channel_id");
		SDKSettings.package_code = activity.getPackageName();
		// ANDROID_ID is stored as imei and sent as the ifa field in activation.
		SDKSettings.imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		SDKSettings.model = Build.MODEL;
		SDKSettings.version = Build.VERSION.RELEASE;
		// If the package lookup fails, versionCode and versionName keep their previous values.
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			SDKSettings.versionCode = String.valueOf(info.versionCode);
			SDKSettings.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Lets ThirdSDK report init and pay results to this object's SdkCallback methods.
		ThirdSDK.getInstance().setSdkCallback(this);
		UploadErrorInfo.uploadErrorInfo(activity, "");
		// 短信权限用于自动填写验证码
		if (new PermissionsChecker(activity).lacksPermissions(Manifest.permission.READ_SMS)) {
			activity.requestPermissions(new String[] { Manifest.permission.READ_SMS }, PERMISSION_REQUEST_CODE);
		}
		requestInit();
	}

	/**
	 * Sends an empty sdkextra each time and counts the attempt.
	 */
	private void requestInit() {
		HashMap<String, Object> thirdParams = new HashMap<String, Object>();
		thirdParams.put("sdkextra", "");
		RequestInit.requestInit(activity, this, ++initCount, thirdParams);
	}

	public void sdkOnCreate(Activity activity) {
		// Only the stored activity is updated.
		this.activity = activity;
	}

	public void setSDKLogoutListener(Activity activity, LogoutCallback callback) {
		// The callback is run by logOut.
		this.logoutCallback = callback;
	}

	public void login(final Activity activity, final LoginCallback callback) {
		this.activity = activity;
		// 初始化未成功时重新初始化，RequestInit 按次数提示超时
		if (!isInit) {
			// The login attempt ends here, and the caller's callback is not called. The game has
			// to call login again after init succeeds.
			requestInit();
			return;
		}
		// Wraps the game's callback so a success also sets isLogin and runs onLogin before the
		// game hears of it.
		LoginDialog loginDialog = new LoginDialog(activity, new LoginCallback() {
			@Override
			public void onLoginSuccess(int statusCode, LoginResult loginResult) {
				// isLogin is set first so that lifecycle hooks running from now on handle the
				// floating ball.
				isLogin = true;
				onLogin(activity, loginResult);
				callback.onLoginSuccess(statusCode, loginResult);
			}

			@Override
			public void onLoginFailed(int statusCode, String message) {
				callback.onLoginFailed(statusCode, message);
			}

			@Override
			public void onLoginError(String error) {
				callback.onLoginError(error);
			}
		});
		// A remembered username opens quick login. Only the full login branch calls show() here.
		if (!Utils.getSharedPreferences(activity, "deepsea", "username").equals("")) {
			new QuickLoginLayout(loginDialog, ResourceUtil.getLayoutId(activity, "sh_quick_login_dialog"));
		} else {
			new LoginLayout(loginDialog, ResourceUtil.getLayoutId(activity, "sh_login_dialog"));
			loginDialog.show();
		}
	}

	/** 登录之后：悬浮球，以及服务器要求时的实名认证 */
	private void onLogin(Activity activity, LoginResult loginResult) {
		// The floating ball is shown only if initSdk asked for it.
		if (isShowFloat) {
			FloatingViewController.getSdkInstance(activity).init();
		}
		try {
			// Missing "certification" counts as false. Malformed JSON is only logged, and login
			// still succeeds.
			if (new JSONObject(loginResult.getLogin_msg()).optBoolean("certification")) {
				SHDialogManager.getInstance().startDialogView(activity, PhoneCertificationView.class);
			}
		} catch (JSONException e) {
			SHLog.e(e.toString());
		}
	}

	/**
	 * Clears the login state and token, removes floating windows if an activity is known, closes
	 * every dialog view and then tells the game.
	 */
	public void logOut() {
		isLogin = false;
		SDKSettings.token = "";
		if (activity != null) {
			FloatingViewController.getSdkInstance(activity).removeAllWindow();
		}
		SHDialogManager manager = SHDialogManager.getInstance();
		// The loop ends only if dismissDialogView takes the view off the manager's stack.
		while (manager.getDialogViewStackSize() > 0) {
			manager.getLastDialogView().dismissDialogView();
		}
		if (logoutCallback != null) {
			logoutCallback.onLogoutSuccess();
		}
	}

	public void pay(HashMap<String, String> payInfo, PayCallback callback, Activity activity) {
		this.activity = activity;
		this.payCallback = callback;
		// A new map, so the put calls below leave the caller's payInfo unchanged. It is kept for
		// onPayInitCallback to read order_num and game_no.
		payParam = new HashMap<String, Object>(payInfo);
		// The pay flow gets this object and reports to its pay callbacks.
		payParam.put("SdkCallback", this);
		payParam.put("sdkextra", "");
		PayWith921.requestInitPay(payParam, activity, callback);
	}

	/**
	 * 上报角色信息
	 * @param type 101 进入游戏，102 创建角色，103 角色升级
	 */
	public void uploadUserInfo(int type, Activity activity, String roleId, String roleName, String roleLevel,
			String serverId, String serverName, String money, String vipLevel, String roleCTime) {
		// Same as the full form with an empty ext.
		uploadUserInfo(type, activity, roleId, roleName, roleLevel, serverId, serverName, money, vipLevel, roleCTime, "");
	}

	public void uploadUserInfo(final int type, Activity activity, String roleId, String roleName, String roleLevel,
			String serverId, String serverName, String money, String vipLevel, String roleCTime, String ext) {
		// Game, channel, token and type go in the first group. The role fields go in the second,
		// in this order.
		String info = RSAUtils.getRegisterAndLoginParams(
				new String[] { SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token, String.valueOf(type) },
				new String[] { roleId, roleName, roleLevel, serverId, serverName, money, vipLevel, roleCTime, ext },
				null, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("param", Utils.getBase64(info));
		params.put("model", Utils.toURLEncoded(SDKSettings.model));
		params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		// Passed no activity and no loading text. Results are only logged, and the caller gets
		// nothing back.
		AsyncHttp.doPostAsync(1, "role/upload", params, new ShHttpResponse(null, null) {
			@Override
			public void onSuccess(int code, String msg) {
				SHLog.i("uploadUserInfo " + type + " code=" + code);
			}

			@Override
			public void onError(int code, String msg) {
				SHLog.e("uploadUserInfo " + type + " error=" + msg);
			}
		});
	}

	public void showCustomerService(Activity activity) {
		// No login callback is given, so the customer service layout must not use one.
		LoginDialog dialog = new LoginDialog(activity, null);
		new KFServiceLayout(dialog, ResourceUtil.getLayoutId(activity, "sh_kf_dialog"));
		dialog.show();
	}

	public void exitGame(Activity activity, final ExitCallback callback) {
		// Cannot be cancelled, so the game always gets onExit with true or false.
		new AlertDialog.Builder(activity)
				.setMessage(ResourceUtil.getStringId(activity, "sh_exit_tip"))
				.setCancelable(false)
				.setPositiveButton(ResourceUtil.getStringId(activity, "sh_exit"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExit(true);
					}
				})
				.setNegativeButton(ResourceUtil.getStringId(activity, "sh_cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callback.onExit(false);
					}
				})
				.show();
	}

	@Override
	public void onInitCallback(boolean isSuccess, String message) {
		if (!isSuccess) {
			// Failures reach the game as code -1 with the server or transport message.
			initCallback.onInitFailed(-1, message);
			return;
		}
		// With a forced update, isInit stays false and the game gets no init success. A later
		// login re-runs init and lands here again.
		if (SDKSettings.isForceUpdate) {
			forceUpdate();
			return;
		}
		isInit = true;
		SHLog.i("onInitSuccess " + message);
		initCallback.onInitSuccess(0, message);
	}

	/** 强制更新：下载更新包，校验 MD5 后打开系统安装界面；更新完成前不进入游戏 */
	private void forceUpdate() {
		// Captures the current activity so the download callbacks use the same one even if the
		// field changes.
		final Activity activity = this.activity;
		final UpdateProgressDialog.Builder builder = new UpdateProgressDialog.Builder(activity);
		builder.Create().show();
		final UpdateInfo info = new UpdateInfo(SDKSettings.url, activity.getExternalFilesDir(null) + "/update", "update.apk");
		final File apk = new File(info.getPath(), info.getName());
		// Any earlier file is removed so the MD5 check sees only this download.
		apk.delete();
		new UpdateDownloadUtil().downLoad(info, false, new UpdateDownloadCallback() {
			@Override
			public void onProgress(int progress) {
				builder.setProgress(progress);
			}

			@Override
			public void onDownloadResult(final boolean isSuccess) {
				// Toasts, the dialog and startActivity have to run on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isSuccess) {
							ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_update_fail")));
						} else if (!Utils.getFileMD5(apk).equalsIgnoreCase(SDKSettings.md5)) {
							ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_update_md5_error")));
						} else {
							builder.setProgress(100);
							install(activity, apk);
						}
					}
				});
			}
		});
	}

	private static void install(Activity activity, File apk) {
		// 安装包以 file:// 交给系统安装界面
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the installer runs as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	@Override
	public void onPayInitCallback(boolean isSuccess, String message) {
		if (!isSuccess) {
			// Order creation failed, so the game gets onPayError and no result query is started.
			payCallback.onPayError(message);
			return;
		}
		// 订单已创建（REQUESTPAYINIT）：由 PaymentNotify 向服务器查询支付结果
		HashMap<String, String> notifyInfo = new HashMap<String, String>();
		notifyInfo.put("url", AsyncHttp.host + "pay/notify");
		// A missing key becomes the text "null", because String.valueOf takes the Object overload.
		notifyInfo.put("o_num", String.valueOf(payParam.get("order_num")));
		notifyInfo.put("game_no", String.valueOf(payParam.get("game_no")));
		// One PaymentNotify is created on first use and reused for later orders.
		if (paymentNotify == null) {
			paymentNotify = new PaymentNotify();
		}
		Message msg = new Message();
		msg.obj = notifyInfo;
		paymentNotify.sendMessage(msg);
	}

	@Override
	public void onPayFinishCallback(boolean isSuccess, String message) {
		if (isSuccess) {
			// Success maps to code 0 and failure to -1.
			payCallback.onPaySuccess(0, message);
		} else {
			payCallback.onPayFailed(-1, message);
		}
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		// Only logged, nothing else is done.
		SHLog.i("handleResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}

	/** 屏幕旋转后按新的屏幕宽度重新放置悬浮球 */
	public void onConfigurationChanged(Configuration newConfig) {
		// The ball is removed and rebuilt so it is placed for the new screen width. Nothing
		// happens before login.
		if (isLogin && isShowFloat) {
			FloatingViewController controller = FloatingViewController.getSdkInstance(activity);
			controller.removeAllWindow();
			controller.init();
		}
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, as when the request is interrupted, also counts as denied. Only the
		// first entry is checked because only READ_SMS is requested.
		if (requestCode == PERMISSION_REQUEST_CODE
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_sms_permission_tip")));
		}
	}

	public void sdkOnStart(Activity activity) {
		SHLog.i("sdkOnStart");
	}

	public void sdkOnRestart(Activity activity) {
		SHLog.i("sdkOnRestart");
	}

	/** 回到前台时重新显示悬浮球 */
	public void sdkOnResume(Activity activity) {
		// Shows the ball again after pause removed it.
		if (isLogin && isShowFloat) {
			FloatingViewController.getSdkInstance(activity).init();
		}
	}

	/** 进入后台时隐藏悬浮球 */
	public void sdkOnPause(Activity activity) {
		if (isLogin && isShowFloat) {
			FloatingViewController.getSdkInstance(activity).removeAllWindow();
		}
	}

	public void sdkOnStop(Activity activity) {
		SHLog.i("sdkOnStop");
	}

	public void sdkOnDestroy(Activity activity) {
		// Removes the windows whether or not the user is logged in.
		FloatingViewController.getSdkInstance(activity).removeAllWindow();
	}

	public void sdkOnNewIntent(Activity activity, Intent intent) {
		SHLog.i("sdkOnNewIntent " + intent);
	}
}
