package com.facebook;

/**
 * Stand-in for the Facebook sign-in service's session states (not rebuilt here).
 */
public enum SessionState {
	/**
	 * The Facebook SDK's enum has more states than these three.
	 */
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
