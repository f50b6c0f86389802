/*
 * Stand-in for the Facebook SDK's login button, written for this app's callers: with no session a
 * tap signs in (and saves the session), with one it signs out (and clears it); the text says
 * which a tap will do.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Activity activity, final Facebook facebook, String[] permissions) {
		showAction(facebook);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (facebook.isSessionValid()) {
					SessionEvents.onLogoutBegin();
					facebook.logout();
					SessionStore.clear(activity);
					showAction(facebook);
					SessionEvents.onLogoutFinish();
				} else {
					facebook.authorize();
					SessionStore.save(facebook, activity);
					showAction(facebook);
					SessionEvents.onLoginSuccess();
				}
			}
		});
	}

	private void showAction(Facebook facebook) {
		setText(facebook.isSessionValid() ? "Log out" : "Log in");
	}
}
