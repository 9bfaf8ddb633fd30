/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.entry;

public class SdkChargeInfo {
    private final String orderId;
    private final int amount;
    private final String productName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String serverName;
    private final String callBackInfo;

    public SdkChargeInfo(String orderId, int amount, String productName, String roleId, String roleName,
                         String roleLevel, String serverId, String serverName, String callBackInfo) {
        this.orderId = orderId;
        this.amount = amount;
        this.productName = productName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.callBackInfo = callBackInfo;
    }

    public String getOrderId() { return orderId; }

    public int getAmount() { return amount; }

    public String getProductName() { return productName; }

    public String getRoleId() { return roleId; }

    public String getRoleName() { return roleName; }

    public String getRoleLevel() { return roleLevel; }

    public String getServerId() { return serverId; }

    public String getServerName() { return serverName; }

    public String getCallBackInfo() { return callBackInfo; }
}
