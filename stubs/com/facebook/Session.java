package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook sign-in service's session (not rebuilt here). No session is ever
 * opened through it: a signed-in user reaches the app only through the LoginButton stand-in.
 */
public class Session {
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>();
	}

	/**
	 * Does nothing here, so permissions never change; the Facebook SDK starts a request for them.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}
	}
}
