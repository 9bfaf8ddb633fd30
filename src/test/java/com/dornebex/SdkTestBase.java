package com.dornebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dornebex.common.utils.ProgressDialogUtils;
import com.dornebex.floatingView.FloatingViewController;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.Utils;
import com.qs921.xysj.m3k.R;
import com.sdk.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Runs each test against the server stand-in on loopback, with the SDK's singletons new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start(SdkServer.PORT);
    }

    @Before
    public void resetSdk() throws Exception {
        setStatic(SDKEntry.class, "sdkEntry", null);
        setStatic(SHDialogManager.class, "shDialogManager", null);
        setStatic(FloatingViewController.class, "viewInstance", null);
        setStatic(FloatingViewController.class, "wManager", null);
        setStatic(ProgressDialogUtils.class, "dialog", null);
        admin("admin/reset");
        ShadowLog.clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A call to the server stand-in's admin paths, e.g. "admin/sms?phone=...". */
    protected static String admin(String pathAndQuery) {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkServer.PORT + "/" + pathAndQuery).openConnection();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Marks paid the first order that the server stand-in did not hold in before (its admin/orders
     * list). The main looper is not run meanwhile, so the SDK asks for the payment's result only after.
     */
    protected static void markNewOrderPaid(String before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String order : admin("admin/orders").replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!order.isEmpty() && !before.contains(order)) {
                    admin("admin/paid?o_num=" + order);
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no new order");
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds (the SDK
     * answers on it after its requests).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** True once the SDK or the app logged a line containing text. */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the demo app and waits for the SDK's init to succeed. */
    protected static MainActivity startDemo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> logged("onInitSuccess"));
        return activity;
    }

    /** Registers an account at the server stand-in as the SDK's registration does. */
    protected static void createAccount(String name, String pwd) throws Exception {
        String info = RSAUtils.getRegisterAndLoginParams(new String[]{"1001", "1"}, new String[]{name, pwd}, null, true);
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkServer.PORT + "/user/register").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(("param=" + Utils.toURLEncoded(Utils.getBase64(info))).getBytes("UTF-8"));
        conn.getInputStream().close();
    }

    /** A content provider of the device that a test fills in: it answers nothing but what it overrides. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the demo's login button and logs in through the login dialog. */
    protected static Dialog loginThroughDialog(MainActivity activity, String name, String pwd) {
        return loginThroughDialog(() -> activity.findViewById(R.id.login_btn).performClick(), name, pwd);
    }

    /** Opens the SDK's login dialog and logs in through it. */
    protected static Dialog loginThroughDialog(Runnable open, String name, String pwd) {
        open.run();
        Dialog dialog = latestDialog();
        type(dialog, "user_edit", name);
        type(dialog, "pwd_edit", pwd);
        click(dialog, "enter_btn");
        return dialog;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View view(Dialog dialog, String idName) {
        return dialog.findViewById(com.dornebex.util.ResourceUtil.getId(dialog.getContext(), idName));
    }

    protected static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
    }
}
