/*
 * Stand-in for the Facebook SDK's session store, written for this app's callers: keeps the access
 * token in SharedPreferences; sign-in saves it, sign-out clears it, restore brings it back.
 */
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

	private static final String PREFS = "facebook-session";
	private static final String TOKEN = "access_token";

	public static void restore(Facebook facebook, Context context) {
		facebook.setAccessToken(prefs(context).getString(TOKEN, null));
	}

	static void save(Facebook facebook, Context context) {
		prefs(context).edit().putString(TOKEN, facebook.getAccessToken()).commit();
	}

	static void clear(Context context) {
		prefs(context).edit().remove(TOKEN).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
