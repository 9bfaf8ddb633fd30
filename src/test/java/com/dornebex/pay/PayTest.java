/*
 * Tests payment through the demo's pay button and through direct SDKEntry.pay calls with a
 * generated order. Results are checked by toast or through the Answers recorder. loggedInDemo logs
 * in a fresh account first. A paid order must end as success, an order left unpaid as failed with
 * the server's message, and an unreachable host as error.
 */
package com.dornebex.pay;

import static org.junit.Assert.assertEquals;

import com.dornebex.SdkTestBase;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.util.AsyncHttp;
import com.qs921.xysj.m3k.R;
import com.sdk.main.MainActivity;

import java.util.HashMap;

import org.junit.Test;

public class PayTest extends SdkTestBase {

    /** Records the PayCallback's answers. */
    static class Answers implements PayCallback {
        /**
         * Holds only the latest answer; null means no answer yet, and that is what the tests wait
         * on.
         */
        String seen;

        @Override
        public void onPaySuccess(int statusCode, String message) {
            seen = "success " + message;
        }

        @Override
        public void onPayFailed(int statusCode, String message) {
            seen = "failed " + message;
        }

        @Override
        public void onPayError(String error) {
            seen = "error";
        }
    }

    /**
     * Creates the account on the server, then logs in through the dialog and waits for the success
     * toast before returning.
     */
    private static MainActivity loggedInDemo() throws Exception {
        createAccount("payer01", "paypass1");
        MainActivity activity = startDemo();
        loginThroughDialog(activity, "payer01", "paypass1");
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
        return activity;
    }

    /**
     * Every listed field gets the value "v" plus its key, for example uid gets "vuid". game_no
     * takes nanoTime so each order number is new, and pay_money is 6.
     */
    private static HashMap<String, String> order() {
        HashMap<String, String> info = new HashMap<>();
        for (String key : new String[]{"uid", "uname", "role_id", "role_name", "server_id", "role_level", "server_name", "product_name", "ext"}) {
            info.put(key, "v" + key);
        }
        info.put("game_no", "g" + System.nanoTime());
        info.put("pay_money", "6");
        return info;
    }

    @Test
    public void paidOrderReachesAppAsPaySuccess() throws Exception {
        MainActivity activity = loggedInDemo();
        activity.findViewById(R.id.pay_btn).performClick();
        // markNewOrderPaid is called after the click, so it acts on the order this click created.
        markNewOrderPaid("[]");
        waitFor(() -> "code=0,msg=Pay success".equals(toast()));
    }

    @Test
    public void unpaidOrderGivesPayFailedWithServerMessage() throws Exception {
        MainActivity activity = loggedInDemo();
        Answers answers = new Answers();
        SDKEntry.getSdkInstance().pay(order(), answers, activity);
        waitFor(() -> answers.seen != null);
        assertEquals("failed 订单未支付", answers.seen);
    }

    @Test
    public void failedPayIniGivesPayError() throws Exception {
        MainActivity activity = loggedInDemo();
        // With the static AsyncHttp.host pointed at a closed loopback port, the pay request cannot
        // connect; this must come back as onPayError, not onPayFailed.
        AsyncHttp.host = "http://127.0.0.1:1/";
        Answers answers = new Answers();
        SDKEntry.getSdkInstance().pay(order(), answers, activity);
        waitFor(() -> answers.seen != null);
        assertEquals("error", answers.seen);
    }

    @Test
    public void emptyFieldIsTold() {
        // No login happens here, so the demo's order has no uid. The pay button must toast that
        // field as empty, and the log must still show the unpaid-order message.
        MainActivity activity = startDemo();
        activity.findViewById(R.id.pay_btn).performClick();
        waitFor(() -> "uid  isNull".equals(toast()));
        waitFor(() -> logged("订单未支付"));
    }
}
