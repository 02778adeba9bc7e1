/*
 * Signs a user in with email and password and stores the profile the server returns. The
 * constructor packs the email, password, device id and device type into form fields. onPreExecute
 * shows a dialog, doInBackground POSTs the fields to the user auth path, and onPostExecute parses
 * the reply. On success the static User fields are filled from the JSON and part of them is
 * written to shared preferences. LoginActivity.handleLogin is called after both success and a
 * server error, so it acts on whatever User state results.
 */
package com.app.meetsfeed.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.LoginActivity;
import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.CustomProgressDialog;
import com.facebook.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginHandler extends AsyncTask<Object, Void, String> {

	String address;
	List<NameValuePair> nameValuePairs;
	LoginActivity activity;
	Activity act;
	CustomProgressDialog dialog;
	/**
	 * Kept so that a successful reply can copy the credentials into User, because the reply fields
	 * read below do not include them.
	 */
	String password;
	String email;
	/**
	 * When true, server error messages are not shown. The dialog is still closed and handleLogin
	 * still runs.
	 */
	boolean forNullToken;

	public LoginHandler(LoginActivity activity, String email,
			String password, String device_id, boolean forNullToken) {
		address = APICallAddress.serverURL + APICallAddress.userPath + "/auth";
		this.activity = activity;
		this.password = password;
		this.email = email;
		dialog = new CustomProgressDialog(activity);
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
		nameValuePairs
				.add(new BasicNameValuePair("device_type", "android"));
		this.forNullToken = forNullToken;
	}

	@Override
	protected void onPreExecute() {
		Log.e("L1", "1");
		super.onPreExecute();
		dialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		Log.e("L2", "1");
		Log.d("address", address);

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(address);
		Log.e("L3", "1");
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.d("doInBackground", "finish");
			Log.e("L4", "1");
			return result;
		} catch (ClientProtocolException e) {

		} catch (IOException e) {
				
		}
		// An empty string tells onPostExecute that no reply arrived.
		return "";
		
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("L5", "1");
		try {
			// Only the length of the reply is logged, not its content.
			Log.i("login result", String.valueOf(result.length()));
			Log.e("login result", String.valueOf(result.length()));
			LoginHandler.callFacebookLogout(act);
			Log.e("L6", "1");
			if (result.equals("")) {
				Log.e("L7", "1");
				Toast.makeText(activity, "No response from the server",
						Toast.LENGTH_LONG).show();
				dismissDialog();
				Log.e("L8", "1");
			} else {
				Log.e("L9", "1");
				JSONObject json = new JSONObject(result);
				Log.e("L9", "1");
				// A missing or JSON-null "error" means success. Every getString below throws if
				// its key is missing, which sends control to the catch without calling
				// handleLogin.
				if (json.isNull("error")) {
					Log.e("L19", "1");
					// The User fields are static, so every screen shares this profile until it is
					// cleared.
					User.token = json.getString("token");
					User.user_id = json.getString("user_id");
					User.password = this.password;
					User.email = this.email;
					User.device_id = json.getString("device_id");
					User.device_token = json.getString("device_token");
					JSONObject user_json = json.getJSONObject("user");
					User.firstname = user_json.getString("firstname");
					User.lastname = user_json.getString("lastname");
					User.organizer_name = user_json
							.getString("organizer_name");
					User.organizer_about = user_json
							.getString("organizer_about");
					User.organizer_website = user_json
							.getString("organizer_website");
					User.organizer_logo = user_json
							.getString("organizer_logo");
					User.organizer_facebook = user_json
							.getString("organizer_facebook");
					User.organizer_twitter = user_json
							.getString("organizer_twitter");
					User.slug = user_json.getString("slug");
					User.phone = user_json.getString("phone");
					User.address = user_json.getString("address");
					User.address2 = user_json.getString("address2");
					User.city = user_json.getString("city");
					User.state = user_json.getString("state");
					User.country = user_json.getString("country");
					User.zipcode = user_json.getString("zipcode");
					User.fb_login = user_json.getString("fb_login");
					User.tw_login = user_json.getString("tw_login");
					User.role = user_json.getString("role");
					User.language_id = user_json.getString("language_id");
					User.created_at = user_json.getString("created_at");
					User.updated_at = user_json.getString("updated_at");
					Log.e("L20", "1");

					// Only the session and name fields are saved to disk. The password stays in
					// memory only, and any copy saved earlier is removed.
					SharedPreferences prefs = activity.getSharedPreferences(
							MeetsfeedConfig.shared_preference_name, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("token", User.token);
					editor.putString("user_id", User.user_id);
					editor.remove("password");
					editor.putString("email", User.email);
					editor.putString("device_id", User.device_id);
					editor.putString("device_token", User.device_token);
					editor.putString("firstname", User.firstname);
					editor.putString("lastname", User.lastname);
					// commit writes synchronously, so the values are stored before handleLogin
					// runs.
					editor.commit();
					Log.e("L21", "1");
										
					dismissDialog();
					Log.e("L22", "1");
					activity.handleLogin();
					Log.e("L23", "1");
				}  else {
					Log.e("L10", "1");
					if (forNullToken == false) {
						Log.e("L11", "1");
						String error = json.getString("error");
						// This is an exact match, unlike the substring checks used in the other
						// handlers. Only this message becomes "Wrong credential".
						if (error.equals("User is not registered.")) {
							Log.e("L13", "1");
							Toast.makeText(activity, "Wrong credential",
									Toast.LENGTH_LONG).show();
							Log.e("L14", "1");
						} else {
							Log.e("L15", "1");
							Toast.makeText(activity, "Error: " + error,
									Toast.LENGTH_LONG).show();
						}
					}
					Log.e("L16", "1");
					dismissDialog();
					Log.e("L17", "1");
					// handleLogin is also called after a failure, so LoginActivity has to tell
					// success from failure by itself.
					activity.handleLogin();
					Log.e("L18", "1");
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure closes the dialog but shows no message and does not call
			// handleLogin.
			dismissDialog();
		}
	}
	

	public void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				Log.d("dismiss", "dismiss");
			}
		}
	}

	/**
	 * If an active session exists and is still open, it is closed and its token cleared. If there
	 * is none, a new session for the context is made active and closed at once, which clears any
	 * cached token information.
	 */
	public static void callFacebookLogout(Context context) {
	    Session session = Session.getActiveSession();
	    if (session != null) {

	        if (!session.isClosed()) {
	            session.closeAndClearTokenInformation();

	        }
	    } else {
	        session = new Session(context);
	        Session.setActiveSession(session);
	        session.closeAndClearTokenInformation();

	    }

	}
}
