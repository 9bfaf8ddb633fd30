package com.dornebex.forcedUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornebex.SdkTestBase;
import com.sdk.main.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

import sdkserver.SdkServer;

public class ForceUpdateTest extends SdkTestBase {
    private static final String UPDATE_URL = "http://127.0.0.1:" + SdkServer.PORT + "/update/game-update.apk";

    /** The installer's intent among the activities started so far, or null. */
    private static Intent installIntent(MainActivity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void forcedUpdateDownloadsAndOpensInstaller() throws Exception {
        downloadsAndOpensInstaller(UPDATE_URL);
    }

    @Test
    public void updateSentWithoutLengthDownloadsToo() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(Files.readAllBytes(Paths.get("stubs/cdn/update/game-update.apk")));
            }
        });
        chunked.start();
        try {
            downloadsAndOpensInstaller("http://127.0.0.1:" + chunked.getAddress().getPort() + "/game-update.apk");
        } finally {
            chunked.stop(0);
        }
    }

    private static void downloadsAndOpensInstaller(String url) throws Exception {
        admin("admin/set?force_url=" + url + "&force_md5=13f3f6a176ae95803f86567d98bc09b7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> latestDialog() instanceof UpdateProgressDialog);
        assertTrue(latestDialog().isShowing());
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = installIntent(activity)) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().endsWith("/update/update.apk"));
        assertTrue(latestDialog().isShowing());
        assertFalse(logged("onInitSuccess"));
    }

    @Test
    public void md5MismatchIsToldAndNothingInstalled() throws Exception {
        admin("admin/set?force_url=" + UPDATE_URL + "&force_md5=00000000000000000000000000000000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "更新文件校验失败，请重新启动游戏".equals(toast()));
        assertEquals(null, installIntent(activity));
    }
}
