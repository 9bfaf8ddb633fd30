/*
 * Shared static settings. Init fills the ids and device fields, and the init response sets the
 * switches plus the customer-service, announcement and update text. Registration signs the device
 * fields, and the user-center pages read the customer-service and announcement fields directly.
 */
package com.dornebex.util;

/**
 * SDK 运行参数：initSdk 从 manifest 与设备读取，初始化接口的返回值填写开关
 */
public class SDKSettings {
	/**
	 * Sent as "sdk_ver" with registration requests.
	 */
	public static final String SDK_VERSION = "1.5.6";

	// 游戏与渠道
	public static String gameId = "";
	public static String channelId = "";
	public static String package_code = "";

	// 设备
	public static String imei = "";
	public static String model = "";
	public static String system = "android";
	public static String version = "";

	// 应用
	public static String versionCode = "";
	public static String versionName = "";

	// 登录后的令牌
	public static String token = "";

	// 开关
	public static boolean isThirdLogin = false;
	public static boolean isThirdPayment = false;
	public static boolean isPhoneRegister = false;
	public static boolean isPrivacyPolicy = false;
	public static boolean isForceUpdate = false;
	public static boolean isShowKF = false;
	public static boolean isShowEmail = false;
	/**
	 * The only switch that starts as true.
	 */
	public static boolean isShowLogo = true;

	// 客服
	public static String kf_phone = "";
	public static String kf_qq = "";
	public static String kf_weixin = "";
	public static String kf_time = "";
	public static String kf_qqun = "";

	// 公告
	public static String lb_title = "";
	public static String lb_content = "";

	// 强更
	public static String url = "";
	/**
	 * Kept beside url for the forced-update download.
	 */
	public static String md5 = "";
}
