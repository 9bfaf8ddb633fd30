package cn.welmefen.common.impl;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.example.HostActivity;

import com.dornebex.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepseaSdkAdapterTest extends SdkTestBase {

    private static HostActivity initialisedHost() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        waitFor(() -> logged("onInitResult 初始化成功 0"));
        return host;
    }

    private static Dialog login(HostActivity host, String name, String pwd) {
        return loginThroughDialog(() -> host.adapter.login(host, new SdkLoginInfo()), name, pwd);
    }

    private static String roles() {
        return admin("admin/roles");
    }

    @Test
    public void initThenLoginGivesUidAndToken() throws Exception {
        createAccount("agg01", "aggpwd1");
        HostActivity host = initialisedHost();
        Dialog dialog = login(host, "agg01", "aggpwd01x");
        waitFor(() -> logged("onLoginFailed -1"));
        type(dialog, "pwd_edit", "aggpwd1");
        click(dialog, "enter_btn");
        waitFor(() -> logged("onLoginSuccess "));
        String uid = CommonBackLoginInfo.getInstance().userId;
        assertTrue(logged("onLoginSuccess " + uid + " {\"tokenid\":\""));
    }

    @Test
    public void payAnswersZeroWhenPaidAndMinusTwoOtherwise() throws Exception {
        createAccount("agg02", "aggpwd2");
        HostActivity host = initialisedHost();
        login(host, "agg02", "aggpwd2");
        waitFor(() -> logged("onLoginSuccess "));
        SdkChargeInfo charge = new SdkChargeInfo("a1", 6, "钻石", "11", "solo", "1", "1", "一服", "cb");
        host.adapter.pay(host, charge);
        waitFor(() -> logged("onPayResult -2"));

        String before = admin("admin/orders");
        host.adapter.pay(host, charge);
        markNewOrderPaid(before);
        waitFor(() -> logged("onPayResult 0"));
    }

    @Test
    public void roleSubmissionsUploadWithTheirEventTypes() throws Exception {
        HostActivity host = initialisedHost();
        host.adapter.submitRoleInfo(host, host.role());
        host.adapter.submitEnterGame(host, host.role());
        host.adapter.submitLevelUp(host, host.role());
        waitFor(() -> roles().split("\",\"").length == 3);
        String roles = roles();
        for (String type : new String[]{"101", "102", "103"}) {
            assertTrue(roles, roles.contains("\"" + type + ",11,solo,1,1,一服,0,0,1700000000,\""));
        }
    }
}
