/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.util;

import cn.welmefen.common.entry.SdkChargeInfo;

public class OrderUtil {
    /** The order's description: product, amount and role. */
    public static String buildOrderDesc(SdkChargeInfo info) {
        return info.getProductName() + " x" + info.getAmount() + " (" + info.getRoleName() + ")";
    }
}
