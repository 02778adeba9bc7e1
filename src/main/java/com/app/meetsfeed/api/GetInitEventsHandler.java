/*
 * Performs the first, unfiltered load of the main event feed for MainActivity and rebuilds the
 * shared state that GetMoreEventsHandler later appends to. The constructor raises
 * Data.downloadingEvents. onPostExecute clears the Data.events map, Data.main_events_list and the
 * header and date markers, inserts a "Today" header and possibly an "Upcoming" one, and keeps only
 * live events. It then sets Data.hasMoreEvents from the page size and refreshes the list. The flag
 * is lowered one second later on the normal paths, and at once after an exception.
 */
package com.app.meetsfeed.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.MainActivity;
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

public class GetInitEventsHandler extends AsyncTask<Object, Void, String> {

	MainActivity activity;
	int count;
	CustomProgressDialog dialog;
	List<NameValuePair> nameValuePairs;
	String address;

	public GetInitEventsHandler(MainActivity activity_) {
		Data.downloadingEvents = true;
		address = APICallAddress.serverURL + APICallAddress.eventsPath;
		
		activity = activity_;
		dialog = new CustomProgressDialog(activity_, "get");

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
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
			Log.i("getInitEvents result", result);

			if (result.equals("")) {
				Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				Object json = new JSONTokener(result).nextValue();
				if (!(json instanceof JSONObject)) {
					JSONArray jsonarray = new JSONArray(result);
					count = 0;
					// The map is cleared too because GetMoreEventsHandler uses it to decide which
					// events are already shown.
					Data.events.clear();
					Data.main_events_list.clear();
					Data.hasAddedUpcomingTab = false;
					Data.last_date = "";
					// add "today" tab
					Data.main_events_list.add(new Event("Today"));

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject row = (JSONObject) jsonarray.get(i);
						Event e = new Event(row);

						// The header check runs before the ended and status filter, so an upcoming
						// row that is then dropped still places the header. If no row is upcoming,
						// no header is added here; GetMoreEventsHandler appends it later.
						if (Util.isUpComingEvent(e) && !Data.hasAddedUpcomingTab) {
							Data.main_events_list.add(new Event("Upcoming"));
							Data.hasAddedUpcomingTab = true;
						}
						if ( !Util.hasEventEnded(e) && Util.isEventStatusOK(e)) {

							Data.events.put(e.getId(), e);
							Data.main_events_list.add(e);
						}
						count++;
					}
					
					// The test uses the raw row count: with a limit of 10, a reply of 10 rows sets
					// hasMoreEvents even if several of them were filtered out.
					if (jsonarray.length() == Util.event_display_limit) {
						Data.hasMoreEvents = true;
					} else {
						Data.hasMoreEvents = false;
					}
					
					dismissDialog();
					Log.d("main_events_list size",Data.main_events_list.size()+"");
					activity.updateListView(false);

				} else {
					JSONObject errorJson = new JSONObject(result);
					if (!errorJson.isNull("error") ) {
						String errormessage = errorJson.getString("error");
						Toast.makeText(activity, "Error: " + errormessage, Toast.LENGTH_LONG).show();
					}
					dismissDialog();
				}
			}
			// The Handler is created on the UI thread, so the reset runs there after 1000 ms;
			// until then the flag stays raised.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Data.downloadingEvents = false;
				}
			}, 1000);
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
