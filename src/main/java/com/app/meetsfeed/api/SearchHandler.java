/*
 * Runs an event keyword search on a background thread and loads the reply into the shared Data
 * store. The constructor builds the form body and onPreExecute shows the progress bar.
 * doInBackground posts the body and returns the raw reply text. onPostExecute, on the UI thread,
 * then either reports an error or refills Data.search_events and asks the activity to redraw its
 * list. Every exit path of onPostExecute hides the bar through dismissDialog.
 */
package com.app.meetsfeed.api;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;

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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchHandler extends AsyncTask<Object, Void, String> {

    List<NameValuePair> nameValuePairs;
    /**
     * The endpoint is built once per instance from the APICallAddress parts plus the "/search"
     * suffix.
     */
    String address = APICallAddress.serverURL + APICallAddress.eventsPath+"/search";
    MainActivity activity;
    ProgressBar bar;

    public SearchHandler(MainActivity act, ProgressBar progress, String keywords) {
        activity = act;
        bar = progress;
        // The body has exactly one form field, keywords, holding the text as given;
        // UrlEncodedFormEntity escapes it when the request is built.
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("keywords", keywords));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        bar.setVisibility(ProgressBar.VISIBLE);
    }

    @Override
    protected String doInBackground(Object... arg0) {

        Log.d("address", address);

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(address);

        try {
            // The pair is encoded in UTF-8, so non-ASCII keywords are sent as percent-escaped
            // UTF-8 bytes.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            String data = EntityUtils.toString(response.getEntity());
            Log.d("doInBackground", "finish");
            return data;
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
        // A failed request reaches onPostExecute as an empty answer: "No response from the server".
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        JSONArray main;
        try {
            Log.i("search result", result);
            if (result.equals("")) {
                Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
                dismissDialog();
            } else {
                // nextValue reads only the first JSON value, which tells the two reply shapes
                // apart: an object carries an error, an array carries events.
                Object json = new JSONTokener(result).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject errorJson = new JSONObject(result);
                    // An object without an error key just hides the bar, with no message, and
                    // leaves the previous search_events untouched.
                    if (!errorJson.isNull("error")) {
                        String error = errorJson.getString("error");
                        Toast.makeText(activity, "Error: " + error, Toast.LENGTH_LONG).show();
                    }
                    dismissDialog();
                } else {
                    main = new JSONArray(result);
                    // The list is cleared before the loop, so an empty array still empties it and
                    // triggers a redraw. If an element is not a JSON object, the cast throws and
                    // the list keeps only the events read before it.
                    Data.search_events.clear();
                    for (int i = 0; i < main.length(); i++) {
                        JSONObject e = (JSONObject) main.get(i);
                        Event event = new Event(e);
                        Data.search_events.add(event);
                        // An id already in Data.events keeps its existing entry. For repeats,
                        // search_events holds the freshly parsed object while the shared map keeps
                        // the older one.
                        if (!Data.events.containsKey(event.getId())) {
                            Data.events.put(event.getId(), event);
                        }
                    }
                    dismissDialog();

                    // The redraw happens only on the array path, once search_events is complete
                    // and the bar is hidden.
                    activity.updateListView(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached for malformed JSON or a non-object array element; the user gets a generic
            // message and the bar is hidden.
            Toast.makeText(activity, "there's error when searching", Toast.LENGTH_LONG).show();
            dismissDialog();
        }
    }

    /**
     * Hides rather than removes the bar, because INVISIBLE keeps its layout space; the null check
     * makes the call do nothing when no bar was given.
     */
    public void dismissDialog() {
        if (bar != null) {
            bar.setVisibility(ProgressBar.INVISIBLE);
        }
    }
}
