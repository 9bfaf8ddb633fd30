/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.entry;

public class CommonBackLoginInfo {
    private static final CommonBackLoginInfo INSTANCE = new CommonBackLoginInfo();
    public String userId;

    public static CommonBackLoginInfo getInstance() {
        return INSTANCE;
    }
}
