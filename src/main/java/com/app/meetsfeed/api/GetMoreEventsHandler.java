/*
 * Fetches the next page of the main feed, with the caller giving the path segment after /filter/,
 * and appends new events to Data.main_events_list without clearing it. It depends on state left by
 * GetInitEventsHandler: the Data.events map to skip rows already shown, and
 * Data.hasAddedUpcomingTab to place the "Upcoming" header once. A ProgressBar takes the place of a
 * dialog: onPreExecute shows it and dismissDialog hides it. Data.downloadingEvents is cleared on
 * every outcome.
 */
package com.app.meetsfeed.api;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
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

public class GetMoreEventsHandler extends AsyncTask<Object, Void, String> {

	MainActivity activity;
	int count;
	ProgressBar bar;
	List<NameValuePair> nameValuePairs;
	String address, filter;
	String from = "";

	public GetMoreEventsHandler(MainActivity activity_, ProgressBar bar_, String from_) {
		// from_ is concatenated as given, with no encoding.
		address = APICallAddress.serverURL + APICallAddress.eventsPath + "/filter/" + from_;
		activity = activity_;
		bar = bar_;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		bar.setVisibility(View.VISIBLE);
	}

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

	@Override
	protected void onPostExecute(String result) {
		try {
			Log.i("getMoreEvents result", result);

			if (result.equals("")) {
				Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				Object json = new JSONTokener(result).nextValue();
				if (!(json instanceof JSONObject)) {
					JSONArray jsonarray = new JSONArray(result);
					count = 0;
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject row = (JSONObject) jsonarray.get(i);
						Event e = new Event(row);

						if (Util.isUpComingEvent(e) && !Data.hasAddedUpcomingTab) {
							Data.main_events_list.add(new Event("Upcoming"));
							Data.hasAddedUpcomingTab = true;
						}
						// Only rows whose id is not yet in the map and whose status passes are
						// added, and only those raise count; ended events are not filtered here.
						if ( !Data.events.containsKey(e.getId()) && Util.isEventStatusOK(e)) {

							Data.events.put(e.getId(), e);
							Data.main_events_list.add(e);
							count++;
						}
					}
					// If the header has still not been placed, it goes at the end of the list, so
					// rows from later pages land beneath it.
					if (!Data.hasAddedUpcomingTab){
						Data.main_events_list.add(new Event("Upcoming"));
						Data.hasAddedUpcomingTab = true;
					}
					
					// Paging stops when a page adds nothing new, not when it is short. A page of
					// 10 rows that are all already in the map gives count 0, clears hasMoreEvents
					// and shows the end message.
					if (count == 0) {
						Data.hasMoreEvents = false;
						Toast.makeText(activity, "End of the events", Toast.LENGTH_LONG).show();
					} else {
						Data.hasMoreEvents = true;
					}

					dismissDialog();
					activity.updateListView(false);
				} else {
					JSONObject errorJson = new JSONObject(result);
					if (!errorJson.isNull("error")) {
						String errormessage = errorJson.getString("error");
						Toast.makeText(activity, "Error: " + errormessage, Toast.LENGTH_LONG).show();
					}
					dismissDialog();
				}
			}
			Data.downloadingEvents = false;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "there's error when getting events", Toast.LENGTH_LONG).show();
			dismissDialog();
			Data.downloadingEvents = false;
		}
	}

	/**
	 * INVISIBLE hides the bar but keeps its layout space.
	 */
	public void dismissDialog() {
		if (bar != null) {
			bar.setVisibility(View.INVISIBLE);
		}

	}
}
