/*
 * A menu entry pairs a display name with a key that MenuListView.open compares against the two
 * constants.
 */
package com.dornebex.floatingView.bean;

import java.util.ArrayList;

/**
 * 悬浮菜单的一项：显示的名称与打开的页面
 */
public class ListBean {
	/**
	 * These are dispatch keys, not web addresses.
	 */
	public static final String CUSTOMER_SERVICE = "kf";
	public static final String LOGOUT = "logout";

	private final String name;
	private final String url;

	public ListBean(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * A new list on each call. Its order is the menu order for RIGHT and the reverse for LEFT.
	 */
	public static ArrayList<ListBean> getURLLIST() {
		ArrayList<ListBean> list = new ArrayList<ListBean>();
		list.add(new ListBean("客服", CUSTOMER_SERVICE));
		list.add(new ListBean("切换账号", LOGOUT));
		return list;
	}
}
