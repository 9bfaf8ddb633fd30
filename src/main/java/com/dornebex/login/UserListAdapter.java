/*
 * Lists the remembered accounts on the login page. Each delete removes the account from the
 * database and from the list.
 */
package com.dornebex.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornebex.usercenter.LoginLayout;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.User;

import java.util.ArrayList;

/**
 * 登录页的历史账号列表，每行可删除
 */
public class UserListAdapter extends BaseAdapter {
	/**
	 * The caller's list, not a copy. Deletions change it.
	 */
	public ArrayList<User> list;
	private final LoginLayout loginLayout;
	private final Context context;

	/**
	 * loginLayout is used only to show its tv view once the list empties.
	 */
	public UserListAdapter(LoginLayout loginLayout, Context context, ArrayList<User> list) {
		this.loginLayout = loginLayout;
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused, but the click listener is rebound to this position's user on every
		// call, so a recycled row deletes the right account.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "sh_user_list_item"), parent, false);
		}
		final User user = list.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_user_name"))).setText(user.uname);
		convertView.findViewById(ResourceUtil.getId(context, "iv_delete")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeUser(user);
			}
		});
		return convertView;
	}

	/**
	 * The stored username and password are cleared only when they belong to the account being
	 * deleted. That keeps SDKEntry.login from offering quick login for an account that no longer
	 * exists.
	 */
	private void removeUser(User user) {
		new DatabaseHelper(context).deleteUser(user.uname);
		SharedPreferences sp = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
		if (user.uname.equals(sp.getString("username", ""))) {
			sp.edit().remove("username").remove("password").commit();
		}
		// User is removed by equals, which is identity unless User overrides it. This is the same
		// object taken from the list in getView.
		list.remove(user);
		notifyDataSetChanged();
		// When the last row goes, the login layout's tv view is made visible.
		if (list.isEmpty()) {
			loginLayout.tv.setVisibility(View.VISIBLE);
		}
	}
}
