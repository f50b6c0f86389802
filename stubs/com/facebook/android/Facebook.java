/*
 * Stand-in for the Facebook SDK's session object, written for this app's callers. Sign-in is not
 * rebuilt: authorize() grants at once a local access token made from the app id and the time.
 */
package com.facebook.android;

import android.content.Intent;

public class Facebook {

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	void authorize() {
		accessToken = appId + "-" + System.currentTimeMillis();
	}

	void logout() {
		accessToken = null;
	}

	/**
	 * Sign-in finishes at once, without a sign-in screen, so no result is ever awaited here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
