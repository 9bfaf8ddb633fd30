package com.sdk.main;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.dornebex.SdkTestBase;
import com.qs921.xysj.m3k.R;

import org.junit.Test;

public class DemoInitTest extends SdkTestBase {

    private static String label(MainActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void demoShowsItsButtonsAndInitSucceeds() {
        MainActivity activity = startDemo();
        assertEquals("登录", label(activity, R.id.login_btn));
        assertEquals("客服", label(activity, R.id.logout_btn));
        assertEquals("支付", label(activity, R.id.pay_btn));
        assertEquals("上传角色", label(activity, R.id.upload_btn));
    }
}
