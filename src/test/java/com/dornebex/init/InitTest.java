/*
 * Robolectric tests of SDK start-up that run the demo MainActivity and check the results through
 * Android shadows, log lines, toasts and the test server's admin paths. Most tests start the demo
 * and inspect what its init left behind: settings, the splash dialog, the push alarm, an uploaded
 * crash log and a permission request. Others call initSdk a second time with an Answers recorder
 * and wait for its first callback. Settings changed through admin or package metadata are set
 * before the activity is built, so every init request in that test is sent after the change. The
 * privacy test calls resetSdk between two launches to check that the agreement is remembered.
 */
package com.dornebex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dornebex.SdkTestBase;
import com.dornebex.notice.NoticeDialog;
import com.dornebex.pushBroadcast.CheckLoginPushReceiver;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.InitCallback;
import com.qs921.xysj.m3k.R;
import com.sdk.main.MainActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends SdkTestBase {

    /** Records the InitCallback's answers. */
    static class Answers implements InitCallback {
        /**
         * Each callback appends one tag ending in a semicolon. One onInitFailed reads exactly
         * "failed;", and any second callback would make the string longer. Tests wait for a
         * non-empty value and then compare the whole string.
         */
        final StringBuilder seen = new StringBuilder();

        @Override
        public void onInitSuccess(int statusCode, String message) {
            seen.append("success;");
        }

        @Override
        public void onInitFailed(int statusCode, String message) {
            seen.append("failed;");
        }

        @Override
        public void onInitError(String error) {
            seen.append("error;");
        }
    }

    @Test
    public void initFillsSettingsShowsSplashAndSetsPushAlarm() {
        MainActivity activity = startDemo();
        assertEquals("1001", com.dornebex.util.SDKSettings.gameId);
        assertTrue(com.dornebex.util.SDKSettings.isShowKF);
        // Scans every shown dialog and keeps the last GameSplashDialog it finds.
        Dialog splash = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GameSplashDialog) {
                splash = dialog;
            }
        }
        assertTrue(splash.isShowing());
        // Advances the main looper by 2600 ms of fake time, so delayed work posted up to then
        // runs; the splash must be dismissed afterwards.
        ShadowLooper.idleMainLooper(2600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(splash.isShowing());

        // The push check is not left to fire: the saved Intent inside the next scheduled alarm's
        // PendingIntent is passed straight to CheckLoginPushReceiver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Intent push = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new CheckLoginPushReceiver().onReceive(activity, push);
        // The receiver must post a notification whose content text equals the intent's pushMsg
        // extra; get(0) takes the first one posted.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(push.getStringExtra("pushMsg"), shadowOf(notification).getContentText().toString());
    }

    /** Starts the demo and waits until its own init request is answered (its loading dialog closes). */
    private static MainActivity demoWithInitAnswered() {
        // latestDialog is read straight after setup, so it is the dialog the demo's own init
        // shows. Waiting for it to close keeps that first answer apart from the one the test asks
        // for later.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog loading = latestDialog();
        waitFor(() -> !loading.isShowing());
        return activity;
    }

    @Test
    public void refusedInitShowsFailureAndCallsOnInitFailed() throws Exception {
        // Set before the activity is built, so both the demo's own init and the later initSdk
        // request are sent after this setting.
        admin("admin/set?init_code=-3");
        MainActivity activity = demoWithInitAnswered();
        // Clears the toasts left by the demo's own init, so toast() can only return what the
        // second initSdk call shows.
        ShadowToast.reset();
        Answers answers = new Answers();
        SDKEntry.getSdkInstance().initSdk(activity, true, answers, true);
        waitFor(() -> answers.seen.length() > 0);
        // Exactly one callback must arrive: onInitFailed alone, with no onInitError added.
        assertEquals("failed;", answers.seen.toString());
        assertEquals("初始化失败", toast());
    }

    @Test
    public void unreachableServerShowsTimeOutTipOnFourthTry() {
        Application app = RuntimeEnvironment.getApplication();
        // The sdk_server metadata is changed before the activity is built, so every init request
        // goes to a loopback port that the test expects to fail with -1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("sdk_server", "http://127.0.0.1:1/");
        MainActivity activity = demoWithInitAnswered();
        // each try that cannot reach the server is told to the game
        Answers answers = new Answers();
        SDKEntry.getSdkInstance().initSdk(activity, true, answers, true);
        waitFor(() -> answers.seen.length() > 0);
        assertEquals("failed;", answers.seen.toString());
        // Trace: the demo's own init is try 1 and initSdk above is try 2. Each loop pass waits for
        // a failed activate log line, clears the log, checks that no toast was shown, and clicks
        // login to start the next try. After passes 2 and 3 that makes try 4.
        for (int tries = 2; tries < 4; tries++) {
            waitFor(() -> logged("127.0.0.1:1/index/activate -> -1"));
            org.robolectric.shadows.ShadowLog.clear();
            assertEquals(null, toast());
            activity.findViewById(R.id.login_btn).performClick();
        }
        // Only try 4 may show the timeout toast; tries 2 and 3 were checked above to show none.
        waitFor(() -> "网络请求超时，请检查网络后重试".equals(toast()));
    }

    @Test
    public void privacyNoticeAgreedOnceThenNotShownAgain() throws Exception {
        // Turns on the privacy notice before launch, so init has to wait for the user's answer.
        admin("admin/set?privacy_policy=true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> latestDialog() instanceof NoticeDialog);
        // Init may not report success while the notice is open; confirming it is what leads to
        // onInitSuccess.
        assertFalse(logged("onInitSuccess"));
        click(latestDialog(), "notice_confirm_btn");
        assertTrue(logged("onInitSuccess"));
        // The agreement is stored as the string "true" in the deepsea preferences, and the second
        // launch below reads it.
        assertEquals("true", activity.getSharedPreferences("deepsea", 0).getString("isAgreePrivacyPolicy", ""));

        // Dialog records and SDK state are reset so the second launch starts fresh; only the
        // stored preferences carry over.
        ShadowDialog.reset();
        resetSdk();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> logged("onInitSuccess"));
        assertFalse(latestDialog() instanceof NoticeDialog);
    }

    @Test
    public void privacyNoticeDeclinedFinishesActivity() throws Exception {
        admin("admin/set?privacy_policy=true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> latestDialog() instanceof NoticeDialog);
        click(latestDialog(), "notice_cancel_btn");
        // Declining finishes the activity, and onInitSuccess must never be logged.
        assertTrue(activity.isFinishing());
        assertFalse(logged("onInitSuccess"));
    }

    @Test
    public void crashLogOfFormerRunIsUploadedThenDeleted() throws Exception {
        // Writes a crash log into 921crashLog before the demo starts, as if it were left by an
        // earlier run.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "921crashLog");
        dir.mkdirs();
        File log = new File(dir, "game_2_1.log");
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("java.lang.IllegalStateException: boom\n\tat game.Main.run");
        }
        startDemo();
        // The file's deletion marks the end of the upload.
        waitFor(() -> !log.exists());
        String crashes = admin("admin/crashes");
        // The stored record holds the stack with its newline gone, so "boom\n\tat" arrives as
        // "boom\tat".
        assertTrue(crashes, crashes.contains("java.lang.IllegalStateException: boom\tat game.Main.run"));
        // The crash list must end with a record whose last field is 2.
        assertTrue(crashes, crashes.endsWith(",2\"]"));
    }

    @Test
    public void missingSmsPermissionIsAskedAndRefusalTold() {
        MainActivity activity = startDemo();
        // The demo requests READ_SMS on start. The denial is fed back through SDKEntry's
        // onRequestPermissionsResult with the same request code, and it must produce the
        // SMS-permission toast.
        assertEquals(Manifest.permission.READ_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        SDKEntry.getSdkInstance().onRequestPermissionsResult(activity, shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未开启短信权限，验证码需手动输入", toast());
    }
}
