/*
 * Listener for payment results: success or failure with a status code and message, or an error
 * string.
 */
package com.dornebex.sdk.callback;

public interface PayCallback {
	void onPaySuccess(int statusCode, String message);
	void onPayFailed(int statusCode, String message);
	void onPayError(String error);
}
