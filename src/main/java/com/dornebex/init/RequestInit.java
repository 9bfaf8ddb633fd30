/*
 * Sends the SDK activation request. Its result is reported through SdkCallback.onInitCallback.
 */
package com.dornebex.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.dornebex.notice.NoticeDialog;
import com.dornebex.pushBroadcast.PushBroadcast;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.MD5;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.third.base.SdkCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game and channel IDs come from SDKSettings, falling back to manifest meta-data. The
 * activation parameters are joined, signed with MD5, Base64-encoded and posted to index/activate,
 * with a splash dialog shown if the asset exists. On success the server flags are copied into
 * SDKSettings. The privacy notice is then shown if needed, otherwise success is reported tagged
 * REQUESTINIT or THIRDSTARTINIT.
 */
public class RequestInit {
	/**
	 * 请求初始化返回结果标识 (message 回调监听参数)
	 */
	public static final String REQUESTINIT = "requestInit";
	/**
	 * Sent instead of REQUESTINIT when the server enables third-party login or payment.
	 */
	public static final String THIRDSTARTINIT = "thirdStartInit";

	/**
	 * Always returns true once the request is queued, and the real outcome arrives later on
	 * tCallBack. thirdParams must hold a String under "sdkextra", or the cast throws. count is the
	 * attempt number.
	 */
	public static boolean requestInit(final Activity activity,
			final SdkCallback tCallBack, final int count, HashMap<String, Object> thirdParams) {
		String package_code = SDKSettings.package_code;
		String game_code = SDKSettings.gameId;
		String channel_code = SDKSettings.channelId;
		String ifa = SDKSettings.imei;
		String sys_ver = SDKSettings.version;
		// The channel is read from meta-data only in this fallback case. Otherwise
		// SDKSettings.channelId is used as it is.
		if (null == game_code || game_code.equals("")) {
			game_code = Utils.GetApplicationMetaData(activity, "game_id");
			channel_code = Utils.GetApplicationMetaData(activity, "channel_id");
		}
		SHLog.i("---------package_code-"+package_code+"---------game_code-"+game_code+
				"-channel_code-"+channel_code+"-ifa-"+ifa+"-sys_ver-"+sys_ver);
		// A missing game code only shows a tip, and the request is still sent.
		if (game_code == null || game_code.equals("")) {
			ToastUtil.show(
					activity,
					activity.getString(ResourceUtil.getStringId(activity,
							"sh_unconfig_params_tip")));
		}
		// Fields in order: game, channel, ifa, the literal "android", system version. Each is
		// URL-encoded, then all are joined by commas.
		String strParam = Utils.toURLEncoded(game_code) + "," + Utils.toURLEncoded(channel_code)
				+ "," + Utils.toURLEncoded(ifa) + "," + Utils.toURLEncoded("android")
				+ "," + Utils.toURLEncoded(sys_ver);
		// A signature over the joined text and a constant key becomes the last comma field. The
		// whole string is then Base64-encoded below.
		String md5Param = strParam + "," + MD5.getMD5(strParam + "YOUR_SIGN_KEY");
		final HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("param", Utils.getBase64(md5Param));
		paramsMap.put("model", Utils.toURLEncoded(SDKSettings.model));
		paramsMap.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		paramsMap.put("gameversion", Utils.toURLEncoded(SDKSettings.versionCode));
		paramsMap.put("sdkextra", Utils.toURLEncoded((String)thirdParams.get("sdkextra")));
		// The asset is opened only to test that it exists and is closed at once. bis stays null
		// only when open threw.
		InputStream bis = null;
		try {
			bis = activity.getAssets().open("sh_start_image.jpg");
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bis != null) {
			// A splash failure is printed and ignored so that the activation request still goes
			// out.
			try {
				Dialog typeChoicesDialog = new GameSplashDialog(activity,
						ResourceUtil.getStyleId(activity, "welcome_dialog"));
				typeChoicesDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ShHttpResponse mHttpResponse = new ShHttpResponse(activity, activity
				.getString(ResourceUtil.getStringId(activity,
						"shsdk_init_ing"))) {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Only status 0 counts as success. Any other code takes the failure branch even
				// though the HTTP call worked.
				if (statusCode == 0) {// 初始化成功
					try {
						SHLog.d(content);
						JSONObject obj = new JSONObject(content);
						SDKSettings.isThirdLogin = obj
								.optBoolean("third_login");
						SDKSettings.isThirdPayment = obj
								.optBoolean("third_pay");
						SDKSettings.isPhoneRegister = obj.optBoolean("phone_register");
						SDKSettings.kf_phone = obj.optString(
								"kf_phone", "");
						SDKSettings.kf_qq = obj.optString("kf_qq", "");
						SDKSettings.kf_weixin = obj
								.optString("kf_weixin", "");
						SDKSettings.kf_time = obj.optString("kf_time", "");
						SDKSettings.kf_qqun = obj.optString("kf_qqun", "");
						SDKSettings.lb_title = obj.optString("lb_title", "");
						SDKSettings.lb_content = obj.optString("lb_content", "");
						//强更
						JSONObject forceObj = obj.getJSONObject("forceupdate");
						SDKSettings.url = forceObj.optString("url", "");
						SDKSettings.md5 = forceObj.optString("md5","");
						// Forced update is on only when both url and md5 are present and not JSON
						// null.
						SDKSettings.isForceUpdate = (!forceObj.isNull("url") && !forceObj.isNull("md5")) ?
								true : false;
						SDKSettings.isPrivacyPolicy = obj.optBoolean("privacy_policy");
						InitUtil.ControlKFSwitch(obj.getInt("bswitch"));
						//判断推送状态
				        String isPush = Utils.getSharedPreferences("deepsea", "isPush",activity);
				        if(isPush.equals("false") || isPush == null || isPush.equals("")){
				        	PushBroadcast.startBroadcast(true,activity);
				        }
					} catch (JSONException e) {
						SHLog.e("Constant.INIT_FAILED : "+ e.toString());
					}
					// Runs after both a normal parse and a JSONException, so a partial parse still
					// reports success.
					String isAgreePrivacyPolicy = Utils.getSharedPreferences(
							"deepsea", "isAgreePrivacyPolicy", activity);
					// When the server requires the privacy policy and it has not yet been agreed
					// to, the success callback waits for the notice's confirm button.
					if(SDKSettings.isPrivacyPolicy && (isAgreePrivacyPolicy.equals("false") ||
							isAgreePrivacyPolicy == null || isAgreePrivacyPolicy.equals(""))){
						showNoticeDialog(activity, tCallBack);
					}else{
						if(SDKSettings.isThirdLogin || SDKSettings.isThirdPayment){
							tCallBack.onInitCallback(true, THIRDSTARTINIT);
						}else{
							tCallBack.onInitCallback(true, REQUESTINIT);
						}
					}
				} else {
					// A non-zero status reports failure with an empty message and a toast.
					tCallBack.onInitCallback(false, "");
					ToastUtil.show(
							activity,
							activity.getString(ResourceUtil.getStringId(
									activity, "shsdk_init_fail")));
					return;
				}
			}

			@Override
			public void onError(int statusCode, String content) {
				// Failure is reported on every attempt. The timeout toast appears only when count
				// > 3, that is from the fourth attempt on.
				tCallBack.onInitCallback(false, content);
				if (count > 3) {
					ToastUtil.show(
							activity,
							activity.getString(ResourceUtil.getStringId(
									activity, "shsdk_request_time_out_tip")));
				}
			}
		};
		AsyncHttp.doPostAsync(1, "index/activate",
				paramsMap, mHttpResponse);
		return true;
	}
	
	/**
	 * Confirm saves the agreement and reports success with the same tag choice as onSuccess.
	 * Cancel finishes the activity without any init callback.
	 */
	private static void showNoticeDialog(final Activity activity, final SdkCallback tCallBack) {
		NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setOnNoticeDialogClickListener(new NoticeDialog.OnNoticeDialogClickListener() {

            @Override
            public void onConfirmClick(Dialog dialog) {
            	SharedPreferences mySharedPreferences = activity.getSharedPreferences("deepsea",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                // Once stored as "true", later inits skip this dialog. commit writes
                // synchronously, before the callback runs.
                editor.putString("isAgreePrivacyPolicy", "true");
                editor.commit();
				if(SDKSettings.isThirdLogin || SDKSettings.isThirdPayment){
					tCallBack.onInitCallback(true, THIRDSTARTINIT);
				}else{
					tCallBack.onInitCallback(true, REQUESTINIT);
				}
                dialog.cancel();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.cancel();
                activity.finish();
            }
        });
       
        dialog.show();
	}

}
