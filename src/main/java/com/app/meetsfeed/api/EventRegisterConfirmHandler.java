/*
 * Confirms a pending registration by posting the payment details to the server, then reports
 * success to RegisterActivity. The constructor fixes the address from the user and registration
 * ids and prepares the form fields. doInBackground posts them on a worker thread and returns the
 * raw body, or an empty string on a network failure. onPostExecute turns that body into a toast
 * plus either handleEventRegisterConfirm or a return to MainActivity, and the progress dialog
 * spans the call from onPreExecute to each exit.
 */
package com.app.meetsfeed.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.RegisterActivity;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EventRegisterConfirmHandler extends AsyncTask<Object, Void, String>{

	String address;
	String password;
	String email;
	RegisterActivity activity;
	CustomProgressDialog dialog;
	
	List<NameValuePair> nameValuePairs;

	public EventRegisterConfirmHandler(RegisterActivity activity_, String user_id,
			String reg_id, String payment_id, String quantity, String payment_type){
		this.address = APICallAddress.serverURL 
				+ APICallAddress.userPath +"/"+ user_id+"/registrations/"+reg_id;
		activity = activity_;
		dialog = new  CustomProgressDialog(activity_);
		nameValuePairs = new ArrayList<NameValuePair>();

		// These go in the POST body, token included, form-encoded as UTF-8 in doInBackground.
		nameValuePairs.add(new BasicNameValuePair("transaction_type", payment_type));
		nameValuePairs.add(new BasicNameValuePair("payment_id", payment_id));
		nameValuePairs.add(new BasicNameValuePair("token", User.getToken(activity_)));

		Log.d("payment_id", "payment_id: " + payment_id);
	}

	protected void onPreExecute(){  
		super.onPreExecute();
		//show loading dialog
		dialog.show(); 
	} 


	@Override
	protected String doInBackground(Object... params) {
		Log.d("address", address);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(address);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.d("doInBackground", "finish");

			return result;
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}

		// Protocol and I/O failures fall through to the empty string, which onPostExecute reports
		// as no response.
		return "";
	}

	@Override
	protected void onPostExecute(String result){

		try{
			Log.i("event register result", result);
			if(result.equals("")){
				//fail
				Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			} else{
				JSONObject mainobject = new JSONObject(result);

				// Any non-null error field is a failure; the exact text "User is not registered."
				// and any text containing "Token mismatched." get their own handling, others are
				// shown as they come.
				if(!mainobject.isNull("error")){
					//error
					String error_msg = mainobject.getString("error");
					if(error_msg.equals("User is not registered.")){
						Toast.makeText(activity, "Wrong credential", Toast.LENGTH_LONG).show();
					} else if(error_msg.contains("Token mismatched.")){
						//clear user data
						User.clearData(activity);

						Toast.makeText(activity, "Token mismatched. Please login again.", Toast.LENGTH_LONG).show();
						// After the stored user data is cleared, the user is sent back to
						// MainActivity.
						Intent intent = new Intent(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} else{
						Toast.makeText(activity, "Error: " + error_msg, Toast.LENGTH_LONG).show();
					}
					dismissDialog();
				} else{
					//no error
					Toast.makeText(activity, "Event registered", Toast.LENGTH_LONG).show();
					dismissDialog();
					// Reached only for JSON with no error field; a body that is not JSON throws
					// into the catch below instead.
					activity.handleEventRegisterConfirm();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			Toast.makeText(activity, "there's error when logging in", Toast.LENGTH_LONG).show();
			dismissDialog();
		}

	}	

	/**
	 * Skips a dialog that is not showing, so repeat calls do nothing.
	 */
	public void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}



}
