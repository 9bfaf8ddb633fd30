/*
 * Tests the user-center pages reached from the login dialog: changing the password, binding an
 * email or phone, finding a password by email or phone, customer service and the scrolling notice
 * line. openAfterLogin logs in once, goes through quick login's switch-user to the full login
 * dialog, and opens the page behind the given button on that dialog. commit presses the page's
 * submit button and waits for an exact toast. The refusal tests add one field per step and expect
 * the next check in line to fail.
 */
package com.dornebex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.dornebex.SdkTestBase;
import com.dornebex.util.Utils;
import com.qs921.xysj.m3k.R;
import com.sdk.main.MainActivity;

import org.junit.Test;

public class UserCenterTest extends SdkTestBase {

    /** Logs in once (so the account is saved), then opens the login dialog's page behind button. */
    private static Dialog openAfterLogin(String name, String pwd, String button) throws Exception {
        createAccount(name, pwd);
        MainActivity activity = startDemo();
        loginThroughDialog(activity, name, pwd);
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
        // Only the password entry is removed; the name stays saved, so the login button below
        // still opens quick login.
        activity.getSharedPreferences("deepsea", 0).edit().remove("password").commit();
        activity.findViewById(R.id.login_btn).performClick();
        Dialog quick = latestDialog();
        click(quick, "tv_swtich_user");
        Dialog dialog = latestDialog();
        click(dialog, button);
        return dialog;
    }

    private static void commit(Dialog dialog, String expectedToast) {
        click(dialog, "usercenter_commit");
        waitFor(() -> expectedToast.equals(toast()));
    }

    @Test
    public void changePasswordThenLoginTakesNewOne() throws Exception {
        Dialog dialog = openAfterLogin("center01", "oldpass1", "usercenter_btn");
        // The page opens filled with the logged-in account.
        assertEquals("center01", text(dialog, "usercenter_account_edit"));
        type(dialog, "old_pwd_edit", "oldpass1");
        type(dialog, "new_pwd_edit", "newpass1");
        type(dialog, "confirm_pwd_edit", "newpass1");
        commit(dialog, "密码修改成功");
        // After a successful change, the login page's password field holds the new password.
        assertEquals("newpass1", text(dialog, "pwd_edit"));
        click(dialog, "enter_btn");
        waitFor(() -> toast().startsWith("LoginSuccessed"));
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        // Trace of the checks, in order: new password length, old password present, confirmation
        // present, confirmation equal to the new password. Only then does the server check the old
        // password and refuse the wrong one.
        Dialog dialog = openAfterLogin("center02", "oldpass2", "usercenter_btn");
        type(dialog, "new_pwd_edit", "abc");
        commit(dialog, "密码长度需为6到15位");
        type(dialog, "new_pwd_edit", "newpass2");
        commit(dialog, "请输入原密码");
        type(dialog, "old_pwd_edit", "wrongold");
        commit(dialog, "请再次输入新密码");
        type(dialog, "confirm_pwd_edit", "different");
        commit(dialog, "两次输入的新密码不一致");
        type(dialog, "confirm_pwd_edit", "newpass2");
        commit(dialog, "原密码错误");
    }

    @Test
    public void bindEmailThenFindPasswordByMail() throws Exception {
        Dialog dialog = openAfterLogin("center03", "pass0003", "usercenter_btn");
        // On the bind-email page, old_pwd_edit takes the account password and new_pwd_edit the
        // email. A wrong password is refused by the server.
        click(dialog, "band_email");
        type(dialog, "old_pwd_edit", "badpass");
        type(dialog, "new_pwd_edit", "c3@example.com");
        commit(dialog, "账号或密码错误");
        type(dialog, "old_pwd_edit", "pass0003");
        // Success opens a UserCenterTipDialog; confirming it leaves the email field empty.
        click(dialog, "usercenter_commit");
        waitFor(() -> latestDialog() instanceof UserCenterTipDialog);
        click(latestDialog(), "tip_confirm_btn");
        assertEquals("", text(dialog, "new_pwd_edit"));

        // find_pwd uses confirm_pwd_edit for the email. An email that differs from the bound one
        // is refused, and the bound one sends the mail and returns to login.
        click(dialog, "find_pwd");
        type(dialog, "confirm_pwd_edit", "other@example.com");
        commit(dialog, "邮箱与账号不匹配");
        type(dialog, "confirm_pwd_edit", "c3@example.com");
        commit(dialog, "新密码已发送到您的邮箱");
        assertNotNull(view(dialog, "enter_btn"));
    }

