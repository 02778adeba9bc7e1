/*
 * Asks the server to make a user follow an organizer, as an AsyncTask driven by an EventActivity.
 * A progress dialog is shown before the POST, the POST with the stored token runs off the UI
 * thread, and the reply is parsed on the UI thread. Error replies are split into "already
 * following", token mismatch (logout to MainActivity) and other errors. Any reply without an error
 * is taken as success and passed to the activity together with the organizer id.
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

//follow organizer 
public class FollowOrganizerHandler extends AsyncTask<Object, Void, String>{
	String address;
	EventActivity activity; //activity currently being handled
	String email,password;
	/**
	 * Kept so that the success callback can tell the EventActivity which organizer is now
	 * followed.
	 */
	String organizer_id;
	List<NameValuePair> nameValuePairs;
	CustomProgressDialog dialog;
	
	public FollowOrganizerHandler(EventActivity activity, String user_id, String organizer_id){
		// For example user 7 and organizer 3 give serverURL + userPath + "/7/organizer/3/follow".
		// The token is taken once, at construction.
		address = APICallAddress.serverURL+APICallAddress.userPath+"/"+user_id+"/organizer/"+organizer_id+"/follow";

		this.activity = activity;
		this.organizer_id = organizer_id;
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
		// Only protocol and I/O failures are caught, and they yield an empty answer. The body is
		// returned whatever the HTTP status.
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
			Log.i("follow organizer result", result);
			if(result.equals("")){
				Toast.makeText(activity, 
						"No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			}else{
				JSONObject json = new JSONObject(result);
				
				if(json.isNull("error") == false){
					String error = json.getString("error");
					// An exact match shows the server text without the "Error: " prefix and, like
					// every error branch, skips handleFollowOrganizer. Any other wording falls
					// through to the later checks.
					if(error.equals("Already following this organizer.")){
						Toast.makeText(activity, 
								error, Toast.LENGTH_LONG).show();
					}else if(error.contains("Token mismatched.")){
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
					//follow organizer success!
					if(json.isNull("success") == false){
						Toast.makeText(activity, 
								json.getString("success"), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, 
								"You are now following this organizer", Toast.LENGTH_LONG).show();
					}
					dismissDialog();
					activity.handleFollowOrganizer(organizer_id);
				}
				
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(activity, "there's error when following organizer", Toast.LENGTH_LONG).show();
			dismissDialog();
		}
	}
	
	/**
	 * The isShowing check makes repeat calls do nothing, as when the callback throws after the
	 * dialog has already closed and the catch block calls again.
	 */
	public void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
}
