package com.third.base;

/**
 * 初始化与支付各步骤的结果，由 SDKEntry 实现
 */
public interface SdkCallback {
	void onInitCallback(boolean isSuccess, String message);

	void onPayInitCallback(boolean isSuccess, String message);

	void onPayFinishCallback(boolean isSuccess, String message);
}
