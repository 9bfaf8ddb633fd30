/*
 * Builds the three certification request maps, which differ only in their server path.
 */
package com.dornebex.login;

import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;

import java.util.HashMap;

public class UserModel implements IUserModel {

	/**
	 * "path" is for BasePresenter.addRequestAsyncTask, which removes it. The rest are posted as
	 * form fields, with content Base64-encoded.
	 */
	private HashMap<String, String> request(String path, String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("path", path);
		map.put("param", Utils.getBase64(content));
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		return map;
	}

	@Override
	public HashMap<String, String> reqCertificationById(String content) {
		return request("userExt/act_realname", content);
	}

	@Override
	public HashMap<String, String> getCertificationCode(String content) {
		return request("userExt/bind_phone_pin", content);
	}

	@Override
	public HashMap<String, String> reqCertification(String content) {
		return request("userExt/act_bind_phone", content);
	}
}
