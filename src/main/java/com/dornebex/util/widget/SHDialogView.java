package com.dornebex.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dornebex.util.ResourceUtil;

/**
 * BaseDialogView 使用的对话框：设置布局后交给 OnConvertCallBack 绑定控件
 */
public class SHDialogView extends Dialog {

	public interface OnConvertCallBack {
		void onConvert(Context context, SHDialogView shDialogView);
	}

	public SHDialogView(Context context) {
		this(context, ResourceUtil.getStyleId(context, "sh_dialog"));
	}

	public SHDialogView(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
	}

	public SHDialogView setDialogView(Context context, int layoutId, OnConvertCallBack callBack) {
		setContentView(layoutId);
		if (callBack != null) {
			callBack.onConvert(context, this);
		}
		return this;
	}

	public void showDialogView(Context context, int layoutId, OnConvertCallBack callBack) {
		setDialogView(context, layoutId, callBack);
		show();
	}

	public View getView(int id) {
		return findViewById(id);
	}

	public void setInVisible(int id) {
		findViewById(id).setVisibility(View.INVISIBLE);
	}

	public void dismissDialogView() {
		if (isShowing()) {
			dismiss();
		}
	}
}
