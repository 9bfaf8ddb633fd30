/*
 * One way of logging in. The param map carries inputs and the result goes to callback.
 */
package com.dornebex.login;

import android.content.Context;

import com.dornebex.sdk.callback.LoginCallback;

import java.util.HashMap;

public interface LoginMethod {
	void login(HashMap<String, Object> param, Context context, LoginCallback callback);
}
