/*
 * Sends a follow request for one event as an Android AsyncTask and reports the outcome with
 * toasts. The constructor fixes the URL and the token form body. onPreExecute shows a progress
 * dialog, and doInBackground posts off the UI thread and returns the body text. onPostExecute
 * parses that text on the UI thread: a token mismatch clears stored login data and opens
 * MainActivity, any other error is shown, and success calls back into the EventActivity.
 */
package com.app.meetsfeed.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.EventActivity;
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

//follow event 
public class FollowEventHandler extends AsyncTask<Object, Void, String>{
	String address;
	EventActivity activity; //activity currently being handled
	String email,password;
	List<NameValuePair> nameValuePairs;
	CustomProgressDialog dialog;
	
	/**
	 * Builds the target from the two ids as path segments, for example user 7 and event 42 give
	 * serverURL + userPath + "/7/events/42/follow". The token is read once here, so a token
	 * changed after construction is not sent.
	 */
	public FollowEventHandler(EventActivity activity, String user_id, String event_id){
		address = APICallAddress.serverURL+APICallAddress.userPath+"/"+user_id+"/events/"+event_id+"/follow";

		this.activity = activity;
		dialog = new CustomProgressDialog(activity);
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token",User.getToken(activity)));
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		Log.d("address", address);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(address);
		// Only protocol and I/O failures are caught, and they turn the result into an empty answer.
		// The HTTP status is not checked, so an error body comes back the same way as a success body.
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
		try{
			Log.i("follow event result", result);
			// Covers both a failed request and an empty reply body, since doInBackground turns
			// both into the same empty string.
			if(result.equals("")){
				Toast.makeText(activity, 
						"No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			}else{
				JSONObject json = new JSONObject(result);
				
				// isNull is true when the key is missing or holds JSON null, so only a non-null
				// error value counts as a failure.
				if(json.isNull("error") == false){
					String error = json.getString("error");
					if(error.contains("Token mismatched.")){
						// Stored login data is wiped before MainActivity is started in a new task,
						// and the current activity is not finished.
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
					//follow event success!
					Toast.makeText(activity, 
							json.getString("success"), Toast.LENGTH_LONG).show();
					// The dialog closes before the callback runs. A reply with neither error nor
					// success throws in getString and ends in the catch toast instead.
					dismissDialog();
					activity.handleFollowEvent();
				}
				
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(activity, "there's error when following event", Toast.LENGTH_LONG).show();
			dismissDialog();
		}
	}
	
	public void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
}
