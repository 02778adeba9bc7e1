/*
 * Collects the new account's details and sends them through SignupHandler. handleSignup then acts
 * only if the static account_made flag is 1. On success it puts the email and password into User's
 * static fields and opens LoginActivity with "from" set to "signup". The test shows that
 * LoginActivity then logs in and reaches MainActivity without another tap.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.meetsfeed.api.SignupHandler;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.Util;

/**
 * Makes a new account, then logs it in through LoginActivity.
 */
public class SignupActivity extends Activity implements View.OnClickListener {

	/**
	 * SignupHandler sets this to 1 when the account was made.
	 */
	public static int account_made = 0;

	private TextView top_title;
	private ImageButton top_option;
	private EditText signup_firstname, signup_lastname, signup_email, signup_password, signup_confirm;
	private Button signup_send;
	private SideMenu mSlidingMenu;
	/**
	 * The values from the last send are kept here, so handleSignup copies exactly what was
	 * submitted even if the fields were edited afterwards.
	 */
	private String email = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		top_title = (TextView) findViewById(R.id.top_title);
		top_option = (ImageButton) findViewById(R.id.top_option);
		signup_firstname = (EditText) findViewById(R.id.signup_firstname);
		signup_lastname = (EditText) findViewById(R.id.signup_lastname);
		signup_email = (EditText) findViewById(R.id.signup_email);
		signup_password = (EditText) findViewById(R.id.signup_password);
		signup_confirm = (EditText) findViewById(R.id.signup_confirm);
		signup_send = (Button) findViewById(R.id.signup_send);

		top_title.setText("Sign up");
		mSlidingMenu = new SideMenu(this);
		mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);

		top_option.setOnClickListener(this);
		signup_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_option:
				mSlidingMenu.toggleRightDrawer();
				break;
			case R.id.signup_send:
				if (Util.hasInternetConnection(this)) {
					email = signup_email.getText().toString();
					password = signup_password.getText().toString();
					// The confirmation is sent as typed; this screen does not compare it with the
					// password.
					SignupHandler handler = new SignupHandler(this, signup_firstname.getText().toString(),
							signup_lastname.getText().toString(), email, password, signup_confirm.getText().toString());
					handler.execute();
				}
				break;
			default:
				break;
		}
	}

	public void handleSignup() {
		// Any value other than 1 leaves the user on this screen.
		if (account_made == 1) {
			// The flag is reset first, so a later call does not act on the same success again.
			account_made = 0;
			// The User getters return a non-empty static field before looking in the preferences,
			// so these values are what getEmail and getPassword return next.
			User.email = email;
			User.password = password;

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", "signup");
			startActivity(intent);
			finish();
		}
	}
}
