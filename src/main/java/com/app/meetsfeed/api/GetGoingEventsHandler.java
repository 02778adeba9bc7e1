/*
 * Loads the events the given user is going to and rebuilds Data.events_list with "Today" and
 * "Upcoming" header entries for a MyEventActivity. The constructor raises Data.downloadingEvents,
 * builds the per-user endpoint and stores the session token as a query parameter. doInBackground
 * sends the GET, and onPostExecute fills the list and the map and then calls handleGetGoingEvents.
 * An error reply naming a token mismatch wipes the stored user data and sends the user back to
 * MainActivity.
 */
package com.app.meetsfeed.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.MyEventActivity;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.CustomProgressDialog;
import com.app.meetsfeed.util.Util;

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

public class GetGoingEventsHandler extends AsyncTask<Object, Void, String> {

	MyEventActivity activity;
	int count;
	CustomProgressDialog dialog;
	List<NameValuePair> nameValuePairs;
	String address;

	public GetGoingEventsHandler(MyEventActivity activity_, String user_id) {
		Data.downloadingEvents = true;
		address = APICallAddress.serverURL + APICallAddress.userPath + "/" + user_id + "/events/going";
		activity = activity_;
		dialog = new CustomProgressDialog(activity_, "get");

		nameValuePairs = new ArrayList<NameValuePair>();
		// The token is read once, at construction, not when the request is sent.
		nameValuePairs.add(new BasicNameValuePair("token", User.getToken(activity)));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}

	@Override
	protected String doInBackground(Object... arg0) {
		String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
		// The query string is appended to the address field itself, so the method relies on
		// AsyncTask running an instance only once.
		address += "?" + paramString;
		Log.d("address", address);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(address);
			HttpResponse response = httpClient.execute(request);
			String result = EntityUtils.toString(response.getEntity());
			Log.d("doInBackground", "doInBackground");
			return result;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Protocol and I/O failures both end here as an empty string.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			Log.i("getGoingEvents result", result);

			if (result.equals("")) {
				Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				Object json = new JSONTokener(result).nextValue();
				if (!(json instanceof JSONObject)) {
					JSONArray jsonarray = new JSONArray(result);
					count = 0;
					Data.events_list.clear();
					// Resetting this shared flag lets the loop insert a fresh "Upcoming" header.
					Data.hasAddedUpcomingTab = false;
					// add "today" tab
					Data.events_list.add(new Event("Today"));

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject row = (JSONObject) jsonarray.get(i);
						Event e = new Event(row);

						// The header goes in just before the first upcoming row, so rows read
						// before it fall under "Today". The grouping holds only if today's events
						// arrive first: rows [today A, upcoming B, upcoming C] become Today, A,
						// Upcoming, B, C.
						if (Util.isUpComingEvent(e) && !Data.hasAddedUpcomingTab) {
							Data.events_list.add(new Event("Upcoming"));
							Data.hasAddedUpcomingTab = true;
						}
						Data.events.put(e.getId(), e);
						// No ended or status check is applied here. The map entry is always
						// replaced, while the list skips a row it already contains.
						if (!Data.events_list.contains(e)) {
							Data.events_list.add(e);
						}
						count++;
					}
					// With no upcoming rows the header is appended at the end, so a successful
					// load always yields both headers.
					if (!Data.hasAddedUpcomingTab){
						Data.events_list.add(new Event("Upcoming"));
						Data.hasAddedUpcomingTab = true;
					}
					
					dismissDialog();
					activity.handleGetGoingEvents();

				} else {
					JSONObject errorJson = new JSONObject(result);
					if (!errorJson.isNull("error")) {
						String errormessage = errorJson.getString("error");
						// The match is by substring, so any error text containing this phrase
						// forces a fresh login.
						if (errormessage.contains("Token mismatched.")) {
							User.clearData(activity);
							Toast.makeText(activity, "Token mismatched. Please login again.", Toast.LENGTH_LONG)
									.show();
							Intent intent = new Intent(activity, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						} else {
							Toast.makeText(activity, "Error: " + errormessage, Toast.LENGTH_LONG).show();
						}

					}
					dismissDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "there's error when getting events", Toast.LENGTH_LONG).show();
			dismissDialog();
			Data.downloadingEvents = false;
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
}
