/*
 * Robolectric tests of the account screens, run against the server object inherited with the
 * start, next, type, click, text and login helpers and the userId field. They cover password
 * login, signup, Facebook sign-in, reset through the mailed link, and logout. They also check the
 * toast shown when the server is stopped. Each test checks both what the screens show and what
 * ends up in the shared preferences that User reads.
 */
package com.app.meetsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.User;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountTest extends AppTestBase {

	/**
	 * Opens the same preferences file that User uses, so the tests see exactly what the app saved.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MeetsfeedConfig.shared_preference_name, 0);
	}

	@After
	public void signOutOfFacebook() {
		// Clears the Facebook user set by signInForTest, so it does not carry into the next test.
		LoginButton.signInForTest(null);
	}

	@Test
	public void loginSavesTheUserAndAWrongPasswordIsRefused() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_email_editText, "bob@example.com");
		type(login, R.id.login_password_editText, "wrong");
		click(login, R.id.login_send);
		assertEquals("Wrong credential", ShadowToast.getTextOfLatestToast());
		// A refused login must leave no token saved.
		assertEquals("", prefs().getString("token", ""));

		// After a good login the token, user id and first name are saved, but the password must
		// not be.
		login("bob@example.com", "secret");
		assertTrue(prefs().getString("token", "").length() > 0);
		assertEquals(userId, prefs().getString("user_id", ""));
		assertEquals("Bob", prefs().getString("firstname", ""));
		assertEquals("", prefs().getString("password", ""));
	}

	@Test
	public void requestsThatGetNoAnswerSaySo() throws Exception {
		// With the server stopped every request fails, and each of the three screens must show the
		// same no-response toast.
		server.stop();
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_email_editText, "bob@example.com");
		type(login, R.id.login_password_editText, "secret");
		click(login, R.id.login_send);
		assertEquals("No response from the server", ShadowToast.getTextOfLatestToast());

		// Resetting the toast record means each assertion reads its own screen's toast and not one
		// left from the screen before.
		ShadowToast.reset();
		SignupActivity signup = start(SignupActivity.class);
		type(signup, R.id.signup_email, "cai@example.com");
		type(signup, R.id.signup_password, "pw1234");
		type(signup, R.id.signup_confirm, "pw1234");
		click(signup, R.id.signup_send);
		assertEquals("No response from the server", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// ResetActivity reads the key from Data, so the test sets it there directly.
		Data.reset_key = "k1";
		ResetActivity reset = start(ResetActivity.class);
		type(reset, R.id.reset_password, "newpass");
		click(reset, R.id.reset_send);
		assertEquals("No response from the server", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signupMakesTheAccountAndLogsItIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_register);
		SignupActivity signup = next(login, SignupActivity.class);
		type(signup, R.id.signup_firstname, "Cai");
		type(signup, R.id.signup_lastname, "Ng");
		type(signup, R.id.signup_email, "cai@example.com");
		type(signup, R.id.signup_password, "pw1234");
		type(signup, R.id.signup_confirm, "pw1234");
		click(signup, R.id.signup_send);
		// After signup the app itself opens LoginActivity, marked as coming from signup, and that
		// screen goes on to MainActivity without another tap.
		LoginActivity auto = next(signup, LoginActivity.class);
		assertEquals("signup", auto.getIntent().getStringExtra("from"));
		next(auto, MainActivity.class);
		assertEquals("cai@example.com", prefs().getString("email", ""));
		assertTrue(User.isLoggedIn(auto));
	}

	@Test
	public void facebookUserIsSignedUpAndLoggedIn() throws Exception {
		// The email is given to the fake Facebook user only through asMap.
		final Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("email", "dee@example.com");
		LoginButton.signInForTest(new GraphUser() {
			public String getId() { return "fb-1001"; }
			public String getFirstName() { return "Dee"; }
			public String getLastName() { return "Ong"; }
			public Map<String, Object> asMap() { return fields; }
		});
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.fb_login_button);
		// The Facebook path also passes through a second LoginActivity before reaching
		// MainActivity.
		LoginActivity auto = next(login, LoginActivity.class);
		next(auto, MainActivity.class);
		assertEquals("dee@example.com", prefs().getString("email", ""));
		assertTrue(User.isLoggedIn(auto));
	}

	@Test
	public void forgotMailLinkResetsThePassword() throws Exception {
		// A link with no key, or with only the key segment and nothing after it, must open no
		// screen at all.
		for (String bare : new String[]{"http://meetsfeed", "http://meetsfeed/key"}) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(bare)).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
			assertEquals(null, shadowOf(start(MainActivity.class, view)).getNextStartedActivity());
		}
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_email_editText, "bob@example.com");
		click(login, R.id.login_forgot);
		assertEquals("Please check your mailbox", ShadowToast.getTextOfLatestToast());
		// The first mail the server recorded must hold a reset link whose key is made of word
		// characters.
		Matcher link = Pattern.compile("http://meetsfeed/key/\\w+").matcher(server.mails.get(0));
		assertTrue(link.find());

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()));
		view.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity main = start(MainActivity.class, view);
		// Opening the link on MainActivity must lead on to ResetActivity, which takes the key from
		// it.
		ResetActivity reset = next(main, ResetActivity.class);
		type(reset, R.id.reset_password, "newpass");
		click(reset, R.id.reset_send);
		assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
		// A successful reset returns the user to LoginActivity.
		next(reset, LoginActivity.class);

		login("bob@example.com", "newpass");
		assertTrue(User.isLoggedIn(main));
		// clearData logs out locally with no server call, so the next attempt with the old
		// password starts logged out.
		User.clearData(main);
		LoginActivity again = start(LoginActivity.class);
		type(again, R.id.login_email_editText, "bob@example.com");
		type(again, R.id.login_password_editText, "secret");
		click(again, R.id.login_send);
		assertEquals("Wrong credential", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheUserAndTheOldTokenIsRefused() throws Exception {
		MainActivity main = login("bob@example.com", "secret");
		String token = User.getToken(main);
		click(main, R.id.top_option);
		// Opening the menu while logged in shows the item as Log out, and tapping it logs out
		// instead of opening LoginActivity.
		assertEquals("Log out", text(main, R.id.sidemenu_login));
		click(main, R.id.sidemenu_login);
		assertEquals("You have logged out successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(false, User.isLoggedIn(main));
		assertEquals("", prefs().getString("token", ""));

		// The old token is sent straight to the server, and its reply must reject it, showing that
		// logout ended the token on the server and not only in the app.
		try (InputStream in = new URL(server.url() + "/v1/users/" + userId + "/events?token=" + token).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Token mismatched."));
		}
	}
}
