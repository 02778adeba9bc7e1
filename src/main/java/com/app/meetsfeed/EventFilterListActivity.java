/*
 * Shows a list of events for one date filter, taken from the launching intent's "filter" extra and
 * defaulting to "today". onCreate binds the views and the scroll listener, then setContent sets
 * the title, builds the side menu and starts the first-page request when online. updateListView
 * installs or refreshes the adapter over the shared Data.events_list. Scrolling near the bottom
 * requests the next page, guarded by the static flags Data.hasMoreEvents and
 * Data.downloadingEvents. Pull-to-refresh repeats the first-page request, and
 * UpdateScrollViewPosition moves the list to a given row.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.meetsfeed.api.GetFilterEventsHandler;
import com.app.meetsfeed.api.GetMoreEventsWithFilterHandler;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.Util;

public class EventFilterListActivity extends Activity implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Default used when the intent carries no usable "filter" extra; the same value picks the
	 * title and is sent with every request.
	 */
	private String filter = "today";
	private TextView top_title, filter_pull_textview;
	private ImageButton top_option;
	private ProgressBar top_progressbar;
	private ListView listview;
	private EventFilterListAdapter adapter;
	private SideMenu mSlidingMenu;
	/**
	 * Last preLastItem value seen by UpdateScrollViewPosition; it is only compared and overwritten
	 * there.
	 */
	private int preLast = 0;
	
	private SwipeRefreshLayout filter_refresh_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_filter_list);
		top_progressbar = (ProgressBar) findViewById(R.id.top_progressbar);
		top_title = (TextView) findViewById(R.id.top_title);
		top_option = (ImageButton) findViewById(R.id.top_option);
		listview = (ListView) findViewById(R.id.filter_listView);
		
		filter_pull_textview = (TextView) findViewById(R.id.filter_pull_textview);
		
		filter_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.filter_refresh_layout);
		filter_refresh_layout.setOnRefreshListener(this);
		filter_refresh_layout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_blue_bright, R.color.holo_blue_bright,
				R.color.holo_blue_bright);
		
		Intent intent = getIntent();
		// A null or empty extra keeps "today"; any other string is taken as is, and one setContent
		// does not recognise leaves top_title with its layout text.
		if( intent.getStringExtra("filter")!=null && !intent.getStringExtra("filter").equals("") )
			filter = intent.getStringExtra("filter");

		setOnScrollListener();
		setContent();
		applyOnClickListener();
	}

	private void setOnScrollListener() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Detect the end of list
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// One past the index of the last visible row, e.g. firstVisibleItem 12 with 7 rows
				// visible gives 19.
				final int lastItem = firstVisibleItem + visibleItemCount;
				
				// Paging is only considered once the list holds at least Util.event_display_limit
				// items, so a short first page never asks for more.
				if ( totalItemCount >= Util.event_display_limit) {

					// Exact match: with 20 items it fires when lastItem is 19, i.e. one row still
					// hidden below, and not when the list is scrolled fully to its end (lastItem
					// 20).
					if ( lastItem == totalItemCount - 1) {

						if ( Data.hasMoreEvents ) {
							if (!Data.downloadingEvents && Util.hasInternetConnection(EventFilterListActivity.this)) {
								// Set before the task starts so further onScroll calls at the same
								// position do not launch a second download; this class never
								// clears it.
								Data.downloadingEvents = true;
								// The two positions are passed on unchanged, e.g. firstVisibleItem
								// 12 and lastItem 19 give 14 and 19.
								GetMoreEventsWithFilterHandler getMoreEventsHandler = new GetMoreEventsWithFilterHandler(
										EventFilterListActivity.this, top_progressbar, filter, Util
												.getFilterListLastDate(), firstVisibleItem + 2, lastItem);
								getMoreEventsHandler.execute();
							}
						}

					}
				}
			}
		});
	}
	/**
	 * The side menu is created here, so onClick depends on setContent having run; offline, no
	 * request starts and the list stays without an adapter.
	 */
	public void setContent(){

		if ( filter.equals("today") ) {
			top_title.setText("Today");
		}
		if ( filter.equals("upcoming") ) {
			top_title.setText("Upcoming");
		}
		if ( filter.equals("next-week") ) {
			top_title.setText("Next Week");
		}
		
		mSlidingMenu = new SideMenu( this );
		mSlidingMenu.setRightBehindContentView( R.layout.sidemenu );
		

		if (Util.hasInternetConnection(this)) {
			GetFilterEventsHandler getFilterEventsHandler = new GetFilterEventsHandler( this, filter);
			getFilterEventsHandler.execute();
		}
	}
	
	public void applyOnClickListener(){
		top_option.setOnClickListener(this);
	}
	
	/**
	 * The first call binds a new adapter to Data.events_list; later calls make it re-read
	 * Data.events_list, so a replaced list object is also shown. Either way the refresh spinner
	 * stops.
	 */
	public void updateListView(){
		if ( adapter == null ){
			adapter = new EventFilterListAdapter(this, Data.events_list);
			listview.setAdapter(adapter);
		}else{
			adapter.updateListData();
		}
		
		filter_pull_textview.setVisibility(View.VISIBLE);
		
		if ( filter_refresh_layout.isRefreshing() ){
			filter_refresh_layout.setRefreshing(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ){
			case R.id.top_option:
				mSlidingMenu.toggleRightDrawer();
				break;
		}
		
	}
	
	public void UpdateScrollViewPosition( final int scrollto, final int preLastItem ){
		
		Log.d("scrollto", scrollto+"");
		Log.d("preLastItem", preLastItem+"");
		
		
		// Posting defers the selection to the list's message queue so it runs after the current
		// pass rather than inside it.
		listview.post(new Runnable() {

			@Override
			public void run() {
				listview.setSelection(scrollto);
			}

		});
		
		if ( preLast != preLastItem ){
			Log.d("Last", "Last");
			preLast = preLastItem;
		}
	}

	@Override
	public void onRefresh() {
		// Offline, the spinner is stopped at once; online it keeps spinning until updateListView
		// is called.
		if ( Util.hasInternetConnection( this ) ){
			GetFilterEventsHandler getEventsHandler = new GetFilterEventsHandler( this, this.filter );
			getEventsHandler.execute();
		}else{
			if ( filter_refresh_layout.isRefreshing() ){
				filter_refresh_layout.setRefreshing(false);
			}
			
		}
	}
}
