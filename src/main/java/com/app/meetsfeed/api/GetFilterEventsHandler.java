/*
 * Fetches one filtered page of events from the server and rebuilds the shared filtered event list
 * for an EventFilterListActivity. The constructor picks the endpoint from the filter and creates
 * the progress dialog. onPreExecute shows the dialog and doInBackground runs the GET off the UI
 * thread. onPostExecute then parses the body on the UI thread, fills Data.events_list and
 * Data.events, hides the dialog and asks the activity to redraw. Data.downloadingEvents is cleared
 * at the end of onPostExecute on the array path, the error path and the exception path.
 */
package com.app.meetsfeed.api;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.EventFilterListActivity;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.ui.CustomProgressDialog;
import com.app.meetsfeed.util.Util;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetFilterEventsHandler extends AsyncTask<Object, Void, String> {

	EventFilterListActivity activity;
	int count;
	String filter = "";
	CustomProgressDialog dialog;
	List<NameValuePair> nameValuePairs;
	String address;

	public GetFilterEventsHandler(EventFilterListActivity activity_, String filter_) {
		// Only "today", "upcoming" and "next-week" map to an endpoint; the same string is kept in
		// filter so onPostExecute can pick the matching list header.
		if (filter_.equals("today")){
			address = APICallAddress.serverURL + APICallAddress.eventsPath + "/filter/today";
		}else if (filter_.equals("upcoming")) {
			address = APICallAddress.serverURL + APICallAddress.eventsPath + "/filter/upcoming";
		}else if (filter_.equals("next-week")){
			address = APICallAddress.serverURL + APICallAddress.eventsPath + "/filter/next-week";
		}
		activity = activity_;
		filter = filter_;
		
		dialog = new CustomProgressDialog(activity_, "get");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}

	/**
	 * Protocol and I/O failures are both swallowed and become an empty string, which onPostExecute
	 * reports as no response; other exceptions are not caught here.
	 */
	@Override
	protected String doInBackground(Object... arg0) {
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
		return "";
	}

	/**
	 * Runs on the UI thread. A failed request comes as an empty answer, which shows "No response
	 * from the server".
	 */
	@Override
	protected void onPostExecute(String result) {
		try {
			Log.i("getFilterEvents result", result);

			if (result.equals("")) {
				Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				// A top-level JSON object means the server sent an error; anything else is parsed
				// as an array of event rows.
				Object json = new JSONTokener(result).nextValue();
				if (!(json instanceof JSONObject)) {
					count = 0;
					// The list is cleared before any row is read, so a reply that fails midway
					// leaves it empty or partly filled while the catch block reports the error.
					Data.events_list.clear();
					JSONArray jsonarray = new JSONArray(result);
					
					// A full page of exactly Util.event_display_limit rows means the server may
					// hold more, and a shorter page ends paging. With a limit of 10, a reply of 10
					// rows sets the flag and a reply of 7 clears it.
					if (jsonarray.length() == Util.event_display_limit) {
						Data.hasMoreEvents = true;
					} else {
						Data.hasMoreEvents = false;
					}
					
					// add the header tab for the filter
					if (filter.equals("today")){
						// The header is added before the loop, so it is always the first entry
						// above the rows.
						Data.events_list.add(new Event("Today"));
					}else if (filter.equals("upcoming")) {
						Data.events_list.add(new Event("Upcoming"));
					}else if (filter.equals("next-week")) {
						// The next-week filter reuses the "Upcoming" header label.
						Data.events_list.add(new Event("Upcoming"));
					}
					
					for (int i = 0; i < jsonarray.length(); i++) {
						// An element that is not an object makes this cast throw, which lands in
						// the catch block below.
						JSONObject row = (JSONObject) jsonarray.get(i);
						Event e = new Event(row);
						// Rows that have ended or fail the status check are left out of both the
						// map and the list, yet still raise count, which totals every row
						// received.
						if (!Util.hasEventEnded(e) && Util.isEventStatusOK(e)) {
								Data.events.put(e.getId(), e);
								Data.events_list.add(e);
						}
						count++;
					}
					if (jsonarray.length() == Util.event_display_limit) {
						Data.hasMoreEvents = true;
					} else {
						Data.hasMoreEvents = false;
					}
					dismissDialog();
					activity.updateListView();

				} else {
					JSONObject errorJson = new JSONObject(result);
					if (!errorJson.isNull("error") ) {
						String errormessage = errorJson.getString("error");
						Toast.makeText(activity, "Error: " + errormessage, Toast.LENGTH_LONG).show();
					}
					dismissDialog();
				}
			}
			// Reached on both the array path and the error-object path.
			Data.downloadingEvents = false;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "there's error when getting events", Toast.LENGTH_LONG).show();
			dismissDialog();
			Data.downloadingEvents = false;
		}
	}

	/**
	 * Dismisses only a dialog that is still showing, so calls after the first do nothing.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
}
