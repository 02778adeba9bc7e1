/*
 * Fetches the next page for the filtered list in EventFilterListActivity and appends events that
 * match and are not yet listed to Data.events_list. The request path comes from from_, while
 * filter decides on the client which rows belong. "today" keeps today's events, "upcoming" keeps
 * today's or upcoming ones, and "next-week" keeps next week's. Duplicates are screened through the
 * shared Data.events map that GetFilterEventsHandler fills, and the activity redraws once the
 * progress bar is hidden.
 */
package com.app.meetsfeed.api;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.meetsfeed.EventFilterListActivity;
import com.app.meetsfeed.config.MeetsfeedConfig;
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

public class GetMoreEventsWithFilterHandler extends AsyncTask<Object, Void, String> {

	EventFilterListActivity activity;
	int count;
	ProgressBar bar;
	List<NameValuePair> nameValuePairs;
	String address, filter;
	String from = "";
	int scrollto = 0;
	int preLastItem = 0;
	
	public GetMoreEventsWithFilterHandler(EventFilterListActivity activity_, ProgressBar bar_, String filter_,
			String from_, int scrollto_, int preLastItem_) {
		scrollto = scrollto_;
		preLastItem = preLastItem_;
		// filter_ does not enter the URL; it only drives the row test in onPostExecute.
		address = APICallAddress.serverURL + APICallAddress.eventsPath + "/filter/" + from_;
		filter = filter_;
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

						// && binds tighter than ||, so each filter name is paired with its own
						// date test, and a filter name other than the three matches no row.
						if ((filter.equals("today") && Util.isTodayEvent(e))
								|| filter.equals("upcoming") && (Util.isTodayEvent(e) || Util.isUpComingEvent(e))
								|| (filter.equals("next-week") && Util.isNextWeekEvent(e))) {
							// The map check keeps a row already loaded by an earlier page, or by
							// the first filtered load, from being listed twice.
							if (!Data.events.containsKey(e.getId()) && Util.isEventStatusOK(e)) {

								Data.events.put(e.getId(), e);
								Data.events_list.add(e);
								count++;
							}
						} else {
							// Rejected rows are only logged with their start and end times.
							Log.d(
									"event not upcoming",
									MeetsfeedConfig.fulltime_sdf.format(e.getFromCalendar().getTime()) + " - "
											+ MeetsfeedConfig.fulltime_sdf.format(e.getToCalendar().getTime()));
						}
					}
				
					// count holds only the rows actually added, so a page whose rows were all
					// rejected or already present ends paging. For example, 10 rows of which none
					// match the filter give count 0 and show the end message.
					if (count == 0) {
						Data.hasMoreEvents = false;
						Toast.makeText(activity, "End of the events", Toast.LENGTH_LONG).show();
					} else {
						Data.hasMoreEvents = true;
					}

					dismissDialog();
					activity.updateListView();

				} else {
					JSONObject errorJson = new JSONObject(result);
					if (!errorJson.isNull("error")) {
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

	public void dismissDialog() {
		if (bar != null) {
			bar.setVisibility(View.INVISIBLE);
		}

	}
}
