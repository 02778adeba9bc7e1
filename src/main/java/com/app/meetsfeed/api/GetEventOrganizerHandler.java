/*
 * Fetches one user record by id with a GET and stores it as an Organizer in Data.organizers. The
 * dialog is shown before the request, and the reply is parsed on the UI thread afterwards. An
 * error reply only shows a message. A full record is copied field by field into an Organizer and
 * stored. When the caller is an EventActivity, handleGetEventOrganizer is then called. Other
 * activities get only the stored entry.
 */
package com.app.meetsfeed.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.EventActivity;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Organizer;
import com.app.meetsfeed.ui.CustomProgressDialog;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetEventOrganizerHandler extends AsyncTask<Object, Void, String>{
	String address;
	Activity activity;
	/**
	 * Set when the given activity is an EventActivity and left null otherwise. The callback in
	 * onPostExecute is guarded by the same instanceof check, so it is never used while null.
	 */
	EventActivity event_activity; //when activity is EventActivity
	List<NameValuePair> nameValuePairs;
	CustomProgressDialog dialog;
	
	public GetEventOrganizerHandler(Activity activity, String user_id){
		// The path is the user id alone, for example id 9 gives serverURL + userPath + "/9".
		address = APICallAddress.serverURL+APICallAddress.userPath+"/"+user_id;
		
		this.activity = activity;
		if(activity instanceof EventActivity){
			event_activity = (EventActivity) activity;
		}
		dialog = new CustomProgressDialog(activity);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		Log.d("address", address);
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(address);
		// Protocol and I/O failures give an empty answer. The HTTP status is not checked.
		try {
			HttpResponse responseBody = httpclient.execute(httpget);
			HttpEntity resEntity = responseBody.getEntity();
			String response = EntityUtils.toString(resEntity);
			Log.d("doInBackground","doInBackground");
			return response;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		try{
			Log.i("getEventOrganizer result", result);
			if(result.equals("")){
				Toast.makeText(activity, 
						"No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			}else{
				JSONObject json = new JSONObject(result);
				
				// An error reply shows its message and does not call handleGetEventOrganizer.
				if(json.isNull("error") == false){
					String error = json.getString("error");
					Toast.makeText(activity, 
							"Error: "+error, Toast.LENGTH_LONG).show();
					dismissDialog();
				}else{
					// Every field is read with getString, which throws when a key is missing. One
					// absent field sends the whole reply to the catch toast, and nothing is
					// stored.
					String id = json.getString("id");
					String firstname = json.getString("firstname");
					String lastname = json.getString("lastname");
					String email = json.getString("email");
					String organizer_name = json.getString("organizer_name");
					String organizer_about = json.getString("organizer_about");
					String organizer_website = json.getString("organizer_website");
					String organizer_logo = json.getString("organizer_logo");
					String organizer_facebook = json.getString("organizer_facebook");
					String organizer_twitter = json.getString("organizer_twitter");
					String slug = json.getString("slug");
					String phone = json.getString("phone");
					// The JSON key "address" is read into address1, since the field address
					// already holds the request URL.
					String address1 = json.getString("address");
					String address2 = json.getString("address2");
					String city = json.getString("city");
					String state = json.getString("state");
					String country = json.getString("country");
					String zipcode = json.getString("zipcode");
					String fb_login = json.getString("fb_login");
					String tw_login = json.getString("tw_login");
					String role = json.getString("role");
					String language_id = json.getString("language_id");
					String created_at = json.getString("created_at");
					String updated_at = json.getString("updated_at");
					
					Organizer organizer = new Organizer(id, firstname, lastname, email, organizer_name, organizer_about, 
							organizer_website, organizer_logo, organizer_facebook, organizer_twitter,
							slug, phone, address1, address2, city, state, country, zipcode, 
							fb_login, tw_login, role, language_id, created_at, updated_at);

					// Stored before the dialog closes and before handleGetEventOrganizer runs.
					Data.organizers.put(id,organizer);

					dismissDialog();
					if(activity instanceof EventActivity){
						event_activity.handleGetEventOrganizer();
					}
				}				
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(activity, "there's error when getting categories", Toast.LENGTH_LONG).show();
			dismissDialog();
		}
	}
	
	/**
	 * Guarded by isShowing, so calling it after the dialog has closed does nothing.
	 */
	public void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
}
