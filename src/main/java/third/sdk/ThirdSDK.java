package third.sdk;

import com.third.base.SdkCallback;

/**
 * 保存 SDKEntry 设置的回调，供支付结果通知使用
 */
public class ThirdSDK {
	private static ThirdSDK instance;
	private SdkCallback sdkCallback;

	public static synchronized ThirdSDK getInstance() {
		if (instance == null) {
			instance = new ThirdSDK();
		}
		return instance;
	}

	public void setSdkCallback(SdkCallback sdkCallback) {
		this.sdkCallback = sdkCallback;
	}

	public SdkCallback getSdkCallback() {
		return sdkCallback;
	}
}
