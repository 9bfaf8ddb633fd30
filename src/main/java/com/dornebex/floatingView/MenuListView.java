/*
 * Builds the horizontal menu strip shown beside the floating icon. There is one fixed-width text
 * item per ListBean entry, and each item opens the entry's target. Clicking an item first asks the
 * controller to remove the big window and then dispatches on the entry's url key. LEFT reverses
 * the item order.
 */
package com.dornebex.floatingView;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.sdk.SDKEntry;

import java.util.ArrayList;

/**
 * 悬浮图标旁展开的菜单，每项打开它所指的页面
 */
public class MenuListView extends LinearLayout {
	public enum Orientation {
		LEFT, RIGHT
	}

	/**
	 * height is used as-is for every item and in the width formula.
	 */
	public MenuListView(final Activity activity, int height, float scale, int screenWidth,
			WindowManager windowManager, WindowManager.LayoutParams layoutParams,
			Orientation orientation, final FloatingViewController controller) {
		super(activity);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.argb(0xDD, 0x33, 0x33, 0x33));
		ArrayList<ListBean> list = ListBean.getURLLIST();
		// 菜单宽为 (n + 1) * 0.86 个悬浮图标宽，与 FloatingViewController 的摆放一致；height 已是实际像素
		int itemWidth = (int) Math.round(height * (list.size() + 1) * 0.86 / list.size());
		// 向左展开时倒序排列，使第一项紧靠悬浮图标
		for (int i = 0; i < list.size(); i++) {
			// For example, with the two entries, LEFT places index 1 first and index 0 last, so
			// index 0 sits next to the icon.
			final ListBean bean = list.get(orientation == Orientation.LEFT ? list.size() - 1 - i : i);
			TextView item = new TextView(activity);
			item.setText(bean.getName());
			item.setTextColor(Color.WHITE);
			item.setTextSize(16);
			item.setGravity(Gravity.CENTER);
			item.setLayoutParams(new LayoutParams(itemWidth, height));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu window is removed before the target opens.
					controller.removeBigWindow();
					open(activity, bean.getUrl());
				}
			});
			addView(item);
		}
	}

	/**
	 * Only the two ListBean keys trigger anything. Any other url is ignored.
	 */
	private static void open(Activity activity, String url) {
		if (ListBean.CUSTOMER_SERVICE.equals(url)) {
			SDKEntry.getSdkInstance().showCustomerService(activity);
		} else if (ListBean.LOGOUT.equals(url)) {
			SDKEntry.getSdkInstance().logOut();
		}
	}
}
