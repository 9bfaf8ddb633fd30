/*
 * Sends form-encoded POST requests on a new background thread and delivers the result on the main
 * thread. The ShHttpResponse overload shows the loading dialog first and prefixes the shared host
 * to the path. Attempts repeat only while no HTTP status has been received, and at least one
 * attempt is always made.
 */
package com.dornebex.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * POST 请求：在子线程发送，在主线程回调
 */
public class AsyncHttp {
	/**
	 * Implemented by ShHttpResponse, which turns the raw body and status into result-code
	 * callbacks.
	 */
	public interface OnAsyncResponse {
		/** code 为 HTTP 状态码，连不上服务器时为 -1 */
		void respond(String response, int code, String error);
	}

	/** 服务器地址，initSdk 从 manifest 的 meta-data "sdk_server" 读取 */
	public static String host = "";

	/**
	 * 向 SDK 服务器的接口发送请求
	 * @param tryTimes 连不上服务器时最多尝试的次数
	 * @param path 接口路径，如 "index/activate"
	 */
	public static void doPostAsync(int tryTimes, String path, HashMap<String, String> params,
			final ShHttpResponse response) {
		// Runs before the request starts, so the loading dialog is up while the thread works.
		response.onStart();
		// For example, path "user/register" is sent to host + "user/register"; host must already
		// hold the server address.
		doPostAsync(tryTimes, host + path, params, (OnAsyncResponse) response);
	}

	public static void doPostAsync(final int tryTimes, final String url,
			final HashMap<String, String> params, final OnAsyncResponse response) {
		// A handler bound to the main looper makes respond run on the UI thread, whichever thread
		// calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		// The body is encoded on the calling thread before the worker starts.
		final String body = encode(params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				int code = -1;
				String error = "";
				// Retries only while code is still -1, which means an IOException was thrown
				// before any status arrived. For example, with tryTimes 3, if the first attempt
				// throws and the second returns 500, the loop stops with code 500; tryTimes 0 or
				// less still gives one attempt.
				for (int i = 0; i < Math.max(tryTimes, 1) && code == -1; i++) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(15000);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
						code = conn.getResponseCode();
						// Statuses of 400 and above are read from the error stream, so the
						// server's error body still reaches the caller.
						InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
						result = in == null ? "" : Utils.readStream(in);
						conn.disconnect();
					} catch (IOException e) {
						// error keeps the text of the most recent exception; if a status was
						// already read, code is no longer -1 and there is no retry.
						error = e.toString();
					}
				}
				SHLog.i(url + " -> " + code + " " + result);
				final String fResult = result;
				final int fCode = code;
				final String fError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						response.respond(fResult, fCode, fError);
					}
				});
			}
		}).start();
	}

	/**
	 * Joins URL-encoded key=value pairs with "&", in HashMap iteration order, which is not fixed.
	 */
	private static String encode(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(Utils.toURLEncoded(entry.getKey())).append("=")
					.append(Utils.toURLEncoded(entry.getValue()));
		}
		return sb.toString();
	}
}
