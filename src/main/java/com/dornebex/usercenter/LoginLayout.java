/*
 * Builds the login screen on a LoginDialog. The constructor sets the layout, looks up the views,
 * and applies SDKSettings switches for the phone-registration button, the marquee and the
 * customer-service button. It then restores the last username and password from shared preferences
 * and fills a dropdown with past accounts from the local user table. onClick dispatches by
 * resource id to login, registration, password screens, customer service, marquee content, the
 * dropdown and the password-visibility toggle. isShowList and isShowPwd keep the two toggle states
 * between clicks.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.login.LoginMethod;
import com.dornebex.login.LoginWith921;
import com.dornebex.login.UserListAdapter;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.User;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.MarqueTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginLayout implements View.OnClickListener {

	private Context context;
	private EditText accountEdit;
	private EditText pwdEdit;
	private ListView listView;
	/**
	 * This text view shows in place of the dropdown when the account history is empty, and hides
	 * again with the list.
	 */
	public TextView tv;
	private UserListAdapter adapter;
	DatabaseHelper dbHelper;
	/**
	 * This flag is flipped only by showListView and hideListView; onClick reads it to choose
	 * between them.
	 */
	private boolean isShowList = false;
	private Button loginButton;
	private Button registButton;
	private Button userCenterButton;
	private Button forgotPwd;
	private Button tvTouch;
	private ImageView showListView;
    private ImageView showPwd;
    /**
     * This looks up the same pwd_edit id as pwdEdit, so both names refer to one view; the
     * visibility toggle acts through this reference.
     */
    private EditText etLoginPwd;
    /**
     * It starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean isShowPwd=false;
	private LoginDialog loginDialog;
	private LoginMethod loginMethod;

	/**
	 * All the work happens in this constructor. It replaces the dialog's content, so any screen
	 * can return here just by constructing a new LoginLayout.
	 */
	public LoginLayout(LoginDialog loginDialog, int layout) {

		this.context = loginDialog.context;
		// The content has to be set before the findViewById lookups below, which would otherwise
		// miss these views and return null.
		loginDialog
				.setContentView(ResourceUtil.getLayoutId(context,"sh_login_dialog"));
		this.loginDialog = loginDialog;

		loginButton = (Button) loginDialog.findViewById(ResourceUtil.getId(
				context, "enter_btn"));
		registButton = (Button) loginDialog.findViewById(ResourceUtil.getId(
				context, "reg_btn"));

		// Only the button's look changes here; the reg_btn branch of onClick checks the same flag
		// to open the phone or the plain registration screen.
		if(SDKSettings.isPhoneRegister){
			registButton.setText( context.getString(ResourceUtil.getStringId(context,"sh_phone_register")));
			registButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"sh_radius_rect_btn"));
		}

		userCenterButton = (Button) loginDialog.findViewById(ResourceUtil
				.getId(context, "usercenter_btn"));
		accountEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(
				context, "user_edit"));

		listView = (ListView) loginDialog.findViewById(ResourceUtil.getId(
				context, "account_listview"));
		showListView = (ImageView) loginDialog.findViewById(ResourceUtil
				.getId(context, "down_btn"));

		pwdEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(
				context, "pwd_edit"));
		forgotPwd = (Button) loginDialog.findViewById(ResourceUtil.getId(
				context, "forget_text"));
		tvTouch = (Button) loginDialog.findViewById(ResourceUtil.getId(context,"bt_customer_service"));
		tv = (TextView) loginDialog.findViewById(ResourceUtil.getId(context,
				"list_text"));

		/*************************************************
		 *	 LB 参数
		 *	  */

		MarqueTextView lbTv = (MarqueTextView)loginDialog.findViewById(ResourceUtil.getId(context,"mtv_lb"));
		// The test is on lb_title but lb_content is what gets shown. A shown marquee becomes
		// clickable and opens the content layout.
		if(SDKSettings.lb_title.equals("")){
			lbTv.setVisibility(View.GONE);
		}else{
			lbTv.setText(SDKSettings.lb_content);
			lbTv.setOnClickListener(this);
		}

		if(!SDKSettings.isShowKF){
			tvTouch.setVisibility(View.GONE);
		}

		InitUtil.isShowLogo(loginDialog, context);
		// setFlags replaces all paint flags with exactly underline and anti-alias, giving both
		// buttons a link-like underline.
		forgotPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		forgotPwd.getPaint().setAntiAlias(true);
		tvTouch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tvTouch.getPaint().setAntiAlias(true);

		showPwd = (ImageView) loginDialog.findViewById(ResourceUtil
				.getId(context, "down_btn1"));
        showPwd.setOnClickListener(this);
        etLoginPwd = (EditText) loginDialog.findViewById(ResourceUtil.getId(
                context, "pwd_edit"));
		showListView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		userCenterButton.setOnClickListener(this);
		forgotPwd.setOnClickListener(this);

		tvTouch.setOnClickListener(this);

		// 默认显示上次登录信息
		SharedPreferences sp = context.getSharedPreferences("deepsea",
				Context.MODE_PRIVATE);
		// Missing entries default to "", so a first launch leaves both fields empty.
		String userName = sp.getString("username", "");
		String pwd = sp.getString("password", "");
		accountEdit.setText(userName);
		pwdEdit.setText(pwd);

		// The adapter's list field is what showListView and the item click handler read, so it has
		// to match the rows shown.
		adapter = new UserListAdapter(this, context, getData());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {

				// The clicked position indexes adapter.list directly. Picking a row copies its
				// name and password and then collapses the list.
				accountEdit.setText(adapter.list.get(position).uname);
				pwdEdit.setText(adapter.list.get(position).pwd);
				hideListView();
			}

		});
	}

	// 获取历史用户
	private ArrayList<User> getData() {
		// Rows come back newest first because of the time desc ordering. The cursor and database
		// are closed before returning, and an empty table gives an empty list.
		ArrayList<User> list = new ArrayList<User>();
		dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db1 = dbHelper.getReadableDatabase();
		Cursor cursor = db1.rawQuery(
				"select name,pwd from user order by time desc", null);

		while (cursor.moveToNext()) {
			User user = new User();
			user.uname = cursor.getString(0);
			user.pwd = cursor.getString(1);
			list.add(user);
		}
		cursor.close();
		db1.close();
		return list;

	}

	// 隐藏用户列表
	private void hideListView() {
		// The arrow icon is also reset here, so closing the list by picking an item leaves the
		// same state as tapping the arrow.
		listView.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		this.isShowList = false;
		showListView.setImageResource(ResourceUtil.getDrawableId(context,
				"sh_down_account"));
	}

	// 显示用户列表
	private void showListView() {
		// With no saved accounts only the list_text view becomes visible. The arrow icon is left
		// to the caller.
		if (adapter.list.size() == 0) {
			tv.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}
		this.isShowList = true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The ids come from ResourceUtil at run time, so an if-else chain is used instead of a
		// switch.
		if (id == ResourceUtil.getId(context, "enter_btn")) {
			// 登录基本逻辑
			String userName = accountEdit.getText().toString();
			String pwd = pwdEdit.getText().toString();
			// The login type 1 reaches the login map as the string "1".
			loginLogic(userName, pwd, 1);

		} else if (id == ResourceUtil.getId(context, "reg_btn")) {
			// 注册
			if(SDKSettings.isPhoneRegister){
				new PhoneRegistLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_regist_phone_dialog"));
			}else{
				new RegistLayout(loginDialog, ResourceUtil.getLayoutId(context,
						"sh_regist_dialog"));
			}

		} else if (id == ResourceUtil.getId(context, "usercenter_btn")) {
			new ModifyPwd().onShow(loginDialog,
					ResourceUtil.getLayoutId(context,
							"sh_user_center_modify_pwd_dialog"));

		} else if (id == ResourceUtil.getId(context, "down_btn")) {

			// The icon is set before the helper call, and hideListView sets it again to the same
			// drawable.
			if (!this.isShowList) {
				showListView.setImageResource(ResourceUtil.getDrawableId(
						context, "sh_account_up"));
				showListView();
			} else {
				showListView.setImageResource(ResourceUtil.getDrawableId(
						context, "sh_down_account"));
				hideListView();
			}
		} else if (id == ResourceUtil.getId(context, "forget_text")) {
			new FindPwd()
					.onShow(
							loginDialog,
							ResourceUtil.getLayoutId(context,
									"sh_user_center_find_pwd_dialog"));

		} else if (id == ResourceUtil.getId(context, "bt_customer_service")) {
			new KFServiceLayout(loginDialog, ResourceUtil.getLayoutId(context,
					"sh_kf_dialog"));
		} else if (id == ResourceUtil.getId(context, "down_btn1")) {
            if (!this.isShowPwd) {
                this.isShowPwd = true;
                // HideReturnsTransformationMethod shows the text plainly and
                // PasswordTransformationMethod masks it; the icon is swapped to match.
                etLoginPwd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                showPwd.setImageResource(ResourceUtil.getDrawableId(
                        context, "sh_show_pwd"));
            } else {
                this.isShowPwd = false;
                etLoginPwd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                showPwd.setImageResource(ResourceUtil.getDrawableId(
                        context, "sh_hide_pwd"));
            }
		}else if(id == ResourceUtil.getId(context, "mtv_lb")){
			new LbContentLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_lb_content_dialog"));
		}
	}

	/***************** 登录业务逻辑 **********************/
	private void loginLogic(String userName, String pwd, int loginType) {

		// A new LoginWith921 is made for each attempt and stored on the SDKEntry singleton first,
		// so code reading that field sees the method now in use.
		loginMethod = new LoginWith921();
		SDKEntry.getSdkInstance().loginMethod = loginMethod;
		// Values are Objects because the dialog itself travels in the map. The model and SDK
		// version are URL-encoded here, while name and password go in raw.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uname", userName);
		map.put("pwd", pwd);
		map.put("loginType", "" + loginType);
		map.put("loginDialog", loginDialog);

		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		// The login result goes through the dialog's callback, not through a return value.
		loginMethod.login(map, context, loginDialog.callback);
	}
}
