/*
 * Example host: does the aggregator program's part for the DeepseaSdkAdapter plug-in and no more. It
 * creates the adapter, initialises it, keeps the user id a login gives in CommonBackLoginInfo, lets the
 * player log in, pay and submit the role, and forwards its lifecycle to the adapter.
 */
package cn.welmefen.common.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welmefen.common.api.SdkCallback2;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.impl.DeepseaSdkAdapter;
import cn.welmefen.common.util.MetaDataUtil;

import org.json.JSONObject;

public class HostActivity extends Activity implements SdkCallback2 {
    public static final String TAG = "AggregatorHost";
    public final DeepseaSdkAdapter adapter = new DeepseaSdkAdapter();
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        layout.addView(status);
        addButton(layout, "登录", () -> adapter.login(this, new SdkLoginInfo()));
        addButton(layout, "支付", () -> adapter.pay(this, new SdkChargeInfo("host" + System.currentTimeMillis(), 6,
                "钻石", "11", "solo", "1", "1", "一服", "cb")));
        addButton(layout, "进入游戏", () -> adapter.submitEnterGame(this, role()));
        setContentView(layout);
        adapter.initSdk(this, new SdkInitInfo(new MetaDataUtil()), this);
    }

    private void addButton(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }

    public SdkExtendData role() {
        return new SdkExtendData("11", "solo", "1", "1", "一服", "0", "0", "1700000000");
    }

    private void show(String text) {
        Log.i(TAG, text);
        status.setText(text);
    }

    @Override
    public void onInitResult(String message, int code) {
        show("onInitResult " + message + " " + code);
    }

    @Override
    public void onLoginSuccess(String userId, String userName, JSONObject extra, JSONObject loginData, String message) {
        CommonBackLoginInfo.getInstance().userId = userId;
        show("onLoginSuccess " + userId + " " + extra);
    }

    @Override
    public void onLoginFailed(int code) {
        show("onLoginFailed " + code);
    }

    @Override
    public void onPayResult(int code) {
        show("onPayResult " + code);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adapter.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        adapter.onNewIntent(this, intent);
    }
}
