/*
 * Fetches one event from the server in the background and caches it for the screen that asked for
 * it. The constructor builds the event URL and, for a logged-in user, a token parameter.
 * onPreExecute shows a progress dialog, doInBackground adds the token as a query string and runs
 * the GET, and onPostExecute parses the reply on the UI thread. A parsed event is stored in
 * Data.events under its id, and then the calling EventActivity or QRCodeActivity is told to redraw
 * from that store.
 */
package com.app.meetsfeed.api;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.EventActivity;
import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.QRCodeActivity;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.CustomProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetSingleEventHandler extends AsyncTask<Object, Void, String>{
	
	String address;
	Activity activity;
	List<NameValuePair> nameValuePairs;
	CustomProgressDialog dialog;
	/**
	 * Only the field that matches the activity's runtime type is set and the other stays null, so
	 * onPostExecute checks the type again before using either.
	 */
	EventActivity event_activity;
	QRCodeActivity qr_activity;
	
	public GetSingleEventHandler(Activity activity, String event_id ) {
		// For event id "42" this gives serverURL + eventsPath + "/42", with no query string yet.
		address = APICallAddress.serverURL + APICallAddress.eventsPath + "/" + event_id ;
		// Without a login nameValuePairs stays null and the request goes out with no token.
		if(User.isLoggedIn(activity)) {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", User.getToken(activity)));
		}
		this.activity = activity;
		if(activity instanceof EventActivity) {
			event_activity = (EventActivity)activity;
		} else if(activity instanceof QRCodeActivity) {
			qr_activity = (QRCodeActivity) activity;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog exists only once this has run, which is why dismissDialog checks for null.
		dialog = new CustomProgressDialog(activity, "get");
		dialog.show();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		Log.d("address", address);
		if(User.isLoggedIn(activity)) {
			// The pair token=abc is encoded as UTF-8 and appended, so the URL ends in
			// "?token=abc".
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");  
			address += "?" + paramString;
		}
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(address);
		try {
			HttpResponse response = httpclient.execute(httpget);
			String result = EntityUtils.toString(response.getEntity());
			Log.d("doInBackground", "doInBackground");
			return result;
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		// Protocol and I/O failures fall through to here, and onPostExecute reads the empty string
		// as no server response.
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			Log.i("getEvents result", result);
			if (result.equals("")) {
				Toast.makeText(activity, "No response from the server",
						Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				JSONObject json = new JSONObject(result);
				
				// A reply with no "error" key, or with that key set to JSON null, is parsed as the
				// event itself.
				if (json.isNull("error")) {
					Event event = new Event(json);
					// Replaces any cached event with the same id.
					Data.events.put(event.getId(), event);
					Log.d("single event ticket size", event.getTickets().size()+"");
					dismissDialog();
				} else {
					String error = json.getString("error");
					// This is a substring match, so any error text containing the phrase clears
					// user data and opens MainActivity in a new task.
					if (error.contains("Token mismatched.")) {
						User.clearData(activity);
						Toast.makeText(activity, "Token mismatched. Please login again.",
								Toast.LENGTH_LONG).show();
						activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} else {
						Toast.makeText(activity, "Error: " + error, Toast.LENGTH_LONG)
								.show();
					}
					dismissDialog();
				}
			}
			
			// This runs on every path that gets here, including an empty reply and server errors,
			// so the screen redraws from whatever Data.events already holds.
			if(activity instanceof EventActivity) {
				event_activity.setEventContent();
			} else if(activity instanceof QRCodeActivity) {
				qr_activity.setEventContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "there's error when getting events", Toast.LENGTH_LONG).show();
			dismissDialog();
		}

	}
	
	/**
	 * Acts only on a dialog that exists and is showing, so any path may call it, more than once if
	 * needed.
	 */
	public void dismissDialog(){
		if( dialog != null ){
			if( dialog.isShowing() ) {
				dialog.dismiss();
				Log.d("dismiss", "dismiss");
			}
		}
	}
}
