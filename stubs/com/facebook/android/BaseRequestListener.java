/*
 * Stand-in for the Facebook SDK's request listener, written for this app's callers: receives a
 * Graph response body from AsyncFacebookRunner, off the UI thread.
 */
package com.facebook.android;

public abstract class BaseRequestListener {

	public abstract void onComplete(String response, Object state);
}
