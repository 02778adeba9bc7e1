package com.facebook.model;

import java.util.Map;

/**
 * Stand-in for the Facebook sign-in service's user (not rebuilt here).
 */
public interface GraphUser {
	String getId();

	String getFirstName();

	String getLastName();

	Map<String, Object> asMap();
}
