/*
 * Lets the user type a new password and sends it with Data.reset_key through ResetHandler. This
 * screen never reads the key from its own intent, so Data.reset_key must already hold it when the
 * button is tapped. The password is not checked here, and with no connection the tap does nothing.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.meetsfeed.api.ResetHandler;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.Util;

/**
 * Sets a new password with the key of the reset link that MainActivity put in Data.reset_key.
 */
public class ResetActivity extends Activity implements View.OnClickListener {

	private TextView top_title;
	private ImageButton top_option;
	private EditText reset_password;
	private Button reset_send;
	private SideMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		top_title = (TextView) findViewById(R.id.top_title);
		top_option = (ImageButton) findViewById(R.id.top_option);
		reset_password = (EditText) findViewById(R.id.reset_password);
		reset_send = (Button) findViewById(R.id.reset_send);

		top_title.setText("Reset password");
		mSlidingMenu = new SideMenu(this);
		mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);

		top_option.setOnClickListener(this);
		reset_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_option:
				mSlidingMenu.toggleRightDrawer();
				break;
			case R.id.reset_send:
				if (Util.hasInternetConnection(this)) {
					// The key is read when the button is tapped, not at creation, so it is
					// whatever Data holds at that moment.
					ResetHandler handler = new ResetHandler(this, Data.reset_key, reset_password.getText().toString());
					handler.execute();
				}
				break;
			default:
				break;
		}
	}
}
