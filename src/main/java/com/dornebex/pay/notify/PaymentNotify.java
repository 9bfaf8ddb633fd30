/*
 * Posts a payment notification to the URL stored under "url" in the map carried by msg.obj,
 * retries failed posts through this same Handler, and reports the final outcome to ThirdSDK's pay
 * callback. handleMessage reads and strips the "resend_times" counter, then posts the map. On a
 * non-200 reply it re-queues the map with the counter raised. Once a 200 arrives or retries run
 * out, notifyFinished reads the reply.
 */
package com.dornebex.pay.notify;

import android.os.Handler;
import android.os.Message;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.SHLog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import third.sdk.ThirdSDK;

public class PaymentNotify extends Handler
{
    private static final int MAX_TIME = 5;
    private static final int DELAY = 30;

    /**
     * Any non-200 code is reported as failure without reading the body. With 200, a "result" of
     * "0" means success, and anything else passes "msg" on as the failure text.
     */
    private void notifyFinished(String response, int code, String error) {
        SHLog.i(response);

        if (code != HttpURLConnection.HTTP_OK) {
            ThirdSDK.getInstance().getSdkCallback().onPayFinishCallback(false, "http error");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("result", "");
            if ((result != null) && (result.equals("0")))
                ThirdSDK.getInstance().getSdkCallback().onPayFinishCallback(true, "Pay success");
            else
                ThirdSDK.getInstance().getSdkCallback().onPayFinishCallback(false, jsonObject.optString("msg", ""));
        } catch (JSONException e) {
            // A body that is not JSON only prints the stack trace, and no callback is made.
            e.printStackTrace();
        }
    }

    public void handleMessage(Message msg) {
        final HashMap<String, String> payInfo = (HashMap<String, String>) msg.obj;
        final String notifyUrl = payInfo.get("url");
        int resendTimes = 0;

        if (payInfo.containsKey("resend_times")) {
            resendTimes = Integer.valueOf(payInfo.get("resend_times"));
            payInfo.remove("resend_times");
        }

        final int finalTimes = resendTimes;

        AsyncHttp.doPostAsync(1, notifyUrl, payInfo, new AsyncHttp.OnAsyncResponse() {
            public void respond(String response, int code, String error) {
                SHLog.i(response + "-this is--" + notifyUrl);

                if ((code != HttpURLConnection.HTTP_OK) && (finalTimes < MAX_TIME)) {
                    payInfo.put("resend_times", "" + (finalTimes + 1));

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = payInfo;
                    // The delay in milliseconds is the old counter times DELAY, so counter 0
                    // resends at once and counter 4 waits 120 ms. Counter 5 stops the retries, so
                    // at most six posts are made.
                    PaymentNotify.this.sendMessageDelayed(msg, finalTimes * DELAY);

                    return;
                }
                notifyFinished(response, code, error);
            }
        });
    }
}
