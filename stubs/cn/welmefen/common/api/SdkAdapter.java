/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.api;

import android.app.Activity;

import cn.welmefen.common.entry.ResultInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;

public interface SdkAdapter {
    void initSdk(Activity activity, SdkInitInfo sdkInitInfo, SdkCallback2 sdkCallback);

    void login(Activity activity, SdkLoginInfo sdkLoginInfo);

    void relogin(Activity activity, SdkLoginInfo sdkLoginInfo);

    void pay(Activity activity, SdkChargeInfo sdkChargeInfo);

    void submitRoleInfo(Activity activity, SdkExtendData data);

    void submitEnterGame(Activity activity, SdkExtendData data);

    void submitLevelUp(Activity activity, SdkExtendData data);

    boolean isExitEnabled(Activity activity);

    boolean isSwitchAccountEnabled(Activity activity);

    void setFloatVisible(Activity activity, boolean visible);

    void onDestroy(Activity activity);

    ResultInfo createOrder(SdkChargeInfo sdkChargeInfo, Activity activity);

    String getSdkVersion();

    String getChannelName();

    boolean isAccountCenterSupported();
}
