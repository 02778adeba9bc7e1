/*
 * Sends a password-reset key and a new password to the server, and on success takes the user back
 * to login. The constructor builds the two form fields and the dialog. doInBackground POSTs them,
 * and onPostExecute reads the JSON reply. When the reply has no error, onPostExecute clears
 * Data.reset_key and opens LoginActivity.
 */
package com.app.meetsfeed.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.LoginActivity;
import com.app.meetsfeed.database.Data;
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

public class ResetHandler extends AsyncTask<Object, Void, String>{
	String address;
	List<NameValuePair> nameValuePairs;
	/**
	 * Must be an Activity, because the success path casts it in order to finish the current
	 * screen.
	 */
	Context context;
	CustomProgressDialog dialog; 
	
	public ResetHandler(Context context, String key, String password) {
		// Gives serverURL + userPath + "/reset".
		address = APICallAddress.serverURL + APICallAddress.userPath + "/" + "reset";
		dialog = new CustomProgressDialog(context);
		this.context = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", key));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		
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
		// An empty string marks a failed request, so onPostExecute shows a toast and keeps the
		// screen open.
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			Log.i("reset result", result);
			if (result.equals("")) {
				Toast.makeText(context, "No response from the server",
						Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				JSONObject json = new JSONObject(result);
				// A missing or JSON-null "error" means the server accepted the key and the new
				// password.
				if (json.isNull("error")) {
					Toast.makeText(context, "Your password has been changed.",
							Toast.LENGTH_LONG).show();
					// Clears the stored key once the server has accepted it.
					Data.reset_key = "";
					dismissDialog();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).finish();
				} else {
					// On a server error Data.reset_key is left unchanged and the user stays on
					// this screen.
					String error = json.getString("error");
					Toast.makeText(context, "Error: " + error,
							Toast.LENGTH_LONG).show();
					dismissDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
