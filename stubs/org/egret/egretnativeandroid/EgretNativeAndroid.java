/*
 * Stand-in for the Egret Native runtime (EgretNativeAndroid), which is not available here. It renders
 * nothing: initialize() shows the game page's address in the root view, calls from native to the game's
 * script are logged under the tag "EgretNative", and callFromScript() is the entry by which the game's
 * script would call an interface that the shell registered.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;

public class EgretNativeAndroid {
    public static final String TAG = "EgretNative";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean disableNativeRender;
        public String preloadPath;
    }

    public final Config config = new Config();
    private final Activity activity;
    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in draws without OpenGL, so every device qualifies. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String gameUrl) {
        Log.i(TAG, "initialize " + gameUrl);
        rootLayout = new FrameLayout(activity);
        TextView page = new TextView(activity);
        page.setText(gameUrl);
        rootLayout.addView(page);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** Native to script: the stand-in logs what the game's script would receive. */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, name + " " + message);
    }

    /** Script to native: calls the interface registered under name. */
    public void callFromScript(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(message);
        }
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }
}
