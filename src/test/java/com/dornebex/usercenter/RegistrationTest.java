/*
 * Tests the registration pages of the login dialog: phone registration with an SMS code, its
 * refusals, account registration and a name already taken. SmsInbox is registered under the sms
 * authority, so the code the server sent can be placed in an inbox message. A change notice then
 * makes the SDK's SMS listener read it. Each successful flow must end on the login page filled
 * with the new account, which is then used to log in.
 */
package com.dornebex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dornebex.SdkTestBase;
import com.qs921.xysj.m3k.R;
import com.sdk.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationTest extends SdkTestBase {

    /** The phone's SMS inbox: one message holding the last code the server sent. */
    public static class SmsInbox extends DeviceProvider {
        /**
         * Static, so the test can set the message before sending the change notice. Every query
         * returns this single row, whatever the URI, projection or selection.
         */
        static String body = "";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            cursor.addRow(new Object[]{body});
            return cursor;
        }
    }

    /**
     * Opens the login dialog from the demo and switches that same dialog to its registration page.
     */
    private static Dialog openRegistration(MainActivity activity) {
        activity.findViewById(R.id.login_btn).performClick();
        Dialog dialog = latestDialog();
        click(dialog, "reg_btn");
        return dialog;
    }

    @Test
    public void phoneRegistrationWithSmsCodeThenLogin() throws Exception {
        admin("admin/set?phone_register=true");
        MainActivity activity = startDemo();
        // Registered after the demo starts and before a code is asked for.
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        Dialog dialog = openRegistration(activity);
        type(dialog, "reg_phone_edit", "13800000001");
        click(dialog, "get_regist_code");
        // The get-code button turning disabled marks that the code request was sent.
        waitFor(() -> !view(dialog, "get_regist_code").isEnabled());
        // The server's copy of the code, with its JSON quotes removed.
        String code = admin("admin/sms?phone=13800000001").replace("\"", "");
        // The code is wrapped in other text; the SDK has to pick out exactly the code and put it
        // in reg_code_edit.
        SmsInbox.body = "您的验证码是" + code + "，五分钟内有效";
        activity.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        waitFor(() -> text(dialog, "reg_code_edit").equals(code));

        click(dialog, "phone_phone_next_btn");
        waitFor(() -> view(dialog, "compete_btn") != null);
        // the code page is left: its SMS listener goes with it
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
        assertEquals("13800000001", text(dialog, "reg_phone_no"));
        // A three-letter password is refused with the length toast at once, with no wait, before
        // the form is sent.
        type(dialog, "phone_reg_pwd_edit", "abc");
        click(dialog, "compete_btn");
        assertEquals("密码长度需为6到15位", toast());
        type(dialog, "phone_reg_pwd_edit", "phonepwd1");
        click(dialog, "compete_btn");
        waitFor(() -> view(dialog, "enter_btn") != null);
        // Back on the login page, the phone number is the account name.
        assertEquals("13800000001", text(dialog, "user_edit"));
        click(dialog, "enter_btn");
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
    }

    @Test
    public void phoneRegistrationRefusals() throws Exception {
        admin("admin/set?phone_register=true");
        createAccount("13800000002", "taken12");
        MainActivity activity = startDemo();
        Dialog dialog = openRegistration(activity);
        // A seven-digit number is refused at once, without waiting for the server.
        type(dialog, "reg_phone_edit", "1380000");
        click(dialog, "get_regist_code");
        assertEquals("请输入11位手机号码", toast());
        // A number already used as an account name is refused by the server.
        type(dialog, "reg_phone_edit", "13800000002");
        click(dialog, "get_regist_code");
        waitFor(() -> "该手机号已注册".equals(toast()));

        type(dialog, "reg_phone_edit", "13800000003");
        // A wrong code leaves the code page open, so its next button is still there.
        type(dialog, "reg_code_edit", "000000x");
        click(dialog, "phone_phone_next_btn");
        waitFor(() -> "验证码错误".equals(toast()));
        assertNotNull(view(dialog, "phone_phone_next_btn"));
    }

    @Test
    public void accountRegistrationReturnsToLoginFilled() throws Exception {
        MainActivity activity = startDemo();
        Dialog dialog = openRegistration(activity);
        // The agreement page opens from reg_agree, and its back button returns to the registration
        // form.
        click(dialog, "reg_agree");
        assertNotNull(view(dialog, "agreement_back_btn"));
        click(dialog, "agreement_back_btn");
        type(dialog, "regist_account_edit", "newplayer");
        type(dialog, "regist_pwd_edit", "newpass1");
        click(dialog, "regist_btn");
        // Success returns to the login page with both fields filled.
        waitFor(() -> view(dialog, "enter_btn") != null);
        assertEquals("newplayer", text(dialog, "user_edit"));
        assertEquals("newpass1", text(dialog, "pwd_edit"));
        click(dialog, "enter_btn");
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
    }

    @Test
    public void takenAccountIsRefusedAndBackReturnsToLogin() throws Exception {
        createAccount("takenname", "takenpw1");
        MainActivity activity = startDemo();
        Dialog dialog = openRegistration(activity);
        type(dialog, "regist_account_edit", "takenname");
        type(dialog, "regist_pwd_edit", "another1");
        click(dialog, "regist_btn");
        waitFor(() -> "该账号已存在".equals(toast()));
        // A refused name keeps the registration page, and regist_back_btn returns to login.
        assertFalse(view(dialog, "regist_btn") == null);
        click(dialog, "regist_back_btn");
        assertNotNull(view(dialog, "enter_btn"));
    }
}
