/*
 * Tests the game shell activity in this package. It covers updating changed game files from a CDN
 * on the test server into the preload folder, retrying after failed updates, the bridge between
 * game script and SDK, saving and sharing an invite image, and finding a game stored in assets.
 * Tests wait for the "initialize <url>" log line to know the game page was launched. They reach
 * the Egret runtime by reading MainActivity's private nativeAndroid field. Constant.CDN_URL is
 * static, so the test that changes it restores it in a finally block.
 */
package com.norderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dornebex.SdkTestBase;
import com.dornebex.readAssets.AssetsUtil;
import com.dornebex.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

public class GameShellTest extends SdkTestBase {
    /**
     * Game root on the local test server; its host and port also name the preload folder below.
     */
    private static final String CDN = "http://127.0.0.1:" + SdkServer.PORT + "/game/";

    /** The media store of a device on which this app (target SDK 28) may still name a file by its path. */
    public static class LegacyMediaStore extends DeviceProvider {
        /**
         * Returns an empty cursor with the requested columns, so any lookup finds no existing row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(projection);
        }

        /**
         * Every insert returns the URI with row id 1 appended, which the share test expects as the
         * shared stream.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "1");
        }
    }

    /**
     * Returns null when the file cannot be opened or read.
     */
    private static Bitmap decode(File png) {
        try (FileInputStream in = new FileInputStream(png)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the private nativeAndroid field by reflection, because the runtime is reachable in no
     * other way.
     */
    private static EgretNativeAndroid runtime(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        return (EgretNativeAndroid) field.get(activity);
    }

    /** Starts the shell and waits until it launches the game page. */
    private static MainActivity launchedShell() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The match stops at "v=", so any version value passes.
        waitFor(() -> logged("initialize " + CDN + "index.html?v="));
        return activity;
    }

    @Test
    public void updatesChangedFilesFromCdnAndLaunchesGame() {
        MainActivity activity = launchedShell();
        assertTrue(logged("&cid=921"));
        // Folder name built from the CDN URL: scheme, then host and port joined by #0A, then the
        // path.
        File game = new File(Constant.PreloadPath + "http/127.0.0.1#0A" + SdkServer.PORT + "/game/");
        assertTrue(new File(game, "js/hero.min.js").isFile());
        assertTrue(new File(game, "resource/assets/bg.json").isFile());
        assertTrue(new File(game, "resource/assets/hero.json").isFile());
        assertTrue(new File(game, "manifest.json").isFile());
        assertTrue(new File(game, "version.json").isFile());
        assertTrue(activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);

        // once the SDK is initialised, a result reaches it once
        waitFor(() -> logged("onInitSuccess"));
        // A result sent to the activity must reach the SDK's handler once: the count of
        // handleResult lines for request code 7 must be 1.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(1, ShadowLog.getLogs().stream().filter(item -> item.msg.contains("handleResult requestCode=7")).count());
    }

    @Test
    public void threeFailuresShowRetryWhichResumes() {
        // Points the CDN at a path the test expects to fail, so the update runs into failures.
        Constant.CDN_URL = "http://127.0.0.1:" + SdkServer.PORT + "/gone/";
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View retry = activity.findViewById(ResourceUtil.getId(activity, "upd_btn"));
            // The retry button appears with the failure label. The good CDN is set back before
            // clicking, so the resumed update reaches the launch.
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals("更新失败，请重试...",
                    ((TextView) activity.findViewById(ResourceUtil.getId(activity, "updlable"))).getText().toString());
            Constant.CDN_URL = CDN;
            retry.performClick();
        } finally {
            // Restored again in the finally block, because CDN_URL is static and would otherwise
            // carry over into later tests.
            Constant.CDN_URL = CDN;
        }
        waitFor(() -> logged("initialize " + CDN));
    }

    @Test
    public void scriptBridgeWorksThroughSdk() throws Exception {
        createAccount("egret01", "egretpw1");
        MainActivity activity = launchedShell();
        EgretNativeAndroid runtime = runtime(activity);
        // sendToNative echoes its argument back to the script, which shows up in the log.
        runtime.callFromScript("sendToNative", "hello");
        assertTrue(logged("sendToJS Native get message: hello"));

        // sdkLogin opens the SDK login dialog. The result reaches the script as loginSdkSuccess
        // JSON holding a uid and ext.uname.
        runtime.callFromScript("sdkLogin", "");
        Dialog dialog = latestDialog();
        type(dialog, "user_edit", "egret01");
        type(dialog, "pwd_edit", "egretpw1");
        click(dialog, "enter_btn");
        waitFor(() -> logged("loginSdkSuccess {\"uid\":\""));
        assertTrue(logged("\"ext\":{\"uname\":\"egret01\"}}"));

        // an empty last field (ext) is good input
        runtime.callFromScript("uploadRole", "102|11|solo|5|1|一服|100|2|1700000000|");
        // The pay string is pipe-separated too. markNewOrderPaid then makes the resulting order
        // succeed, which the script sees as payResult 0.
        runtime.callFromScript("pay", "g921|6|钻石|solo|5|11|一服|1|钻石|6钻石|cb");
        markNewOrderPaid("[]");
        waitFor(() -> logged("payResult 0"));
        assertTrue(admin("admin/roles").contains("\"102,11,solo,5,1,一服,100,2,1700000000,\""));

        runtime.callFromScript("copyToClipboard", "invite-921");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-921", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // hideLoadPage must leave a single child in the runtime's root layout.
        runtime.callFromScript("hideLoadPage", "");
        assertEquals(1, runtime.getRootFrameLayout().getChildCount());

        // Logout from the script must lead to an onRefresh log line.
        runtime.callFromScript("logout", "");
        assertTrue(logged("onRefresh"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareImageIsSavedAndShared() throws Exception {
        // Native graphics mode lets the drawn bitmap be read back pixel by pixel. LegacyMediaStore
        // is registered under the media authority before launch.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        MainActivity activity = launchedShell();
        runtime(activity).callFromScript("originalShareImage", "https://example.com/invite?code=921");
        // The share goes out as a chooser that wraps an ACTION_SEND_MULTIPLE intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // the first share already names the written file
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // The saved image must be 720 by 1280, with opaque pixels of the exact colours at the
        // checked points.
        Bitmap image = decode(new File(Constant.BackUpPath, "shareQrInfo.png"));
        assertEquals(720, image.getWidth());
        assertEquals(1280, image.getHeight());
        // the QR code's corner mark, and the logo in its middle
        assertEquals(0xFF000000, image.getPixel(240 + 10, 896 + 10));
        assertEquals(0xFFE8541E, image.getPixel(360, 1016));
    }

    @Test
    public void gameDwPathFindsAssetGame() {
        Context context = RuntimeEnvironment.getApplication();
        // "game1/shansu" maps to the asset URL with its two parts in reverse order. "game2/shansu"
        // finds no asset game, so the result is an empty string.
        assertEquals("file:///android_asset/shansu/game1", AssetsUtil.getGameDwPath(context, "game1/shansu"));
        assertEquals("", AssetsUtil.getGameDwPath(context, "game2/shansu"));
    }
}
