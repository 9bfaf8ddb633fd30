/*
 * Tests two SDKEntry features reached from the demo. The first is uploading role data, which the
 * server returns as one comma-joined record. The second is the exit dialog: its negative button
 * must close it without finishing the activity, and its positive button must report true to an
 * exitGame callback.
 */
package com.dornebex.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dornebex.SdkTestBase;
import com.qs921.xysj.m3k.R;
import com.sdk.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SdkEntryTest extends SdkTestBase {

    @Test
    public void demoUploadsRoleWithItsFields() throws Exception {
        MainActivity activity = startDemo();
        activity.findViewById(R.id.upload_btn).performClick();
        waitFor(() -> logged("uploadUserInfo 101 code=0"));
        String roles = admin("admin/roles");
        // Every field of the record is fixed except the ninth, which may be any run of digits, and
        // the last field is empty.
        assertTrue(roles, roles.matches("\\[\"101,11,abc,1,1,1,10,1,\\d+,\"\\]"));
    }

    @Test
    public void exitDialogAnswersBothWays() {
        MainActivity activity = startDemo();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the activity must keep running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());

        // answers[0] marks a true answer and answers[1] a false one, so the test can check that
        // the positive answer alone arrived.
        boolean[] answers = new boolean[2];
        SDKEntry.getSdkInstance().exitGame(activity, isExit -> answers[isExit ? 0 : 1] = true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> answers[0]);
        assertFalse(answers[1]);
    }
}
