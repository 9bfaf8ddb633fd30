package com.dornebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dornebex.floatingView.FloatingViewController;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.AsyncHttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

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
        admin("admin/reset");
        ShadowLog.clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A call to the server stand-in's admin paths, e.g. "admin/sms?phone=...". */
    protected static String admin(String pathAndQuery) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkServer.PORT + "/" + pathAndQuery).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** Runs the main looper until the condition holds (the SDK answers on it after its requests). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View view(Dialog dialog, String idName) {
        return dialog.findViewById(com.dornebex.util.ResourceUtil.getId(dialog.getContext(), idName));
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
    }

    protected static String serverHost() {
        return AsyncHttp.host;
    }
}
