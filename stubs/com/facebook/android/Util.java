/*
 * Stand-in for the Facebook SDK's Util, written for this app's callers: shows an alert dialog.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public class Util {

	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
	}
}
