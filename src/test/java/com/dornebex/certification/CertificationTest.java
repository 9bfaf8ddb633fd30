package com.dornebex.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dornebex.SdkTestBase;
import com.dornebex.manager.SHDialogManager;
import com.sdk.main.MainActivity;

import org.junit.Test;

public class CertificationTest extends SdkTestBase {

    private static SHDialogManager manager() {
        return SHDialogManager.getInstance();
    }

    /** Logs in to the demo; the server asks for certification when ask is true. */
    private static void login(String name, boolean ask) throws Exception {
        admin("admin/set?certification=" + ask);
        createAccount(name, "certpwd1");
        MainActivity activity = startDemo();
        loginThroughDialog(activity, name, "certpwd1");
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
    }

    private static Dialog top() {
        return manager().getLastDialogView().getDialogView();
    }

    @Test
    public void phoneCertificationSucceeds() throws Exception {
        login("cert01", true);
        assertTrue(manager().getLastDialogView() instanceof PhoneCertificationView);
        Dialog dialog = top();
        type(dialog, "et_phone_input", "13700000001");
        click(dialog, "tv_get_code");
        waitFor(() -> !view(dialog, "tv_get_code").isEnabled());
        type(dialog, "et_code_input", admin("admin/sms?phone=13700000001").replace("\"", ""));
        click(dialog, "bt_cer");
        waitFor(() -> "认证成功".equals(toast()));
        assertFalse(dialog.isShowing());
        assertEquals(0, manager().getDialogViewStackSize());
    }

    @Test
    public void phoneCertificationRefusals() throws Exception {
        login("cert02", true);
        Dialog dialog = top();
        click(dialog, "tv_get_code");
        assertEquals("请输入手机号码", toast());
        type(dialog, "et_phone_input", "1370000");
        click(dialog, "tv_get_code");
        assertEquals("请输入正确的11位手机号码", toast());
        type(dialog, "et_phone_input", "13700000002");
        type(dialog, "et_code_input", "000000x");
        click(dialog, "bt_cer");
        waitFor(() -> "手机绑定失败".equals(toast()));
        assertTrue(dialog.isShowing());
        click(dialog, "bt_uncer");
        assertFalse(dialog.isShowing());
        assertEquals(0, manager().getDialogViewStackSize());
    }

    @Test
    public void idCertificationSucceedsAfterRefusals() throws Exception {
        login("cert03", true);
        click(top(), "tv_switch_mode");
        assertTrue(manager().getLastDialogView() instanceof IdCertificationView);
        assertEquals(1, manager().getDialogViewStackSize());
        Dialog dialog = top();
        click(dialog, "bt_cer");
        assertEquals("请输入真实姓名", toast());
        type(dialog, "et_name_input", "张三");
        click(dialog, "bt_cer");
        assertEquals("认证失败，请检查姓名和身份证号码", toast());
        type(dialog, "et_id_input", "1101011990");
        click(dialog, "bt_cer");
        waitFor(() -> "认证失败，请检查姓名和身份证号码".equals(toast()) && logged("act_realname -> 200"));
        assertTrue(dialog.isShowing());
        type(dialog, "et_id_input", "11010119900307123X");
        click(dialog, "bt_cer");
        waitFor(() -> "认证成功".equals(toast()));
        assertFalse(dialog.isShowing());
        assertEquals(0, manager().getDialogViewStackSize());
    }

    @Test
    public void loadingShowsAgainWithItsNewText() throws Exception {
        login("cert04", true);
        PhoneCertificationView view = (PhoneCertificationView) manager().getLastDialogView();
        view.showProgressDialog();
        view.dismissProgressDialog();
        view.showProgressDialog("认证中");
        Dialog loading = latestDialog();
        assertTrue(loading.isShowing());
        assertEquals("认证中", text(loading, "id_tv_loadingmsg"));
    }

    @Test
    public void loginWithoutRequestOpensNone() throws Exception {
        login("cert05", false);
        assertEquals(0, manager().getDialogViewStackSize());
    }
}
