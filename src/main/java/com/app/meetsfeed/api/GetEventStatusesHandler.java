/*
 * Loads the list of event statuses with a GET and puts each one into Data.statuses, keyed by its
 * id. The progress dialog covers the request, and the reply is parsed on the UI thread. A
 * top-level array is read as statuses, and a top-level object is read as an error. No callback
 * follows, so Data.statuses is the only place the result goes.
 */
package com.app.meetsfeed.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.EventStatus;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetEventStatusesHandler extends AsyncTask<Object, Void, String>{
	String address;
	Context context;
	List<NameValuePair> nameValuePairs;
	CustomProgressDialog dialog;
	
	public GetEventStatusesHandler(Context context){
		address = APICallAddress.serverURL+APICallAddress.eventsPath+"/statuses";

		this.context = context;
		dialog = new CustomProgressDialog(context);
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
		// Protocol and I/O failures give an empty answer. The body is returned whatever the HTTP status.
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
			Log.i("getEventStatuses result", result);
			if(result.equals("")){
				Toast.makeText(context, 
						"No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			}else{
				// nextValue parses only as far as needed to return the leading value, whose type
				// decides the branch: "[" gives a JSONArray, "{" a JSONObject.
				Object json = new JSONTokener(result).nextValue();
			
				// Anything that is not an object comes here. new JSONArray throws for a bare
				// string or number, which reaches the catch toast.
				if(!(json instanceof JSONObject)){ //json array containing list of statuses
					JSONArray jsonarr = new JSONArray(result);
					for(int i=0;i<jsonarr.length();i++){
						// A non-object element makes the cast throw. Statuses stored before it
						// remain in Data.statuses.
						JSONObject jobject = (JSONObject) jsonarr.get(i);
						String id = jobject.getString("id");
						String name = jobject.getString("name");
						String created_at = jobject.getString("created_at");
						String updated_at = jobject.getString("updated_at");
						EventStatus eventStatus = new EventStatus(id,name,created_at,updated_at);
						Data.statuses.put(id,eventStatus);
					}
					dismissDialog();				
				}else{ //json object containing error
					JSONObject jsonObj = new JSONObject(result);
					// An object with no error key closes the dialog without any toast.
					if(jsonObj.isNull("error") == false){
						String error = jsonObj.getString("error");
						Toast.makeText(context, 
								"Error: "+error, Toast.LENGTH_LONG).show();
					}
					dismissDialog();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(context, "there's error when getting statuses", Toast.LENGTH_LONG).show();
			dismissDialog();
		}
	}
	
	public void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			Log.d("dismiss", "dismiss");
		}
	}
}
