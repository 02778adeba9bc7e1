/*
 * Supplies the rows of an Android list from a list of Event objects, drawing each event either as
 * a plain header row or as a full event row. getView picks the layout by event.isTab(), reuses a
 * recycled row when its tag holds the matching holder type, then fills in the text and image and
 * wires a click handler. The isMyEvent flag, fixed at construction, decides which screen a click
 * opens. The shown list can be replaced with updateListDataAndRefresh or extended with add.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommonListAdapter extends BaseAdapter {
  
  Activity activity;
  ArrayList<Event> events;
  ImageLoader imageLoader;
  
  /**
   * When false a click opens EventActivity, when true it opens QRCodeActivity; both receive the
   * event's id under the extra key "event_id".
   */
  boolean isMyEvent = false;
  
  public CommonListAdapter(Activity activity, ArrayList<Event> events, boolean isMyEvent) {
    this.activity = activity;
    this.events = events;
    this.isMyEvent = isMyEvent;
    
    imageLoader = ImageLoader.getInstance();
  }
  
  @Override
  public int getCount() {
    return events.size();
  }
  
  @Override
  public Object getItem(int position) {
    return events.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    return 0;
  }
  
  /**
   * Keeps the given list by reference, so later changes the caller makes to it show up after the
   * next refresh.
   */
  public void updateListDataAndRefresh(ArrayList<Event> events) {
    this.events = events;
    notifyDataSetChanged();
  }

  /**
   * Appends the new events in order to the list already held; nothing here redraws the list, so
   * callers must call notifyDataSetChanged afterwards for them to appear.
   */
  public void add(ArrayList<Event> new_events) {
    for(int i=0; i<new_events.size(); i++) {
      events.add(new_events.get(i));
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Event event = (Event) getItem(position);
    
    if(event.isTab()) {
      TabHolder holder = new TabHolder();
      
      /* Reuse views */
      if(convertView != null && convertView.getTag() instanceof TabHolder) {
        holder = (TabHolder) convertView.getTag();
      } else {
        LayoutInflater inflater = LayoutInflater.from(activity);
        convertView = inflater.inflate(R.layout.home_expand_tab_layout, parent, false);
        holder.name = (TextView) convertView.  findViewById(R.id.home_expand_tab_textview);
      }
      
  
      holder.name.setText(event.getName());
    
    } else {
      EventHolder holder = new EventHolder();
      
      // A recycled view is reused only when its tag is an EventHolder, so a view inflated from the
      // tab layout is never bound as an event row.
      if(convertView != null && convertView.getTag() instanceof EventHolder) {
        holder = (EventHolder)(convertView.getTag());
      } else {
        LayoutInflater inflater = LayoutInflater.from(activity);
        convertView = inflater.inflate(R.layout.home_expand_event_layout, parent, false);
        holder.layout = (LinearLayout) convertView.findViewById(R.id. home_event_layout);
        holder.left_layout = (RelativeLayout) convertView.findViewById(R.id.home_event_left_layout);
        holder.image_layout = (RelativeLayout) convertView.findViewById(R.id.home_event_image_layout);
        holder.image = (ImageView) convertView.   findViewById(R.id.home_event_image);
        holder.date = (TextView) convertView.     findViewById(R.id.home_event_date);
        holder.time = (TextView) convertView.     findViewById(R.id.home_event_time);
        holder.name = (TextView) convertView.     findViewById(R.id.home_event_name);
        holder.venue = (TextView) convertView.    findViewById(R.id.home_event_venue);
        holder.cost = (TextView) convertView.     findViewById(R.id.home_event_cost);
        
        // Storing the holder in the tag lets later calls for this view skip the findViewById
        // lookups.
        convertView.setTag(holder);
        
      }

      // Alternate between two colours
      if(position % 2 == 0) {
        holder.layout.setBackgroundResource(R.drawable.home_event_white_bg_lightgrey_bottomborder);
        holder.left_layout.setBackgroundResource(R.drawable.home_event_white_bg_darkgrey_rightborder);
        holder.image_layout.setBackgroundResource(R.drawable.home_event_white_bg_darkgrey_bottomborder);
      } else {
        holder.layout.setBackgroundResource(R.drawable.home_event_grey_bg_lightgrey_bottomborder);
        holder.left_layout.setBackgroundResource(R.drawable.home_event_grey_bg_darkgrey_rightborder);
        holder.image_layout.setBackgroundResource(R.drawable.home_event_grey_bg_darkgrey_bottomborder);
      }
      // Padding is set after the backgrounds because setting a background drawable can replace a
      // view's padding with the drawable's own.
      holder.left_layout.setPadding(0, 0, 2, 0);
      holder.image_layout.setPadding(0, 0, 0, 2);
      
      
      Log.d("position", "" + position);
      Log.d("logo", "logo: '" + event.getLogo()+"'");
      
      // Set event logo
      if(!event.getLogo().equals("")) {
        imageLoader.displayImage(event.getBaseUrl() + event.getLogo(), holder.image, ImageUtils.getImageloaderOption(), ImageUtils.getImageLoadingListener());  
      } else {
        // An empty uri shows the placeholder and stops a load still running for the recycled row
        imageLoader.displayImage("", holder.image, ImageUtils.getImageloaderOption());
      }
      
      // OnClick
      holder.layout.setTag(event.getId());
      holder.layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Open individual event page
          String id = (String) v.getTag();
          
          Intent intent;
          if (!isMyEvent) {
        	intent = new Intent(activity, EventActivity.class);
          } else {
        	intent = new Intent(activity, QRCodeActivity.class);
          }
          intent.putExtra("event_id", id);
          activity.startActivity(intent);
        }
      });
      
      // Event date
      holder.date.setText(MeetsfeedConfig.ymd_sdf.format(event.getFromCalendar().getTime()));
      
      holder.time.setText(MeetsfeedConfig.timeonly_sdf.format(event.getFromCalendar().getTime()));
      
      // Event name
      holder.name.setText(event.getName());
      
      // Location
      holder.venue.setText(event.getLocation());
      
      // Cost (free or not)
      if(event.hasFree()) {
        holder.cost.setText("Free");
      } else {
        holder.cost.setText("$$$");
      }
    }
    
    return convertView;
  }
  
  /**
   * Cached child views of a row, kept in the row's tag so they are found only once per inflated
   * view.
   */
  private static class TabHolder {
    TextView name;
  }
  
  private static class EventHolder {

    LinearLayout layout;
    RelativeLayout left_layout;
    RelativeLayout image_layout;
    ImageView image;
    TextView date;
    TextView name;
    TextView venue;
    TextView time;
    TextView cost;
    
  }
  
}
