/*
 * Logs the current user out on the server and returns the app to its start screen. The constructor
 * prepares the logout URL, a progress dialog and the token field. doInBackground POSTs the token
 * as a form body, and onPostExecute reads the JSON reply. Local user data is cleared only after
 * the server accepts the logout or reports a token mismatch.
 */
package com.app.meetsfeed.api;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.CustomProgressDialog;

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

public class LogoutHandler extends AsyncTask<Object, Void, String>{
	String address;
	List<NameValuePair> nameValuePairs;
	Activity activity;
	CustomProgressDialog dialog;
	
	public LogoutHandler(Activity activity) {
		// Gives serverURL + userPath + "/logout".
		address = APICallAddress.serverURL + APICallAddress.userPath + "/" + "logout";
		dialog = new CustomProgressDialog(activity);
		this.activity = activity;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", User.getToken(activity)));
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("loading", "loading");
		dialog.show();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		Log.d("address", address);
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(address);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.d("doInBackground", "finish");
			return result;
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		// An empty string means no reply arrived. It is shown as a toast, and the user stays
		// logged in locally.
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			Log.i("logout result", result);
			if (result.equals("")) {
				Toast.makeText(activity, "No response from the server",
						Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				JSONObject json = new JSONObject(result);
				// A missing or JSON-null "error" counts as a successful logout.
				if (json.isNull("error")) {
					Toast.makeText(activity, "You have logged out successfully",
							Toast.LENGTH_LONG).show();
					User.clearData(activity);
					dismissDialog();
					Intent intent = new Intent(activity, MainActivity.class);
					// CLEAR_TOP removes the activities above an existing MainActivity, and finish
					// closes this screen so Back cannot return to it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				} else {
					String error = json.getString("error");
					if (error.contains("Token mismatched.")) {
						User.clearData(activity);
						Toast.makeText(activity, "Token mismatched. Please login again.",
								Toast.LENGTH_LONG).show();
						// After a token mismatch the current activity is not finished, unlike the
						// success path, and MainActivity starts in a new task.
						activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} else {
						Toast.makeText(activity, "Error: " + error, Toast.LENGTH_LONG)
								.show();
					}
					dismissDialog();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed reply closes the dialog and leaves the user data as it was.
			dismissDialog();
		}
	}
	
	public void dismissDialog(){
		if( dialog != null ){
			if( dialog.isShowing() ) {
				dialog.dismiss();
				Log.d("dismiss", "dismiss");
			}
		}
	}

}
