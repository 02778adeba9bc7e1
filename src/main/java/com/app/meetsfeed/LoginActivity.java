/*
 * Handles sign-in by email and password, password reset, moving to signup, and Facebook login.
 * Email login and password reset run LoginHandler and ForgotHandler; handleLogin then moves to
 * MainActivity. In the Facebook path, the LoginButton's profile callback copies name, email and
 * user id into public fields, and startFbSignup posts them to the user endpoint through
 * FbToLoginHandler. Its outcome calls handleFbSignup, which stores the credentials in User and
 * relaunches this activity with "from"="signup" so setContent logs in automatically.
 * UiLifecycleHelper must receive every lifecycle call for the Facebook session to work.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meetsfeed.api.APICallAddress;
import com.app.meetsfeed.api.ForgotHandler;
import com.app.meetsfeed.api.LoginHandler;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.CustomProgressDialog;
import com.app.meetsfeed.util.DeviceUuidFactory;
import com.app.meetsfeed.util.Util;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private TextView top_title;
	private TextView top_option;

	private EditText login_email_editText;
	private EditText login_password_editText;
	private ImageView login_send;
	private TextView login_register;
	private TextView login_forgot;
	private LoginButton loginBtn;
    // Facebook
    private UiLifecycleHelper uiHelper;

	/**
	 * Created on the first getDeviceUuid call with a context and reused afterwards.
	 */
	private  DeviceUuidFactory deviceUuidFactory = null;
	
	/**
	 * Sent with every LoginHandler call; set in setContent, so the login button relies on
	 * setContent having run.
	 */
	private String uuid_string;
	
    /**
     * Filled from the Facebook profile; password and confirm both receive the Facebook user id.
     */
    public String firstname ="" ;
    public String lastname ="" ;
    public String email ="" ;
    public String password ="" ;
    public String confirm ="" ;


    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		top_title = (TextView) findViewById(R.id.top_title);
		top_option = (TextView) findViewById(R.id.top_option);

		login_email_editText = (EditText) findViewById(R.id.login_email_editText);
		login_password_editText = (EditText) findViewById(R.id.login_password_editText);
		login_send = (ImageView) findViewById(R.id.login_send);
		login_register = (TextView) findViewById(R.id.login_register);
		login_forgot = (TextView) findViewById(R.id.login_forgot);
		
		 
		setContent();
		applyOnClickListener();

        // Facebook
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        // Receives the saved state so the helper can restore the Facebook session.
        uiHelper.onCreate(savedInstanceState);
        
        loginBtn = (LoginButton) findViewById(R.id.fb_login_button);
        
        loginBtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                if (user != null) {
                    firstname=user.getFirstName();
                	lastname=user.getLastName();
                	// Email is read from the profile's raw property map.
                	email = user.asMap().get("email").toString();
                	Log.e("<<email>>", email);
                	// The Facebook id becomes both password and confirmation, and handleFbSignup
                	// later saves it as the login password.
                	password = user.getId();
                	confirm = user.getId();
                	
                	// Every fetched profile starts a new signup request.
                	startFbSignup();
                } 
            }
        });  

	}
    /**
     * Empty, so the session callback and onResume change nothing on screen.
     */
    public void buttonsEnabled(boolean isEnabled) {
    }

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    
    /**
     * False when there is no active session.
     */
    public boolean checkPermissions() {
        Session s = Session.getActiveSession();
        if (s != null) {
            // Only "publish_actions" is checked.
            return s.getPermissions().contains("publish_actions");   
        } else
            return false;
    }

    public void requestPermissions() {
        Session s = Session.getActiveSession();
        if (s != null)
            s.requestNewPublishPermissions(new Session.NewPermissionsRequest(this,
                    PERMISSIONS));
    }

	public void setContent() {
		top_title.setText("Log in");
		top_option.setText("Cancel");
		
		// A non-null context selects the DeviceUuidFactory branch of getDeviceUuid.
		UUID uuid = getDeviceUuid(getApplicationContext());
		uuid_string = uuid.toString();
			
			Log.d("uuid_string", uuid_string);
			
			
		Intent intent = getIntent();
		// Taken when handleFbSignup relaunched this activity: the stored email and password fill
		// the fields and login starts with no tap; offline, nothing happens.
		if( intent.getStringExtra("from")!=null && intent.getStringExtra("from").equals("signup")){
			Log.e("intent.getStringExtra-from", ""+intent.getStringExtra("from"));	
			if ( Util.hasInternetConnection(this) ){
				
				login_email_editText.setText(User.getEmail(this));
				login_password_editText.setText(User.getPassword(this));
				
				LoginHandler loginHandler = new LoginHandler(this, User.getEmail(this), User.getPassword(this), uuid_string, false);
				loginHandler.execute();
			}
		}
	}

	public void applyOnClickListener() {
		top_option.setOnClickListener(this);
		login_send.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_forgot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_send:
			if ( Util.hasInternetConnection(this) ){
				String username = login_email_editText.getText().toString();
				String password = login_password_editText.getText().toString();

				LoginHandler loginHandler = new LoginHandler(this, username, password, uuid_string, false);
				loginHandler.execute();
			}
			break;
		// Signup finishes this screen, while Cancel opens MainActivity and leaves it on the back
		// stack.
		case R.id.login_register:
			intent = new Intent(this, SignupActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.login_forgot:
			if ( Util.hasInternetConnection(this) ){
				// Sends whatever the email field holds, empty or not.
				ForgotHandler forgotHandler = new ForgotHandler(this, login_email_editText.getText().toString());
				forgotHandler.execute();
			}
			break;
		case R.id.top_option:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Finishing stops Back from returning to the login screen.
	 */
	public void handleLogin() {
		Log.e("handleLogin", "11111111111111111");
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Posts a Facebook user's profile to the user endpoint as a registration and shows a progress
	 * dialog meanwhile.
	 */
	public class FbToLoginHandler extends
	AsyncTask<Object, Void, String> {

		List<NameValuePair> nameValuePairs;
		/**
		 * Built once per task from APICallAddress.
		 */
		String address = APICallAddress.serverURL+APICallAddress.userPath;
		CustomProgressDialog dialog;
		LoginActivity activity;
		
		public FbToLoginHandler( LoginActivity activity, String firstname, String lastname, String email, String password ,String confirm) {
			this.activity = activity;

			this.nameValuePairs = new ArrayList<NameValuePair>();
			this.nameValuePairs.add(new BasicNameValuePair("firstname",firstname ));
			this.nameValuePairs.add(new BasicNameValuePair("lastname",lastname ));
			this.nameValuePairs.add(new BasicNameValuePair("email",email ));
			this.nameValuePairs.add(new BasicNameValuePair("password",password ));
			this.nameValuePairs.add(new BasicNameValuePair("password_confirmation",confirm ));
			
			Log.e("<<nameValuePairs>>", ""+nameValuePairs.size());
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("<<aler-tway==1>>", "alert-way==1");
			dialog = new CustomProgressDialog(this.activity);
			// Shown on the UI thread before the request; each onPostExecute branch dismisses it.
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			String data = null;
			Log.d("address", address);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(address);
			try {
				// Sent form-encoded as UTF-8; network exceptions are swallowed and leave data
				// null, which onPostExecute reports as no response.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				data = EntityUtils.toString(response.getEntity());
				Log.d("doInBackground", "finish");
				Log.e("data", ""+data);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			try {
				Log.i("Signup result", "" + data);
				// Null or empty reply: a toast only, with no navigation.
				if (data == null || data.equals("")) {
					Log.i("11", "11");
					Toast.makeText(this.activity, "No response from the server",
							Toast.LENGTH_LONG).show();
					Log.e("1", "No response from the server");
					dismissDialog();
				} else {
					Log.i("13", "13");
					JSONObject main = new JSONObject(data);
					Log.i("14", "14");
					// A non-null "error" still leads to handleFbSignup, so login is tried with the
					// same credentials; only the success branch toasts and sets
					// SignupActivity.account_made.
					if (!main.isNull("error")) {
						String error = main.getString("error");
						Log.e("2 error", ""+error);
						dismissDialog();
						this.activity.handleFbSignup();
					}  else {
						Log.i("15", "15");

						Toast.makeText(this.activity, "You have registered successfully",
								Toast.LENGTH_LONG).show();
						Log.e("3", "You have registered successfully");
						dismissDialog();
						SignupActivity.account_made = 1;
						this.activity.handleFbSignup();
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("4", "there's error when signing up");
				dismissDialog();
			}
		}
		
		public void dismissDialog(){
			// Guards against a dialog never created or already closed.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				Log.d("dismiss", "dismiss");
				}
		}
		
	}
	
	/**
	 * With a context the factory supplies the UUID. With null, the telephony device id is turned
	 * into a name-based (MD5) UUID, stable for that id; if there is no id a random UUID is
	 * returned, different each call, and an encoding failure returns null.
	 */
	public UUID getDeviceUuid(Context c) {
		UUID deviceUuid = null;
		if (c != null) {
			if (deviceUuidFactory == null) deviceUuidFactory = new DeviceUuidFactory(c);
			deviceUuid = deviceUuidFactory.getDeviceUuid();
		} else {
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				final String deviceId = tm.getDeviceId();

				if (deviceId != null) {
					deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
				} else {
					deviceUuid = UUID.randomUUID();
				}
			} catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
				Log.d("UUID", "getDeviceUuid() : " + e.getMessage());
			}
		}
		return deviceUuid;
	}
	
	
	/**
	 * Saves the email and Facebook-id password in User, then restarts this activity with
	 * "from"="signup" so setContent runs the automatic login.
	 */
	public void handleFbSignup(){
		Log.e("eeeentered", "yeahhhhhhhhhhh");
		User.email = email;
		User.password = password;
		
		Intent intent = new Intent( this, LoginActivity.class );
		intent.putExtra("from", "signup");
		startActivity(intent);
		finish();
		
		
}



    /**
     * Only toggles the empty buttonsEnabled and logs.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                buttonsEnabled(true);
                Log.d("FacebookSampleActivity", "Facebook session opened");
            } else if (state.isClosed()) {
                buttonsEnabled(false);
                Log.d("FacebookSampleActivity", "Facebook session closed");
            }
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        
        // Resyncs button state with the active session on every resume.
        buttonsEnabled(Session.getActiveSession().isOpened());
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook login dialog's outcome reaches the session.
        uiHelper.onActivityResult(requestCode, resultCode, data);

    }

    public void startFbSignup(){
    	// Uses the current field values, so it must follow onUserInfoFetched filling them.
    	FbToLoginHandler  fbTologinHandler = new FbToLoginHandler(this, firstname, lastname, email, password ,confirm);
    	fbTologinHandler.execute();
    }
    
    
    
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Lets the helper save session state alongside the activity's.
        uiHelper.onSaveInstanceState(savedState);
    }
    
}
