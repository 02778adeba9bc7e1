/*
 * Starts a registration for a quantity of one ticket by posting to the user's ticket registrations
 * address. It hands the total amount and the new registration id to RegisterActivity. The
 * constructor builds the address and the quantity and token form fields. doInBackground posts them
 * and returns the body, or an empty string on a network failure, and onPostExecute parses it on
 * the UI thread, closing the progress dialog from onPreExecute on every path.
 */
package com.app.meetsfeed.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.RegisterActivity;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.CustomProgressDialog;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventRegisterHandler extends AsyncTask<Object, Void, String>{

	String address;
	RegisterActivity activity;
	CustomProgressDialog dialog;
	String ticket_id;
	String quantity;
	List<NameValuePair> nameValuePairs;
	
	public EventRegisterHandler(RegisterActivity activity, String user_id,
			String ticket_id, String quantity){
		this.address = APICallAddress.serverURL + APICallAddress.userPath 
				+ "/" + user_id + "/tickets/" +ticket_id+"/registrations";
		nameValuePairs = new ArrayList<NameValuePair>();
		//add parameters
		nameValuePairs.add(new BasicNameValuePair("quantity", quantity));
		nameValuePairs.add(new BasicNameValuePair("token", User.getToken(activity)));
		
		this.activity = activity;
		this.ticket_id = ticket_id;
		this.quantity = quantity;
		dialog = new  CustomProgressDialog(activity);
	}
	
	protected void onPreExecute(){  
        super.onPreExecute();
        //show loading dialog
        dialog.show(); 
    } 

	
	@Override
	protected String doInBackground(Object... params) {					
		Log.d("address", address);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(address);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.d("doInBackground", "finish");
			
			return result;
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
			
		}
		
		// An empty string marks a failed request for onPostExecute.
		return "";
	}

	@Override
	protected void onPostExecute(String result){
		try{
			Log.i("eventregister result", result);
			if(result.equals("")){
				//fail
				Toast.makeText(activity, "No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			} else{
				JSONObject mainObject = new JSONObject(result);
				if(mainObject.isNull("error")){
					//no error, get total amount and registration id
					String total_amount = mainObject.getString("total_amount");
					JSONArray reg_tickets = mainObject.getJSONArray("registration_tickets");
					JSONObject reg_ticket = reg_tickets.getJSONObject(0);
					String reg_id = reg_ticket.getString("registration_id");
					
					// Dismissed before handleEventRegister, so the activity's callback runs with
					// the dialog already closed.
					dismissDialog();
					//handle register
					activity.handleEventRegister(total_amount, reg_id);
				} else{
					String error = mainObject.getString("error");
					// Uses contains rather than equals, so any error text holding "Token
					// mismatched." clears the user data and returns to MainActivity.
					if(error.contains("Token mismatched.")){
						//clear user data
						User.clearData(activity);
						
						Toast.makeText(activity, "Token mismatched. Please login again.", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} else{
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
	 * Guarded by isShowing, so the extra calls on error paths do nothing.
	 */
	public void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
	
	
	
}
