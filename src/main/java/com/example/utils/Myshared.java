/*
 * Wraps one private SharedPreferences file for simple string storage. Each call fetches the
 * preferences through the stored Context, and writes use commit, so a value is on disk when
 * saveData or removeData returns. Screens share state through fixed keys, such as the current
 * city.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：登录状态、用户信息、当前城市等
 */
public class Myshared {
	/**
	 * Public key names for the first-login flag and the login state.
	 */
	public static String ISFIRSTLOGIN = "isfirstlogin";
	public static String ISLOGINSTATE = "isloginstate";
	private static final String NAME = "newjowinway";
	private Context context;

	// 只保存Context：调用方在成员初始化时创建，此时还不能读取SharedPreferences
	public Myshared(Context context) {
		this.context = context;
	}

	private SharedPreferences sp() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public void saveData(String key, String value) {
		// commit() blocks until the write finishes; its success result is ignored.
		sp().edit().putString(key, value).commit();
	}

	public void removeData(String key) {
		sp().edit().remove(key).commit();
	}
}
