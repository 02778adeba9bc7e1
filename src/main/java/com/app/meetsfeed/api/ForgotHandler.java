/*
 * Requests a password reset for an email address as an AsyncTask and moves the user back to login
 * on success. The constructor builds the form body from the email. The dialog is shown in
 * onPreExecute, the POST runs in doInBackground, and onPostExecute reads the reply. An error reply
 * shows a message or, on a token mismatch, clears stored data and opens MainActivity. Any other
 * reply sends the user to LoginActivity.
 */
package com.app.meetsfeed.api;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.LoginActivity;
import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.CustomProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class ForgotHandler extends AsyncTask<Object, Void, String>{
	String address;
	Activity activity;
	List<NameValuePair> nameValuePairs;
	CustomProgressDialog dialog;
	
	/**
	 * The body holds the email alone, and the path holds no user id.
	 */
	public ForgotHandler(Activity activity, String email){
		address = APICallAddress.serverURL+APICallAddress.userPath+"/forgot";
		
		dialog = new CustomProgressDialog(activity);
		this.activity = activity;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email",email));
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
		// Protocol and I/O failures give an empty answer. The HTTP status is not checked.
		try {
			// Add your data
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse responseBody = httpclient.execute(httppost);
			HttpEntity resEntity = responseBody.getEntity();
			String response = EntityUtils.toString(resEntity);
			Log.d("doInBackground","finish");
			return response;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			Log.i("forget result", result);

			if(result.equals("")){
				Toast.makeText(activity, 
						"No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			}else{
				// A reply that is not a JSON object makes this constructor throw, and the catch
				// below then closes the dialog.
				JSONObject json = new JSONObject(result);
				
				if(json.isNull("error") == false){
					String error = json.getString("error");
					// This branch is kept even though no token is sent. It clears stored data and
					// starts MainActivity in a new task, like the follow handlers.
					if(error.contains("Token mismatched.")){
						User.clearData(activity);
						Toast.makeText(activity, 
								"Token mismatched. Please login again.", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}else{
						Toast.makeText(activity, 
								"Error: "+error, Toast.LENGTH_LONG).show();
					}
					dismissDialog();
				}else{
					// Any reply without a non-null error counts as sent. The user is told to check
					// mail, LoginActivity is started and this activity is finished, so it leaves
					// the back stack.
					Toast.makeText(activity, 
							"Please check your mailbox", Toast.LENGTH_LONG).show();
					dismissDialog();
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
			}			
			

		}
		catch(Exception e){
			// Any failure, including an unparsable result, only closes the dialog. No toast
			// is shown.
			e.printStackTrace();
			dismissDialog();
		}	
	}
	
	/**
	 * Guarded by isShowing, so a second call after the dialog closed does nothing.
	 */
	public void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
}
