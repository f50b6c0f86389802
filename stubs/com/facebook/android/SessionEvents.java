/*
 * Stand-in for the Facebook SDK's session events, written for this app's callers: LoginButton
 * tells the registered listeners about sign-in and sign-out, on the UI thread.
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();
	private static final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	public interface AuthListener {
		void onAuthSucceed();

		/**
		 * Nothing in this stub calls onAuthFail. In the SDK sample's SessionEvents, onLoginError
		 * calls it.
		 */
		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthSucceed();
		}
	}

	static void onLogoutBegin() {
		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.onLogoutBegin();
		}
	}

	static void onLogoutFinish() {
		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.onLogoutFinish();
		}
	}
}
