/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.api;

import android.app.Activity;
import android.content.Intent;

public interface SdkLifecycleExtension {
    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);
}
