/*
 * Renders a list that mixes tab header entries and event rows, telling them apart by Event.isTab
 * and reusing a recycled view only when its tag holds the matching holder type. It keeps a
 * reference to the list it was given, and updateListData swaps in the current Data.events_list
 * before notifying the list. Event rows get alternating backgrounds by position, a logo loaded
 * through the Universal Image Loader singleton, date, time, name, venue and a cost label. Tapping
 * a row opens EventActivity with that event's id.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EventFilterListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Stored as given, not copied, so in-place changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Event> events;
	ImageLoader imageLoader;
	
	public EventFilterListAdapter(Activity activity, ArrayList<Event> events) {
		super();
		this.activity = activity;
		this.events = events;
	
		imageLoader = ImageLoader.getInstance();
	}
	
	
	@Override
	public int getCount() {
		return this.events.size();
	}

	@Override
	public Object getItem(int position) {
		return this.events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}
	
	
	public void updateListData(){
		// Reassigned before notifying so a replacement Data.events_list object is picked up, not
		// only changes to the old one.
		this.events = Data.events_list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Caches the header text view for tab rows.
	 */
	private static class TabHolder{
		TextView name;
	}
	
	/**
	 * Caches the event row's views so recycled rows skip the findViewById lookups.
	 */
	private static class EventHolder{
		LinearLayout layout;
		RelativeLayout left_layout;
		RelativeLayout image_layout;
		ImageView image;
		TextView date;
		TextView time;
		TextView name;
		TextView venue;
		TextView cost;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Event event = this.events.get(position);
		if ( event.isTab() ) {
			TabHolder tabholder = new TabHolder();
			// A recycled view is reused only if its tag is a TabHolder; anything else, including
			// an event row, is replaced by a freshly inflated tab layout.
			if (convertView != null && convertView.getTag() instanceof TabHolder ) {
				tabholder = (TabHolder) convertView.getTag();
			}else{
				LayoutInflater layoutInflater = LayoutInflater.from( this.activity );
				convertView = layoutInflater.inflate(R.layout.home_expand_tab_layout, parent, false);

				tabholder.name = (TextView) convertView.findViewById(R.id.home_expand_tab_textview);
			}
			
			tabholder.name.setText( event.getName() );
		}else {
			EventHolder eventholder = new EventHolder();
			// The same tag check keeps tab views from being reused as event rows; new event views
			// get their holder tagged below.
			if (convertView != null && convertView.getTag() instanceof EventHolder ) {
				eventholder = (EventHolder) convertView.getTag();
			}else{
				LayoutInflater layoutInflater = LayoutInflater.from( this.activity );
				convertView = layoutInflater.inflate(R.layout.home_expand_event_layout, parent, false);
				
				eventholder.layout = (LinearLayout) convertView.findViewById(R.id.home_event_layout);
				eventholder.left_layout = (RelativeLayout) convertView.findViewById(R.id.home_event_left_layout);
				eventholder.image_layout = (RelativeLayout) convertView.findViewById(R.id.home_event_image_layout);

				eventholder.image = (ImageView) convertView.findViewById(R.id.home_event_image);
				eventholder.date = (TextView) convertView.findViewById(R.id.home_event_date);
				eventholder.time = (TextView) convertView.findViewById(R.id.home_event_time);
				eventholder.name = (TextView) convertView.findViewById(R.id.home_event_name);
				eventholder.venue = (TextView) convertView.findViewById(R.id.home_event_venue);
				eventholder.cost = (TextView) convertView.findViewById(R.id.home_event_cost);
				convertView.setTag(eventholder);
			}
			
			// Striping follows the list index with tab entries counted, e.g. position 0 white, 1
			// grey, 2 white.
			if ( position%2 == 0 ) {
				eventholder.layout.setBackgroundResource(R.drawable.home_event_white_bg_lightgrey_bottomborder);
				eventholder.left_layout.setBackgroundResource( R.drawable.home_event_white_bg_darkgrey_rightborder );
				eventholder.image_layout.setBackgroundResource( R.drawable.home_event_white_bg_darkgrey_bottomborder );
			}else{
				eventholder.layout.setBackgroundResource(R.drawable.home_event_grey_bg_lightgrey_bottomborder);
				eventholder.left_layout.setBackgroundResource( R.drawable.home_event_grey_bg_darkgrey_rightborder );
				eventholder.image_layout.setBackgroundResource( R.drawable.home_event_grey_bg_darkgrey_bottomborder );
			}
			// Applied after the backgrounds, since setting a background drawable can replace the
			// view's padding; the 2-pixel gaps leave the right and bottom borders visible.
			eventholder.left_layout.setPadding(0, 0, 2, 0);
			eventholder.image_layout.setPadding(0, 0, 0, 2);
			
			if ( event.getLogo()!=null ){
				// The URL is the event's base URL with the logo path appended; with a null logo no
				// load is started.
				imageLoader.displayImage( event.getBaseUrl()+event.getLogo(), eventholder.image, ImageUtils.getImageloaderOption(), ImageUtils.getImageLoadingListener() );
			}
			
			// The id goes into the layout's tag so the click handler reads it back from the
			// clicked view, cast to String, as the "event_id" extra.
			eventholder.layout.setTag(event.getId());
			eventholder.layout.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String id = (String) v.getTag();
						Intent intent = new Intent( activity, EventActivity.class );
						intent.putExtra("event_id", id);
						activity.startActivity(intent);
					}
				});
			
			// Date and time both come from the event's start calendar, formatted by two shared
			// formatters.
			eventholder.date.setText( MeetsfeedConfig.ymd_sdf.format( event.getFromCalendar().getTime() ) );
			eventholder.time.setText( MeetsfeedConfig.timeonly_sdf.format( event.getFromCalendar().getTime() ) );
			eventholder.name.setText(event.getName());
			eventholder.venue.setText( event.getLocation() );
			
			// Any free option shows "Free"; otherwise a fixed "$$$" placeholder is shown, not an
			// amount.
			if ( event.hasFree() )
				eventholder.cost.setText("Free");
			else
				eventholder.cost.setText("$$$");
		}
		
		return convertView;
	}


}
