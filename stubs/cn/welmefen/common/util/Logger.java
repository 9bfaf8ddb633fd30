/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.util;

import android.util.Log;

public class Logger {
    public static void log(Object message) {
        Log.i("Aggregator", String.valueOf(message));
    }
}
