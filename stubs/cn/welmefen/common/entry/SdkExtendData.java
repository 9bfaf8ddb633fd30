/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.entry;

public class SdkExtendData {
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String servceId;
    private final String servceName;
    private final String userMoney;
    private final String vipLevel;
    private final String roleCTime;

    public SdkExtendData(String roleId, String roleName, String roleLevel, String servceId, String servceName,
                         String userMoney, String vipLevel, String roleCTime) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.servceId = servceId;
        this.servceName = servceName;
        this.userMoney = userMoney;
        this.vipLevel = vipLevel;
        this.roleCTime = roleCTime;
    }

    public String getRoleId() { return roleId; }

    public String getRoleName() { return roleName; }

    public String getRoleLevel() { return roleLevel; }

    public String getServceId() { return servceId; }

    public String getServceName() { return servceName; }

    public String getUserMoney() { return userMoney; }

    public String getVipLevel() { return vipLevel; }

    public String getRoleCTime() { return roleCTime; }
}
