/*
 * Adapts the common SdkAdapter interface to the SDKEntry channel SDK. initSdk stores the activity,
 * callback and metadata helper, fetches the SDKEntry singleton and starts it. Login, pay, role
 * reporting and lifecycle forwarding all call through sdkEntry, which stays null until initSdk has
 * run, so initSdk must come first. Channel results are turned into SdkCallback2 calls with fixed
 * codes: 0 or 1 for init, -1 for any login failure, 0 or -2 for pay. Most methods also overwrite
 * the activity field with the Activity they were given.
 */
package cn.welmefen.common.impl;

import android.app.Activity;
import android.content.Intent;

import cn.welmefen.common.api.SdkAdapter;
import cn.welmefen.common.api.SdkCallback2;
import cn.welmefen.common.api.SdkLifecycleExtension;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.ResultInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.util.Logger;
import cn.welmefen.common.util.MetaDataUtil;
import cn.welmefen.common.util.OrderUtil;

import com.dornebex.login.LoginResult;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepseaSdkAdapter implements SdkAdapter, SdkLifecycleExtension {

    /**
     * Most methods overwrite this with their Activity argument, so it holds the one from the
     * latest call.
     */
    protected Activity activity;
    /**
     * Set in initSdk and read by the login and pay listeners.
     */
    protected SdkCallback2 callback;
    protected MetaDataUtil metaDataUtil;
    SDKEntry sdkEntry;

    @Override
    public void initSdk(Activity activity, SdkInitInfo sdkInitInfo, final SdkCallback2 sdkCallback) {
        this.activity = activity;
        callback = sdkCallback;
        metaDataUtil = sdkInitInfo.getMetaDataUtil();
        sdkEntry = SDKEntry.getSdkInstance();

        // The outcome is reported through InitCallback. Success maps to code 0. onInitFailed and
        // onInitError both map to code 1, and the channel's own code and message are dropped.
        sdkEntry.initSdk(this.activity, true, new InitCallback() {
            @Override
            public void onInitSuccess(int i, String s) {
                sdkCallback.onInitResult("初始化成功", 0);
            }

            @Override
            public void onInitFailed(int i, String s) {
                sdkCallback.onInitResult("初始化失败", 1);
            }

            @Override
            public void onInitError(String s) {
                sdkCallback.onInitResult("初始化失败", 1);
            }
        }, false);

        // Forwarded right after starting the SDK so the channel sees the create step for the
        // activity passed to initSdk.
        sdkEntry.sdkOnCreate(activity);
        sdkEntry.setSDKLogoutListener(activity, new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
            }

            @Override
            public void onLogoutFailed() {

            }
        });

    }

    @Override
    public void login(Activity activity, SdkLoginInfo sdkLoginInfo) {
        sdkEntry.login(activity, new LoginCallback() {

            @Override
            public void onLoginSuccess(int code, LoginResult result) {
                // Even inside onLoginSuccess, only code 0 counts as success. Any other code is
                // reported as failure -1.
                if (code == 0) {
                    String userid = result.getUid();
                    String token = result.getToken();
                    // The token is passed in the optional-parameter JSON under the key "tokenid".
                    // If put throws, the trace is printed and the empty object is still passed on.
                    JSONObject optparamObject = new JSONObject();
                    try {
                        optparamObject.put("tokenid", token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The channel uid becomes the user id. The second argument is an empty string
                    // and the last two are null.
                    callback.onLoginSuccess(userid, "", optparamObject, null, null);
                }else {
                    callback.onLoginFailed(-1);
                }
            }

            @Override
            public void onLoginFailed(int code, String message) {
                // Every failure path, including the error callback below, reports the same code
                // -1.
                callback.onLoginFailed(-1);
            }

            @Override
            public void onLoginError(String message) {
                callback.onLoginFailed(-1);
            }
        });
    }

    @Override
    public void pay(final Activity activity, SdkChargeInfo sdkChargeInfo) {
        HashMap options = new HashMap<>();
        // uname and uid both come from the CommonBackLoginInfo singleton. This class never writes
        // that singleton.
        options.put("uname", getUserId());
        options.put("uid", getUserId());
        options.put("role_id", sdkChargeInfo.getRoleId());
        options.put("role_name", sdkChargeInfo.getRoleName());
        options.put("role_level", sdkChargeInfo.getRoleLevel());
        options.put("server_id", sdkChargeInfo.getServerId());
        options.put("server_name", sdkChargeInfo.getServerName());
        // The game's own order id is sent as game_no, and the callback info is sent as ext.
        options.put("game_no", sdkChargeInfo.getOrderId());
        // The amount is turned into a String by concatenation with an empty string.
        options.put("pay_money", sdkChargeInfo.getAmount() + "");
        options.put("order_desc", OrderUtil.buildOrderDesc(sdkChargeInfo));
        options.put("order_name", sdkChargeInfo.getProductName());
        options.put("product_name", sdkChargeInfo.getProductName());
        options.put("ext", sdkChargeInfo.getCallBackInfo());

        sdkEntry.pay(options, new PayCallback() {

            @Override
            public void onPaySuccess(int i, String s) {
                // Success reports 0. Both failure callbacks below log the channel details and
                // report -2.
                callback.onPayResult(0);
            }

            @Override
            public void onPayFailed(int i, String s) {
                Logger.log("onPayFailed : code = " + i + " msg = " + s);
                callback.onPayResult(-2);
            }

            @Override
            public void onPayError(String s) {
                Logger.log("onPayError : msg = " + s);
                callback.onPayResult(-2);
            }
        }, activity);

    }

    @Override
    public void relogin(Activity activity, SdkLoginInfo sdkLoginInfo) {
        this.activity = activity;
        // Relogin reruns the normal login flow with the new activity.
        login(activity,sdkLoginInfo);
    }

    @Override
    public void submitRoleInfo(Activity activity, SdkExtendData data) {
        this.activity = activity;
        // Role info uses event type 102, enter game uses 101 and level up uses 103. All three go
        // through uploadExtendData.
        uploadExtendData(activity,data,102);

    }

    @Override
    public void submitEnterGame(Activity activity, SdkExtendData data) {
        this.activity = activity;
        uploadExtendData(activity,data,101);
    }

    @Override
    public void submitLevelUp(Activity activity, SdkExtendData data) {
        this.activity = activity;
        uploadExtendData(activity,data,103);
    }

    @Override
    public boolean isExitEnabled(Activity activity) {
        this.activity = activity;
        // Exit handling and account switching are both reported as unsupported.
        return false;
    }

    @Override
    public boolean isSwitchAccountEnabled(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public void setFloatVisible(Activity activity, boolean visible) {
        this.activity = activity;
    }

    @Override
    public void onDestroy(Activity activity) {
        this.activity = activity;
        //do nothing
    }

    @Override
    public ResultInfo createOrder(SdkChargeInfo sdkChargeInfo, Activity activity) {
        this.activity = activity;
        // No ResultInfo is built here, so callers receive null.
        return null;
    }

    /**
     * Reads the shared login singleton rather than any state of this adapter.
     */
    public String getUserId() {
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public String getSdkVersion() {
        return "1.5.6";
    }

    @Override
    public String getChannelName() {
        return "921game";
    }

    @Override
    public boolean isAccountCenterSupported() {
        return false;
    }

    @Override
    public void onStart(Activity activity) {
        this.activity = activity;
        // Each lifecycle method forwards to the matching sdkOn* call. onActivityResult passes only
        // the codes and Intent, not the activity.
        sdkEntry.sdkOnStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        this.activity = activity;
        sdkEntry.sdkOnRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
        sdkEntry.sdkOnResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        this.activity = activity;
        sdkEntry.sdkOnPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        this.activity = activity;
        sdkEntry.sdkOnStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        sdkEntry.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        this.activity = activity;
        sdkEntry.sdkOnNewIntent(activity, intent);
    }


    /**
     * After the event type and activity, the role, server, money, VIP level and role creation time
     * fields are sent in this fixed positional order.
     */
    private void uploadExtendData(Activity activity, SdkExtendData extendData, int eventType){
        this.activity = activity;

        sdkEntry.uploadUserInfo(
                eventType,
                activity,
                extendData.getRoleId(),
                extendData.getRoleName(),
                extendData.getRoleLevel(),
                extendData.getServceId(),
                extendData.getServceName(),
                extendData.getUserMoney(),
                extendData.getVipLevel(),
                extendData.getRoleCTime()
        );
    }

}
