/*
 * Tests the login dialog with accounts created on the test server. A good login must close the
 * dialog and save the account, both in the deepsea preferences and in the local user table. A
 * wrong password must leave the dialog open. A saved account must log in through a quick-login
 * dialog, which switch-user cancels. The account-list test logs in with two accounts, clearing
 * preferences between and after them, so the dropdown lists both and is then emptied with its
 * delete buttons.
 */
package com.dornebex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.SdkTestBase;
import com.dornebex.util.DatabaseHelper;
import com.qs921.xysj.m3k.R;
import com.sdk.main.MainActivity;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginThroughDialogSavesAccount() throws Exception {
        createAccount("player01", "secret1");
        MainActivity activity = startDemo();
        Dialog dialog = loginThroughDialog(activity, "player01", "secret1");
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed:uid="));
        assertFalse(dialog.isShowing());
        // The name is kept in preferences; the password is read back as typed from the local user
        // table.
        assertEquals("player01", activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE).getString("username", ""));
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        Cursor cursor = db.rawQuery("select pwd from user where name=?", new String[]{"player01"});
        assertTrue(cursor.moveToFirst());
        assertEquals("secret1", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void wrongPasswordIsRefusedAndDialogStays() throws Exception {
        createAccount("player02", "secret2");
        MainActivity activity = startDemo();
        Dialog dialog = loginThroughDialog(activity, "player02", "wrong!!");
        // The whole toast must match, including the server's message after "msg=".
        waitFor(() -> "LoginFailed:msg=密码错误".equals(toast()));
        // On a refused login the dialog stays open for another try.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void savedAccountLogsInQuicklyAndSwitchUserStopsIt() throws Exception {
        createAccount("player03", "secret3");
        MainActivity activity = startDemo();
        loginThroughDialog(activity, "player03", "secret3");
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
        // Toasts are reset after each step, so the next startsWith check can only match a new
        // login.
        org.robolectric.shadows.ShadowToast.reset();

        activity.findViewById(R.id.login_btn).performClick();
        // With an account saved, the login button opens a quick-login dialog that shows the saved
        // name.
        Dialog quick = latestDialog();
        assertEquals("player03", ((TextView) view(quick, "tv_account_logining_tip")).getText().toString());
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
        org.robolectric.shadows.ShadowToast.reset();

        activity.findViewById(R.id.login_btn).performClick();
        // Switch user opens the full login dialog with the saved name already filled in.
        click(latestDialog(), "tv_swtich_user");
        Dialog login = latestDialog();
        assertTrue(login.isShowing());
        assertEquals("player03", ((TextView) view(login, "user_edit")).getText().toString());
        // Waits two seconds of real time and then makes one waitFor pass. Any delayed quick login
        // would have shown a success toast by then, and none may appear.
        Thread.sleep(2000);
        waitFor(() -> true);
        assertEquals(null, toast());
    }

    @Test
    public void accountListFillsFieldsAndDeletes() throws Exception {
        createAccount("player04", "secret4");
        createAccount("player05", "secret5");
        MainActivity activity = startDemo();
        loginThroughDialog(activity, "player04", "secret4");
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
        // Clearing the preferences makes the next login button click open the full dialog. The 5
        // ms sleep keeps the two logins apart in time.
        activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE).edit().clear().commit();
        Thread.sleep(5);
        loginThroughDialog(activity, "player05", "secret5");
        // Waits on the stored name rather than a toast, because the first login's success toast
        // was never reset and would match at once.
        waitFor(() -> activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE).getString("username", "").equals("player05"));
        // Cleared again so the login button opens the full dialog with its account dropdown.
        activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE).edit().clear().commit();

        activity.findViewById(R.id.login_btn).performClick();
        Dialog dialog = latestDialog();
        click(dialog, "down_btn");
        ListView list = (ListView) view(dialog, "account_listview");
        assertEquals(View.VISIBLE, list.getVisibility());
        UserListAdapter adapter = (UserListAdapter) list.getAdapter();
        // The newest login comes first: player05 at index 0, player04 at index 1.
        assertEquals("player05", adapter.list.get(0).uname);
        assertEquals("player04", adapter.list.get(1).uname);

        // Clicking position 1 fills both fields from that entry, password included.
        list.performItemClick(null, 1, 1);
        assertEquals("player04", ((TextView) view(dialog, "user_edit")).getText().toString());
        assertEquals("secret4", ((TextView) view(dialog, "pwd_edit")).getText().toString());

        click(dialog, "down_btn");
        // Deletes row 0 twice. After the first delete the remaining account moves up to row 0, so
        // both accounts go, the list is empty and list_text shows.
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(0, null, list);
            row.findViewById(com.dornebex.util.ResourceUtil.getId(activity, "iv_delete")).performClick();
        }
        assertEquals(0, adapter.list.size());
        assertEquals(View.VISIBLE, view(dialog, "list_text").getVisibility());
    }
}
