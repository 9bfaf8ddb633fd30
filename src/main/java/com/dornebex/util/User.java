package com.dornebex.util;

/**
 * 登录过的账号
 */
public class User {
	public String uname;
	public String pwd;
}
