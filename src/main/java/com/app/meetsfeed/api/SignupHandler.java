/*
 * Registers a new account by posting five form fields to the user endpoint on a background thread
 * and reporting the outcome back to SignupActivity. A progress dialog is created and shown in
 * onPreExecute. doInBackground returns the raw reply body, and onPostExecute parses it on the UI
 * thread as one JSON object. The error and success paths both call activity.handleSignup and
 * differ only in SignupActivity.account_made, which only the success path sets.
 */
package com.app.meetsfeed.api;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.SignupActivity;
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

public class SignupHandler extends AsyncTask<Object, Void, String> {

	List<NameValuePair> nameValuePairs;
	String address = APICallAddress.serverURL + APICallAddress.userPath;
	SignupActivity activity;
	CustomProgressDialog dialog;

	public SignupHandler(SignupActivity act, String firstname, String lastname, String email, String password, String password_confirmation) {
		activity = act;
		// The five pairs go out in this order as one UTF-8 form body; no value is checked or
		// trimmed before sending.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
		nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("password_confirmation", password_confirmation));
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.e("<<aler-tway==1>>","alert-way==1");
		// The dialog exists only from this point on; dismissDialog checks for null, so calling it
		// earlier does nothing.
		dialog=new CustomProgressDialog(activity);
		   
		   dialog.show();
		
	}

	@Override
	protected String doInBackground(Object... arg0) {
		Log.d("address", address);

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(address);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			String data = EntityUtils.toString(response.getEntity());
			Log.d("doInBackground", "finish");
			Log.e("data","" + data);
			return data;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// A failed request reaches onPostExecute as an empty answer: "No response from the server".
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		JSONObject main;
		try {
			Log.i("Signup result", result);
			if (result.equals("")) {
				Log.i("11","11");
				Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
				Log.e("1","No response from the server");
				dismissDialog();
			} else {	
				Log.i("13","13");
				// A reply that is not a JSON object, such as an array or plain text, throws here
				// and ends in the catch. The catch only hides the dialog: no toast and no
				// handleSignup call.
				main = new JSONObject(result);
				Log.i("14","14");
					if (!main.isNull("error")) {
						// The server's error text is only logged, so the user sees no message on
						// this path, and account_made is left as it was.
						String error = main.getString("error");
						
						Log.e("2 error","" + error);
						dismissDialog();
						activity.handleSignup();
					
					} else {
						Log.i("15","15");
						
						Toast.makeText(activity,"You have registered successfully", Toast.LENGTH_LONG).show();
						Log.e("3","You have registered successfully");
						dismissDialog();

						// account_made is set only on success, before handleSignup, so the activity
						// can tell this path from the error path.
						SignupActivity.account_made=1;
						activity.handleSignup();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			Log.e("4","there's error when signing up");
			dismissDialog();
		}
	}
	
	/**
	 * The isShowing guard makes repeated calls harmless, since the catch may dismiss again after a
	 * path has already dismissed.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
}
