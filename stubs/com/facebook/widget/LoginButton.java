package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook sign-in button (the sign-in service is not rebuilt here). Nobody is
 * signed in, so a click does nothing, unless a test's own call to signInForTest has set a user:
 * then a click hands that user to the callback.
 */
public class LoginButton extends Button implements View.OnClickListener {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private static GraphUser signedInUser = null;

	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public static void signInForTest(GraphUser user) {
		signedInUser = user;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	@Override
	public void onClick(View v) {
		// Unlike the SDK's button, a click here never opens a sign-in flow.
		if (signedInUser != null && userInfoChangedCallback != null) {
			userInfoChangedCallback.onUserInfoFetched(signedInUser);
		}
	}
}
