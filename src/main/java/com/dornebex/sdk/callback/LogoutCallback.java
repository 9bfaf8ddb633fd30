/*
 * Listener for logout outcome, with separate success and failure methods that carry no data.
 */
package com.dornebex.sdk.callback;

public interface LogoutCallback {
	void onLogoutSuccess();
	void onLogoutFailed();
}
