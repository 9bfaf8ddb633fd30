/*
 * Builds signed request parameters: values are URL-encoded one by one, joined with commas, and
 * followed by an MD5 of that text plus a fixed key.
 */
package com.dornebex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 请求参数：各值 URL 编码后以逗号连接，末尾附 MD5 签名；调用方再 Base64 放入 "param"
 */
public class RSAUtils {
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/**
	 * For example, {"a","b"} gives encoded(a) + "," + encoded(b); an empty array gives "".
	 */
	public static String getURLEncoded(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(Utils.toURLEncoded(values[i]));
		}
		return sb.toString();
	}

	/**
	 * @param isAddDevice 为 true 时在末尾附上设备信息（设备号、系统、系统版本）
	 */
	public static String getRegisterAndLoginParams(String[] usedParam, String[] userData,
			String[] modifyData, boolean isAddDevice) {
		List<String> values = new ArrayList<String>();
		// Groups are added in order and null groups are skipped; for example, {g,c}, {acct,pwd},
		// null with device info gives g,c,acct,pwd,imei,system,version.
		for (String[] part : new String[][] { usedParam, userData, modifyData }) {
			if (part != null) {
				values.addAll(Arrays.asList(part));
			}
		}
		if (isAddDevice) {
			values.addAll(Arrays.asList(SDKSettings.imei, SDKSettings.system, SDKSettings.version));
		}
		String body = getURLEncoded(values.toArray(new String[0]));
		// The signature covers the encoded body followed by SIGN_KEY and is added after one more
		// comma.
		return body + "," + Utils.getMD5(body + SIGN_KEY);
	}

	public static String getPhoneRegistParams(String[] userData, String[] deviceData, String token,
			boolean isAddDevice) {
		// Order is userData, then deviceData, then the token, then device info if requested.
		return getRegisterAndLoginParams(userData, deviceData, new String[] { token }, isAddDevice);
	}
}
