/*
 * An immutable login outcome. SDKEntry.onLogin parses login_msg as JSON to decide on
 * certification.
 */
package com.dornebex.login;

/**
 * 登录结果：ext 与 login_msg 都是 JSON 文本
 */
public class LoginResult {
	private final String uid;
	private final String token;
	/**
	 * LoginWith921 puts "{}" here when the server omits it, so it stays valid JSON.
	 */
	private final String ext;
	private final String login_msg;

	public LoginResult(String uid, String token, String ext, String login_msg) {
		this.uid = uid;
		this.token = token;
		this.ext = ext;
		this.login_msg = login_msg;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getExt() {
		return ext;
	}

	public String getLogin_msg() {
		return login_msg;
	}
}
