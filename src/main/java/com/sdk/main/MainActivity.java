/*
 * Sample activity that wires four buttons to the SDK and forwards its lifecycle. onCreate binds
 * the buttons, takes the SDK singleton, initialises it and registers a logout listener that
 * restarts login; onClick dispatches by view id to login, customer service, payment or role
 * upload. uid is set only by a successful login and is read by payment. Start, restart, resume,
 * pause, stop and destroy, activity results, configuration changes and new intents each go to the
 * matching SDK method, so sdk must be set in onCreate first.
 */
package com.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dornebex.login.LoginResult;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.qs921.xysj.m3k.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	private SDKEntry sdk;
	private Button login_btn, logOut, pay_btn, upload_btn;
	private String uname = "";
	/**
	 * Null until a login reports status 0; a payment made before that sends a null uid.
	 */
	private String uid;
	 private String rsa =
	 "YOUR_PAY_RSA_PUBLIC_KEY";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.handleResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The SDK decides whether to leave; super.onBackPressed is not called, so back never
		// finishes the activity by itself, and the process ends through System.exit(0) only when
		// the callback reports true.
		sdk.exitGame(this, new ExitCallback() {

			@Override
			public void onExit(boolean is) {
				if (is) {
					System.exit(0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:

			sdk.login(this, new LoginCallback() {

				@Override
				public void onLoginSuccess(int statusCode, LoginResult loginResult) {
					// Only status 0 counts as success; other codes in this callback are ignored.
					if (statusCode == 0) {
						uid = loginResult.getUid();
						Toast.makeText(MainActivity.this, "LoginSuccessed:uid=" + uid, Toast.LENGTH_LONG).show();
						try {
							// Parses login_msg as JSON and reads guid, discarding the value;
							// non-JSON text or a missing guid raises JSONException, which is only
							// printed.
							JSONObject json = new JSONObject(loginResult.getLogin_msg());
							json.getString("guid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onLoginFailed(int statusCode, String message) {
					Toast.makeText(MainActivity.this, "LoginFailed:msg=" + message, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onLoginError(String error) {
					Toast.makeText(MainActivity.this, "LoginError:msg=" + error, Toast.LENGTH_LONG).show();
				}
			});

			break;

		case R.id.logout_btn:
			// The button with id logout_btn opens customer service rather than logging out; logout
			// is handled by the listener set in onCreate.
			sdk.showCustomerService(this);
			break;

		case R.id.pay_btn:
			// Every value is a String, including the amount and numeric ids.
			HashMap<String, String> payInfo = new HashMap<String, String>();
			payInfo.put("uid", uid); // 业务方用户的UID
			payInfo.put("uname", uname); // 业务方用户的名称
			payInfo.put("role_id", "11"); // 业务方角色ID
			payInfo.put("role_name", "solo"); // 业务方角色名称
			payInfo.put("server_id", "1"); // 业务方服ID
			payInfo.put("role_level", "1"); // 业务方角色等级
			payInfo.put("server_name", "1"); // 业务方服名称
			// Millisecond timestamp as order number, so each click sends a new one unless two fall
			// in the same millisecond.
			payInfo.put("game_no", System.currentTimeMillis() + ""); // 业务方订单号
			payInfo.put("pay_money", "100"); // 充值金额
			payInfo.put("order_desc", "111"); // 订单描述
			payInfo.put("order_name", "111"); // 订单名称
			payInfo.put("product_name", "钻石"); // 计费点名称
			payInfo.put("rsa", rsa); // 支付RSA 加密串
			payInfo.put("productId", "gtest_pay_01"); // 商品ID,计费点ID
			payInfo.put("ext", "111"); // 预留字段

			// Only success shows a toast; failures and errors are silently dropped.
			sdk.pay(payInfo, new PayCallback() {

				@Override
				public void onPaySuccess(int statusCode, String message) {
					Toast.makeText(MainActivity.this, "code=" + statusCode + ",msg=" + message, Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onPayFailed(int statusCode, String message) {

				}

				@Override
				public void onPayError(String error) {

				}
			}, this);
			break;
		// Sends fixed role values, a timestamp string and null as the last argument.
		case R.id.upload_btn:
			// 上传角色信息
			sdk.uploadUserInfo(101, this, "11", "abc", "1", "1", "1", "10", "1",
					System.currentTimeMillis() + "", null);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sdk.onConfigurationChanged(newConfig);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.androidkpsg.R.layout.activity_main);
		login_btn = (Button) this.findViewById(R.id.login_btn);
		upload_btn = (Button) this.findViewById(R.id.upload_btn);
		pay_btn = (Button) this.findViewById(R.id.pay_btn);
		logOut = (Button) this.findViewById(R.id.logout_btn);
		login_btn.setOnClickListener(this);
		upload_btn.setOnClickListener(this);
		pay_btn.setOnClickListener(this);
		logOut.setOnClickListener(this);

		sdk = SDKEntry.getSdkInstance();
		sdk.initSdk(this, true, new InitCallback() {

			@Override
			public void onInitSuccess(int statusCode, String message) {

			}

			@Override
			public void onInitFailed(int statusCode, String message) {

			}

			@Override
			public void onInitError(String error) {

			}
		}, true);
		// After a logout succeeds, the login flow starts again; this path, unlike the button, does
		// not parse login_msg.
		sdk.setSDKLogoutListener(this, new LogoutCallback() {

			@Override
			public void onLogoutSuccess() {
				sdk.login(MainActivity.this, new LoginCallback() {

					@Override
					public void onLoginSuccess(int statusCode, LoginResult loginResult) {
						if (statusCode == 0) {
							uid = loginResult.getUid();
							Toast.makeText(MainActivity.this, "LoginSuccessed:uid=" + uid, Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onLoginFailed(int statusCode, String message) {
						Toast.makeText(MainActivity.this, "LoginFailed:msg=" + message, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onLoginError(String error) {
						Toast.makeText(MainActivity.this, "LoginError:msg=" + error, Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onLogoutFailed() {

			}
		});

	}

	@Override
	protected void onDestroy() {
		// The SDK call runs before super in onDestroy, onStop and onStart, while pause, resume,
		// restart and new-intent calls go after super.
		sdk.sdkOnDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.sdkOnNewIntent(this, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.sdkOnPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.sdkOnRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.sdkOnResume(this);
	}

	@Override
	protected void onStart() {
		sdk.sdkOnStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		sdk.sdkOnStop(this);
		super.onStop();

	}

}