    @Test
    public void findPasswordByPhoneTellsUser() throws Exception {
        Dialog dialog = openAfterLogin("center04", "pass0004", "forget_text");
        // An empty field is refused first; a phone number not bound to this account is refused
        // next.
        type(dialog, "confirm_pwd_edit", "");
        commit(dialog, "请输入邮箱或手机号");
        type(dialog, "confirm_pwd_edit", "13900000004");
        commit(dialog, "手机号与账号不匹配");
    }

    @Test
    public void bindPhoneWithCode() throws Exception {
        Dialog dialog = openAfterLogin("center05", "pass0005", "usercenter_btn");
        click(dialog, "band_phone");
        type(dialog, "old_pwd_edit", "pass0005");
        type(dialog, "new_pwd_edit", "13900000005");
        // The get-code button is disabled while a code is pending.
        click(dialog, "get_code");
        waitFor(() -> !view(dialog, "get_code").isEnabled());
        // A wrong code is refused and the get-code button is enabled again, so a new code can be
        // requested.
        type(dialog, "code_edit", "999999x");
        commit(dialog, "手机绑定失败");
        assertTrue(view(dialog, "get_code").isEnabled());
        // The right code is read from the server's admin record for this number.
        type(dialog, "code_edit", admin("admin/sms?phone=13900000005").replace("\"", ""));
        commit(dialog, "手机绑定成功");
        // each showing of the page listens for SMS while it shows, and no longer
        click(dialog, "modify_pwd");
        click(dialog, "band_phone");
        Uri sms = Uri.parse("content://sms");
        assertEquals(1, shadowOf(dialog.getContext().getContentResolver()).getContentObservers(sms).size());
        click(dialog, "usercener_back");
        assertTrue(shadowOf(dialog.getContext().getContentResolver()).getContentObservers(sms).isEmpty());
    }

    @Test
    public void customerServiceFromLoginDialogAndFromDemo() throws Exception {
        Dialog dialog = openAfterLogin("center06", "pass0006", "bt_customer_service");
        assertEquals("客服电话：400-092-1921", text(dialog, "kf_phone"));
        assertEquals("玩家QQ群：1921921", text(dialog, "kf_qqun"));
        click(dialog, "kf_back_btn");
        assertNotNull(view(dialog, "enter_btn"));

        // A second demo in the same test. Its logout button opens a standalone customer-service
        // dialog, whose back button closes the whole dialog rather than returning to a login page.
        MainActivity activity = startDemo();
        activity.findViewById(R.id.logout_btn).performClick();
        Dialog service = latestDialog();
        assertEquals("客服微信：kf921", text(service, "kf_weixin"));
        click(service, "kf_back_btn");
        assertFalse(service.isShowing());
    }

    @Test
    public void noticeLineScrollsAndOpensNotice() throws Exception {
        // Title and content are URL-encoded because they travel as non-ASCII text in the admin
        // query string.
        admin("admin/set?lb_title=" + Utils.toURLEncoded("开服公告") + "&lb_content=" + Utils.toURLEncoded("今晚八点开新服"));
        MainActivity activity = startDemo();
        activity.findViewById(R.id.login_btn).performClick();
        Dialog dialog = latestDialog();
        // The notice line shows the content, and clicking it opens a page with the title; its back
        // button returns to login.
        assertEquals(View.VISIBLE, view(dialog, "mtv_lb").getVisibility());
        assertEquals("今晚八点开新服", text(dialog, "mtv_lb"));
        click(dialog, "mtv_lb");
        assertEquals("开服公告", text(dialog, "lb_title"));
        click(dialog, "lb_back_btn");
        assertNotNull(view(dialog, "enter_btn"));
    }
}
