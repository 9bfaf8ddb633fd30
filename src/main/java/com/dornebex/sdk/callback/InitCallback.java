/*
 * Listener for SDK initialization: success or failure with a status code and message, or an error
 * string.
 */
package com.dornebex.sdk.callback;

public interface InitCallback {
	void onInitSuccess(int statusCode, String message);
	void onInitFailed(int statusCode, String message);
	void onInitError(String error);
}
