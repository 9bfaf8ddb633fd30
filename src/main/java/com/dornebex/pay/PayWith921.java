/*
 * Starts a payment: it builds a signed, encoded order string from the payment map and posts it
 * with device and SDK fields to pay/ini. On a success reply it stores the returned order number
 * back into the same map. doPay then checks the required fields, packs them into a Bundle under
 * "bundle" and reports through the SdkCallback taken from the map. The map carries data through
 * every step and back to the caller; ttCallBack is a static that each call overwrites.
 */
package com.dornebex.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dornebex.common.utils.ProgressDialogUtils;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.third.base.SdkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWith921 {
    /**
     * Message handed to onPayInitCallback on success, marking the end of this init step.
     */
    public final static String REQUESTPAYINIT = "requestPayInit";
    private static String TAG = "deepsea_pay";
    static SdkCallback ttCallBack;

    public static void requestInitPay(final HashMap<String, Object> payParam, final Activity activity,
                                      final PayCallback payCallback) {
        // The map must hold an SdkCallback under "SdkCallback"; the error path and doPay both call
        // it, so a missing one throws NullPointerException when the reply arrives.
        ttCallBack = (SdkCallback) payParam.get("SdkCallback");
        // Runs before any request, so a missing or non-numeric pay_money throws here and nothing
        // is sent.
        String param = getPaymentValue(payParam, activity);
        HashMap<String, String> initParams = new HashMap<String, String>();
        initParams.put("param", param);
        initParams.put("model", Utils.toURLEncoded(SDKSettings.model));
        initParams.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        initParams.put("sdkextra", Utils.toURLEncoded((String) payParam.get("sdkextra")));

        AsyncHttp.doPostAsync(1, "pay/ini", initParams, new ShHttpResponse(activity,
                activity.getString(ResourceUtil.getStringId(activity, "shsdk_pay_login_ing"))) {
            @Override
            public void onSuccess(int code, String msg) {
                SHLog.i("code=" + code + ",msg=" + msg);
                ProgressDialogUtils.dismiss();
                // Only code 0 goes on; any other code only shows msg as a toast and never calls
                // ttCallBack, so the caller gets no result.
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String orderDataStr = jsonObject.optString("data");
                        SDKSettings.isThirdPayment = jsonObject.optBoolean("tp");
                        // When data is an empty JSON array there is no order object, and order_num
                        // and 3rdext stay unset.
                        if (!orderDataStr.equals("[]")) {
                            JSONObject jsonObjectData = new JSONObject(orderDataStr);
                            // Defaults to "-1" when o_num is absent, and 3rdext defaults to "".
                            String order_num = jsonObjectData.optString("o_num","-1");
                            payParam.put("order_num", order_num);
                            payParam.put("3rdext", jsonObjectData.optString("3rdext", ""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally, so doPay runs even when data fails to parse; the map then
                        // has no order_num.
                        doPay(payParam, payCallback, activity);
                    }
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                // A failed request reports false with the error text.
                ttCallBack.onPayInitCallback(false, errMsg);
            }
        });

        Log.e(TAG, "payWithOther: XX");
    }

    private static void doPay(HashMap<String, Object> payParam, PayCallback payCallback, Activity activity) {

        // A missing or empty field raises a toast but yields "", and the flow still reaches the
        // success callback.
        String uid = checkIsNull(payParam, "uid", activity);
        checkIsNull(payParam, "role_id", activity);
        String roleName = checkIsNull(payParam, "role_name", activity);
        String serverId = checkIsNull(payParam, "server_id", activity);
        checkIsNull(payParam, "role_level", activity);
        checkIsNull(payParam, "server_name", activity);
        String game_no = checkIsNull(payParam, "game_no", activity);
        String productPrice = checkIsNull(payParam, "pay_money", activity);
        String product_name = checkIsNull(payParam, "product_name", activity);
        String ext = (String) payParam.get("ext");


        SHLog.i("sdk payWith921 start");
        Bundle tradeInfo = new Bundle();

        tradeInfo.putString("uid", uid);
        tradeInfo.putString("game_no", game_no);
        tradeInfo.putString("order_money", productPrice);
        tradeInfo.putString("order_name", product_name);
        tradeInfo.putString("role_name", roleName);
        tradeInfo.putString("server_id", serverId);
        tradeInfo.putString("ext", ext);
        payParam.put("bundle", tradeInfo);
        ttCallBack.onPayInitCallback(true, REQUESTPAYINIT);
    }

    private static String checkIsNull(HashMap<String, Object> payParam, String key, Activity activity) {
        // A value that is not a String throws ClassCastException; null and "" both become "".
        String value = (String) payParam.get(key);
        if (value == null || value.equals("")) {
            ToastUtil.show(activity, key + "  isNull");
            return "";
        }
        return value;
    }

    private static String getPaymentValue(HashMap<String, Object> payParam, Activity activity) {


        String productPrice = (String) payParam.get("pay_money");
        // The price is truncated, not rounded: "6.99" parses to 6.99f, which becomes 6 and is sent
        // as "6".
        float money = Float.valueOf(productPrice).floatValue();
        int price = (int) money;
        String values = "" + price;

        Utils.toURLEncoded((String) payParam.get("uname"));
        String uid = Utils.toURLEncoded((String) payParam.get("uid"));
        Utils.toURLEncoded((String) payParam.get("role_id"));
        String roleName = (String) payParam.get("role_name");
        String serverPyid = (String) payParam.get("server_id");
        String game_no = (String) payParam.get("game_no");
        String product_name = (String) payParam.get("product_name");
        String extraTradeInfo = (String) payParam.get("ext");

        // The MD5 below covers this exact string, so reordering, adding or dropping a field
        // changes the sign.
        String values1 = RSAUtils.getURLEncoded(new String[]{
                SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, SDKSettings.system, SDKSettings.version, uid, game_no, values, product_name, roleName, serverPyid, extraTradeInfo});
        // 签名 = MD5(参数 + 签名密钥)
        String values3 = values1 + "YOUR_PAY_SIGN_KEY";
        String sign = Utils.getMD5(values3);
        // The result is Base64 of the encoded fields, a comma, then the digest.
        return Utils.getBase64(values1 + "," + sign);
    }
}
