/*
 * Watches for SMS changes, reads the newest inbox message, and sends the first run of 4 to 6
 * digits to the handler as message 10000. Once added to a view, it unregisters itself when that
 * view leaves its window. Registration with the content resolver must be done by the caller.
 */
package com.dornebex.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听新短信，读出其中的验证码，以 what 10000 发给 handler；
 * 加在页面的验证码输入框上时，页面关闭（输入框离开窗口）即注销监听
 */
public class SmsObserver extends ContentObserver implements View.OnAttachStateChangeListener {
	public static final int MSG_RECEIVED_CODE = 10000;
	private final Context context;
	private final Handler handler;

	public SmsObserver(Context context, Handler handler) {
		// Passing the handler to the parent makes onChange run on the handler's thread.
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Empty on attach: the observer is registered elsewhere, and only its removal is tied to the
	 * view.
	 */
	@Override
	public void onViewAttachedToWindow(View view) {
	}

	@Override
	public void onViewDetachedFromWindow(View view) {
		context.getContentResolver().unregisterContentObserver(this);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		Cursor cursor = null;
		try {
			// Sorting by date descending makes the first row the newest message.
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// Takes the first run of 4 to 6 digits; for example, "code 123456, valid 5 min"
				// gives "123456", and "12345678" gives "123456".
				Matcher matcher = Pattern.compile("(\\d{4,6})").matcher(cursor.getString(0));
				if (matcher.find()) {
					handler.obtainMessage(MSG_RECEIVED_CODE, matcher.group(1)).sendToTarget();
				}
			}
		} catch (SecurityException e) {
			SHLog.e("no sms permission: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
