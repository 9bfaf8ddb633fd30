package com.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.dornebex.SdkTestBase;
import com.dornebex.util.SDKSettings;
import com.qs921.xysj.m3k.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class DemoInitTest extends SdkTestBase {

    @Test
    public void demoStartsAndInitReachesServer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("登录", ((Button) activity.findViewById(R.id.login_btn)).getText().toString());
        waitFor(() -> !SDKSettings.kf_phone.equals(""));
        assertEquals("400-092-1921", SDKSettings.kf_phone);
    }
}
