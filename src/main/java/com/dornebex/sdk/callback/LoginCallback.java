/*
 * Listener for login results: success carries a status code and a LoginResult, failure a message,
 * error a string.
 */
package com.dornebex.sdk.callback;

import com.dornebex.login.LoginResult;

public interface LoginCallback {
	void onLoginSuccess(int statusCode, LoginResult loginResult);
	void onLoginFailed(int statusCode, String message);
	void onLoginError(String error);
}
