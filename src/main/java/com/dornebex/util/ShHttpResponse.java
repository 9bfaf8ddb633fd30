/*
 * Adapts AsyncHttp's raw reply to the SDK's JSON envelope: it shows a loading dialog while the
 * request runs and dismisses it when the reply arrives. A 200 reply is parsed and passed to
 * onSuccess with its result code. A non-200 status or a parse failure goes to onError.
 */
package com.dornebex.util;

import android.app.Activity;

import com.dornebex.common.utils.ProgressDialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 服务器的应答 {"code":结果码,"msg":说明,"data":数据}：请求期间显示加载框，
 * 之后以结果码和数据（无数据时为说明）回调 onSuccess，请求失败时回调 onError
 */
public abstract class ShHttpResponse implements AsyncHttp.OnAsyncResponse {
	/**
	 * The loading dialog appears only when both activity and loadingText are non-null.
	 */
	private final Activity activity;
	private final String loadingText;
	/** 服务器返回的说明 */
	protected String msg = "";

	public ShHttpResponse(Activity activity, String loadingText) {
		this.activity = activity;
		this.loadingText = loadingText;
	}

	/**
	 * Posts to the UI thread so it works whichever thread starts the request.
	 */
	void onStart() {
		if (activity != null && loadingText != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressDialogUtils.show(activity, loadingText);
				}
			});
		}
	}

	@Override
	public void respond(String response, int code, String error) {
		// respond runs on the main thread through AsyncHttp's handler, so the dialog is dismissed
		// directly.
		if (activity != null && loadingText != null) {
			ProgressDialogUtils.dismiss();
		}
		if (code != 200) {
			// The exception text wins over the body; for example, a 500 with an empty error passes
			// the response body.
			onError(code, error.equals("") ? response : error);
			return;
		}
		try {
			JSONObject obj = new JSONObject(response);
			msg = obj.optString("msg", "");
			Object data = obj.opt("data");
			// If "data" is missing, the "msg" text is passed instead; a missing "code" throws and
			// is reported through onError with code 200.
			onSuccess(obj.getInt("code"), data == null ? msg : data.toString());
		} catch (JSONException e) {
			onError(code, e.toString());
		}
	}

	public abstract void onSuccess(int code, String msg);

	public abstract void onError(int code, String msg);
}
