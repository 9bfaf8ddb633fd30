/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.api;

import org.json.JSONObject;

public interface SdkCallback2 {
    void onInitResult(String message, int code);

    void onLoginSuccess(String userId, String userName, JSONObject extra, JSONObject loginData, String message);

    void onLoginFailed(int code);

    void onPayResult(int code);
}
