/*
 * Keeps the logged-in user in static fields shared by every screen, with a SharedPreferences file
 * named in MeetsfeedConfig as the copy that survives restarts. A value set in memory wins over a
 * saved one, because a preference is read only when the field is null or empty. Being logged in
 * means only that a token is found. clearData empties both copies at once.
 */
package com.app.meetsfeed.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.meetsfeed.config.MeetsfeedConfig;

/**
 * The logged-in user. LoginHandler fills the static fields and saves the main ones to the shared
 * preferences; the getters fall back to those preferences when a field is empty.
 */
public class User {
	public static String token = "";
	public static String user_id = "";
	public static String password = "";
	public static String email = "";
	public static String device_id = "";
	public static String device_token = "";
	public static String firstname = "";
	public static String lastname = "";
	public static String organizer_name = "";
	public static String organizer_about = "";
	public static String organizer_website = "";
	public static String organizer_logo = "";
	public static String organizer_facebook = "";
	public static String organizer_twitter = "";
	public static String slug = "";
	public static String phone = "";
	public static String address = "";
	public static String address2 = "";
	public static String city = "";
	public static String state = "";
	public static String country = "";
	public static String zipcode = "";
	public static String fb_login = "";
	public static String tw_login = "";
	public static String role = "";
	public static String language_id = "";
	public static String created_at = "";
	public static String updated_at = "";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(MeetsfeedConfig.shared_preference_name, Context.MODE_PRIVATE);
	}

	/**
	 * For example, with token empty in memory and "abc" saved under "token", getToken returns
	 * "abc". With neither set it returns "", never null.
	 */
	private static String get(Context context, String value, String key) {
		if (value != null && !value.equals("")) {
			return value;
		}
		return getPreferences(context).getString(key, "");
	}

	public static String getToken(Context context) {
		return get(context, token, "token");
	}

	public static String getUserId(Context context) {
		return get(context, user_id, "user_id");
	}

	public static String getEmail(Context context) {
		return get(context, email, "email");
	}

	public static String getPassword(Context context) {
		return get(context, password, "password");
	}

	public static boolean isLoggedIn(Context context) {
		// Only the token is checked; a user id or email alone does not count as logged in.
		return !getToken(context).equals("");
	}

	public static void clearData(Context context) {
		// commit writes the cleared preferences at once, so a getter called right after finds
		// nothing saved.
		getPreferences(context).edit().clear().commit();
		// Every static field goes back to "", the value it is declared with.
		token = user_id = password = email = device_id = device_token = firstname = lastname = "";
		organizer_name = organizer_about = organizer_website = organizer_logo = "";
		organizer_facebook = organizer_twitter = slug = phone = address = address2 = "";
		city = state = country = zipcode = fb_login = tw_login = role = language_id = "";
		created_at = updated_at = "";
	}
}
