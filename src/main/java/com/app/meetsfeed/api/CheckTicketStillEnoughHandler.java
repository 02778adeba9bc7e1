/*
 * Re-fetches one event from the server and tells RegisterActivity whether the chosen ticket still
 * has enough left for the requested quantity. The constructor builds the event address and, for a
 * logged-in user, the token parameter. doInBackground appends that parameter and runs a GET, and
 * onPostExecute parses the reply on the UI thread, refreshes the cached event and calls
 * handleCheckTicket. The progress dialog is shown in onPreExecute and dismissed on every outcome.
 */
package com.app.meetsfeed.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.RegisterActivity;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.Ticket;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.CustomProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class CheckTicketStillEnoughHandler extends AsyncTask<Object, Void, String>{

	String address;
	RegisterActivity activity;
	CustomProgressDialog dialog;
	String ticket_id;
	String quantity;
	List<NameValuePair> nameValuePairs;
	
	public CheckTicketStillEnoughHandler(RegisterActivity activity_, String event_id, String ticket_id_, String quantity_){
		this.address = APICallAddress.serverURL + APICallAddress.eventsPath 
				+ "/" + event_id;
		
		//set parameters
		if(User.isLoggedIn(activity_)){
			// The token goes in the query string, so the list exists only for a logged-in user;
			// otherwise the GET has no query.
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", User.getToken(activity_)));
		}
		
		activity = activity_;
		ticket_id = ticket_id_;
		quantity = quantity_;
		dialog = new  CustomProgressDialog(activity_);
	}
	
	protected void onPreExecute(){  
        super.onPreExecute();
        //show loading dialog
        dialog.show(); 
    } 

	
	@Override
	protected String doInBackground(Object... params) {
		if(User.isLoggedIn(activity)){
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			// address is changed in place; an AsyncTask executes once, so the query is appended
			// once.
			address += "?" + paramString;
		}
				
		//log the address without the token query
		Log.d("address", address.split("\\?")[0]);
		HttpClient httpClient;
		try {
			httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(address);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity respEntity = response.getEntity();
			String result = EntityUtils.toString(respEntity);
			Log.d("doInBackground", "doInBackground");
			return result;
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
			
		}
		
		// Network failures end here, and onPostExecute reads the empty string as no response.
		return "";
	}

	@Override
	protected void onPostExecute(String result){
		try{
			Log.i("getEvents result", result);
			if(result.equals("")){
				//fail
				Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			} else {
				// A reply without an error is the event itself; it replaces any cached event with
				// the same id in Data.events.
				JSONObject mainObject = new JSONObject(result);
				if(mainObject.isNull("error")){
					//no error, get event information
					Event event = new Event(mainObject);
					
					//insert to main data
					Data.events.put(event.getId(), event);
					
					dismissDialog();
					
					for(int i=0; i<event.getTickets().size(); i++){
						if(event.getTickets().get(i).getId().equals(ticket_id)){
							// Compares the ticket's remaining qty with the requested quantity: qty
							// 3 with "2" gives (true, 0), with "5" gives (false, 3). A quantity
							// that is not a number throws into the catch below.
							if(event.getTickets().get(i).getQty() >= Integer.parseInt(quantity)){
								activity.handleCheckTicket(true, 0);
								return;
							} else{
								activity.handleCheckTicket(false, event.getTickets().get(i).getQty());
								return;
							}
						}
					}
					// A ticket_id not found in the fresh event is reported as unavailable with 0
					// left.
					activity.handleCheckTicket(false, 0);
				} else{
					String error = mainObject.getString("error");
					if(error.contains("Token mismatched.")){
						//clear user data
						User.clearData(activity);
						
						// After a token mismatch the stored user data is cleared and the user is
						// sent back to MainActivity.
						Toast.makeText(activity, "Token mismatched. Please login again.", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} else{
						//other error
						Toast.makeText(activity, "Error: " + mainObject.getString("error"), Toast.LENGTH_LONG).show();
					}
					dismissDialog();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			Toast.makeText(activity, "there's error when getting events", Toast.LENGTH_LONG).show();
			dismissDialog();
		}
		
	}	
	
	/**
	 * Only a showing dialog is dismissed, so calls on paths that already closed it do nothing.
	 */
	public void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
	
	
	
}
