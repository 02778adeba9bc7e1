/*
 * Loads the list of event categories with a GET and puts each one into Data.categories, keyed by
 * its id. The dialog is shown before the request, and the body is parsed after it on the UI
 * thread. The type of the top-level JSON value picks the path: an array is read as categories, and
 * an object is read as an error. No callback follows, so the only effect besides toasts is what is
 * put into Data.categories.
 */
package com.app.meetsfeed.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.EventCategory;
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

public class GetEventCategoriesHandler extends AsyncTask<Object, Void, String>{
	String address;
	Context context;
	List<NameValuePair> nameValuePairs;
	CustomProgressDialog dialog;
	
	public GetEventCategoriesHandler(Context context){
		address = APICallAddress.serverURL+APICallAddress.eventsPath+"/categories";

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
		try {
			// Protocol and I/O failures give an empty answer. The body is returned regardless of HTTP
			// status.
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
			Log.i("getEventCategories result", result);
			if(result.equals("")){
				Toast.makeText(context, 
						"No response from the server", Toast.LENGTH_LONG).show();
				dismissDialog();
			}else{
				// nextValue parses the leading value so that its type picks the branch: text
				// starting with "[" gives a JSONArray, and text starting with "{" gives a
				// JSONObject.
				Object json = new JSONTokener(result).nextValue();
			
				// Any value that is not an object lands here. new JSONArray throws for a bare
				// string or number, which leads to the catch toast.
				if(!(json instanceof JSONObject)){ //json array containing list of categories
					JSONArray jsonarr = new JSONArray(result);
					for(int i=0;i<jsonarr.length();i++){
						// The cast throws for an element that is not an object. Categories stored
						// before that element stay in Data.categories.
						JSONObject jobject = (JSONObject) jsonarr.get(i);
						String id = jobject.getString("id");
						String name = jobject.getString("name");
						String slug = jobject.getString("slug");
						String created_at = jobject.getString("created_at");
						String updated_at = jobject.getString("updated_at");
						EventCategory eventCategory = new EventCategory(id,name,slug,created_at,updated_at);
						Data.categories.put(id,eventCategory);
					}
					dismissDialog();				
				}else{ //json object containing error
					JSONObject jsonObj = new JSONObject(result);
					// An object without an error key is dropped with no toast, and the dialog
					// still closes.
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
			Toast.makeText(context, "there's error when getting categories", Toast.LENGTH_LONG).show();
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
