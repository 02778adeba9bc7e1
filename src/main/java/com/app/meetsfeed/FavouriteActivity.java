/*
 * Shows the signed-in user's favourite events. setContent sets the title, starts
 * GetUpdatedFavEventsHandler with the stored user id when online, and builds the side menu opened
 * by the top option button. handleUpdatedFavEvents receives the result and installs it in the
 * list.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meetsfeed.api.GetUpdatedFavEventsHandler;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.Util;

import java.util.ArrayList;

public class FavouriteActivity extends Activity implements View.OnClickListener {

	private TextView top_title;
	private ImageButton top_option;
	private SideMenu mSlidingMenu;

	private ListView favourite_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite);
		top_title = (TextView) findViewById(R.id.top_title);
		top_option = (ImageButton) findViewById(R.id.top_option);
		
		favourite_listview = (ListView) findViewById(R.id.favourite_listview);

		setContent();
		applyOnClickListener();
	}

	public void setContent() {
		top_title.setText("Favourite");
		
		// Offline, no request is made and the list stays empty with no retry.
		if ( Util.hasInternetConnection(this) ){
			GetUpdatedFavEventsHandler getUpdatedFavEventHandler = new GetUpdatedFavEventsHandler( this, User.getUserId(this) );
			getUpdatedFavEventHandler.execute();
		}

		mSlidingMenu = new SideMenu(this);
		mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);
	}
	
	public void handleUpdatedFavEvents( ArrayList<Event> events ){
		// Each call installs a new adapter instead of updating the old one, so the list always
		// shows exactly the latest events passed in.
		CommonListAdapter adapter = new CommonListAdapter(this, events, false);
		favourite_listview.setAdapter(adapter);
	}

	public void applyOnClickListener() {
		top_option.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_option:
			mSlidingMenu.toggleRightDrawer();
			break;
		}

	}
}
