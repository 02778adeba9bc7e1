/*
 * Downloads the events a user has marked as favourites and passes them to FavouriteActivity. The
 * constructor builds the user's events URL, the progress dialog and a token parameter.
 * onPreExecute shows the dialog, doInBackground adds the token to the URL and runs the GET, and
 * onPostExecute uses the JSON shape of the reply to tell an error from the list. Each event is
 * cached in Data.events by id before the list reaches activity.handleUpdatedFavEvents.
 */
package com.app.meetsfeed.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.FavouriteActivity;
import com.app.meetsfeed.MainActivity;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetUpdatedFavEventsHandler extends AsyncTask<Object, Void, String>{
	String address;
	FavouriteActivity activity;
	List<NameValuePair> nameValuePairs;
	CustomProgressDialog dialog;
	
	public GetUpdatedFavEventsHandler(FavouriteActivity activity, String user_id) {
		// For user id "7" this gives serverURL + userPath + "/7/events".
		address = APICallAddress.serverURL + APICallAddress.userPath + "/" + user_id + "/events";
		this.activity = activity;
		dialog = new CustomProgressDialog(activity, "get");
		nameValuePairs = new ArrayList<NameValuePair>();
		// The token is always added here, with no login check.
		nameValuePairs.add(new BasicNameValuePair("token", User.getToken(activity)));
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}
		
	@Override
	protected String doInBackground(Object... params) {
		Log.d("address", address);
		String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
		// Changes the field itself, so the URL becomes, for example, ".../7/events?token=abc".
		address += "?" + paramString;
		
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
		// An empty result tells onPostExecute that the request failed at the network or protocol
		// level.
		return "";
	}
		
	@Override
	protected void onPostExecute(String result) {
		try {
			Log.i("getFavEvents result", result);
			if (result.equals("")) {
				Toast.makeText(activity, "No response from the server",
						Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				// The server answers with an object on error and an array of events on success
				Object json = new JSONTokener(result).nextValue();
				// An object with no "error" value only closes the dialog, and nothing is passed to
				// the activity.
				if(json instanceof JSONObject) {
					JSONObject obj = new JSONObject(result);
					if (!obj.isNull("error")) {
						String error = obj.getString("error");
						if (error.contains("Token mismatched.")) {
							User.clearData(activity);
							Toast.makeText(activity, "Token mismatched. Please login again.",
									Toast.LENGTH_LONG).show();
							activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} else {
							Toast.makeText(activity, "Error: " + error, Toast.LENGTH_LONG)
									.show();
						}
					}
					dismissDialog();
				} else {
					JSONArray result_json = new JSONArray(result);
					ArrayList<Event> favevents = new ArrayList<Event>();
					for( int i = 0; i < result_json.length(); i++){
						// Each element of the array must be a JSON object. Anything else throws,
						// and the catch below shows a toast.
						JSONObject event_json = (JSONObject) result_json.get(i);
						Event event = new Event(event_json);
						favevents.add(event);
						// If the reply has duplicate ids, the later one overwrites the cache
						// entry, but both still appear in favevents. An empty array still passes
						// an empty list to the activity.
						Data.events.put(event.getId(), event);
					}
					// The dialog closes before the activity gets the list, so its handler runs
					// with the screen unblocked.
					dismissDialog();
					activity.handleUpdatedFavEvents(favevents);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "there's error when getting events", Toast.LENGTH_LONG).show();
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
