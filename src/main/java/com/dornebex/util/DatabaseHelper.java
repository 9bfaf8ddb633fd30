/*
 * Stores accounts that have logged in, in an SQLite table keyed by name. Each method opens a
 * writable database, does a single operation, and closes it.
 */
package com.dornebex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 登录过的账号：表 user(name, pwd, time)
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "deepsea_user.db";

	public DatabaseHelper(Context context) {
		// Schema version 1; onUpgrade is empty, so raising this number would leave the table as it
		// is.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The name is the primary key, which is what lets saveUser's replace overwrite an existing
		// row.
		db.execSQL("create table if not exists user(name text primary key, pwd text, time integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存账号，已有的账号更新密码和登录时间 */
	public void saveUser(String name, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("pwd", pwd);
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = getWritableDatabase();
		// CONFLICT_REPLACE swaps out a row with the same name, refreshing both the password and
		// the time in milliseconds.
		db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public void deleteUser(String name) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("user", "name=?", new String[] { name });
		db.close();
	}

	/**
	 * Changes only pwd and leaves time as it is; an unknown name updates no rows.
	 */
	public void updateSqlPwd(String name, String pwd) {
		ContentValues values = new ContentValues();
		values.put("pwd", pwd);
		SQLiteDatabase db = getWritableDatabase();
		db.update("user", values, "name=?", new String[] { name });
		db.close();
	}
}
