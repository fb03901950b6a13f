/*
 * Wraps one private SharedPreferences file holding string values. Every call looks the file up
 * through the application context.
 */
package com.alvatix.susannursing.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class MySharedPreference {

	private static final String NAME = "susannursing";

	private static SharedPreferences sp(Context context) {
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String get(String key, String def, Context context) {
		return sp(context).getString(key, def);
	}

	public static void save(String key, String value, Context context) {
		// commit writes synchronously and blocks the calling thread until the file is stored.
		sp(context).edit().putString(key, value).commit();
	}

	public static void clear(Context context) {
		sp(context).edit().clear().commit();
	}
}
