/*
 * Shows one event and lets the user act on it; the screen fills in over several steps as data
 * arrives. onCreate binds the views, and setContent starts GetSingleEventHandler for the id from
 * the intent. setEventContent then fills the views from the shared Data caches and gets the
 * organizer from the cache or through GetEventOrganizerHandler. The follow callbacks change the
 * cached Event objects and redraw the two follow labels through showFollowState. The event field
 * stays null until setEventContent finds the event, so the click paths that need it check for null
 * first.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meetsfeed.api.FollowEventHandler;
import com.app.meetsfeed.api.FollowOrganizerHandler;
import com.app.meetsfeed.api.GetEventOrganizerHandler;
import com.app.meetsfeed.api.GetSingleEventHandler;
import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.Organizer;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.ImageUtils;
import com.app.meetsfeed.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one event with its organizer, category and status, and lets the user follow the event or
 * its organizer, buy tickets or mail the organizer.
 */
public class EventActivity extends Activity implements View.OnClickListener {
	private ImageLoader imageLoader;
	private SideMenu mSlidingMenu;
	private TextView top_title, event_name, event_from_date, event_to_date, event_location, event_description,
			event_organizer, event_category, event_status;
	private ImageView event_picture;
	private ImageButton top_option;
	private Button event_follow_event, event_follow_organizer, event_tickets, event_contact_organizer;
	/**
	 * Stays empty when the launching intent has no usable id; the tickets button still forwards
	 * whatever this holds.
	 */
	private String event_id = "";
	/**
	 * The follow callbacks and showFollowState read this without a null check; that holds as long
	 * as they run only after a follow click, since that click needs a non-null event.
	 */
	private Event event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event);

		top_title = (TextView) findViewById(R.id.top_title);
		top_option = (ImageButton) findViewById(R.id.top_option);
		event_picture = (ImageView) findViewById(R.id.event_picture);
		event_name = (TextView) findViewById(R.id.event_name);
		event_from_date = (TextView) findViewById(R.id.event_from_date);
		event_to_date = (TextView) findViewById(R.id.event_to_date);
		event_location = (TextView) findViewById(R.id.event_location);
		event_organizer = (TextView) findViewById(R.id.event_organizer);
		event_category = (TextView) findViewById(R.id.event_category);
		event_status = (TextView) findViewById(R.id.event_status);
		event_description = (TextView) findViewById(R.id.event_description);
		event_follow_event = (Button) findViewById(R.id.event_follow_event);
		event_follow_organizer = (Button) findViewById(R.id.event_follow_organizer);
		event_tickets = (Button) findViewById(R.id.event_tickets);
		event_contact_organizer = (Button) findViewById(R.id.event_contact_organizer);

		// The logo is shown through this shared loader instance in setEventContent.
		imageLoader = ImageLoader.getInstance();

		// setContent must run after the views are bound, because it writes the title and may start
		// the event download.
		setContent();
		applyOnClickListener();
	}

	public void setContent() {
		top_title.setText("Event");

		// The menu is added on top of the content that setContentView has just set, so it must be
		// built after setContentView.
		mSlidingMenu = new SideMenu(this);
		mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);

		// Requires a non-empty "event_id" extra. Without one, MainActivity is opened.
		Intent intent = getIntent();
		if (intent.getStringExtra("event_id") != null && !intent.getStringExtra("event_id").equals("")) {
			event_id = intent.getStringExtra("event_id");

			// With no connection nothing is fetched: event stays null and the views keep what the
			// layout gave them.
			if (Util.hasInternetConnection(this)) {
				GetSingleEventHandler handler = new GetSingleEventHandler(this, event_id);
				handler.execute();
			}
		} else {
			// startActivity alone does not finish this screen, so it stays on the back stack under
			// MainActivity.
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	/**
	 * Reads the event from Data.events, so it runs after GetSingleEventHandler has stored it.
	 */
	public void setEventContent() {
		event = Data.events.get(event_id);

		if (event == null) {
			startActivity(new Intent(this, MainActivity.class));
			return;
		}
		event_name.setText(event.getName());
		// An empty logo name means there is no picture, and the image view is left unset. The full
		// URL is the event's base URL with the logo name appended.
		if (!event.getLogo().equals("")) {
			imageLoader.displayImage(event.getBaseUrl() + event.getLogo(), event_picture, ImageUtils.getImageloaderOption(), ImageUtils.getImageLoadingListener());
		}
		// Both dates are written with fulltime_sdf, the same pattern Ticket uses to parse its
		// dates.
		event_from_date.setText(MeetsfeedConfig.fulltime_sdf.format(event.getFromCalendar().getTime()));
		event_to_date.setText(MeetsfeedConfig.fulltime_sdf.format(event.getToCalendar().getTime()));
		event_location.setText(event.getLocation());
		event_description.setText(event.getDescription());
		// Category and status names are looked up by id in the Data caches. An id that is not
		// cached leaves the view unchanged.
		if (Data.categories.containsKey(event.getEventCategoryId())) {
			event_category.setText(Data.categories.get(event.getEventCategoryId()).getName());
		}
		if (Data.statuses.containsKey(event.getEventStatusId())) {
			event_status.setText(Data.statuses.get(event.getEventStatusId()).getName());
		}
		// The follow labels are drawn here, before the organizer request, so they show even if
		// that request never returns.
		showFollowState();

		// The organizer is downloaded only when it is not cached yet.
		if (Data.organizers.containsKey(event.getUserId())) {
			handleGetEventOrganizer();
		} else if (Util.hasInternetConnection(this)) {
			GetEventOrganizerHandler handler = new GetEventOrganizerHandler(this, event.getUserId());
			handler.execute();
		}
	}

	public void handleGetEventOrganizer() {
		// If the organizer is still missing from the cache, the view is left as it is.
		Organizer organizer = Data.organizers.get(event.getUserId());
		if (organizer != null) {
			event_organizer.setText(organizer.getOrganizerName());
		}
	}

	public void handleFollowEvent() {
		// Only the cached Event object changes; no further request is made from here.
		event.setFollowedEvent(true);
		showFollowState();
	}

	/**
	 * Every cached event of that organizer is marked as followed.
	 */
	public void handleFollowOrganizer(String organizer_id) {
		// Events are matched on getUserId, which on an event is its organizer's id. The flag is
		// therefore set on this screen's event when it belongs to that organizer, and on every
		// other cached event of the same organizer.
		for (Event e : Data.events.values()) {
			if (e.getUserId().equals(organizer_id)) {
				e.setFollowedOrganizer(true);
			}
		}
		showFollowState();
	}

	private void showFollowState() {
		event_follow_event.setText(event.hasFollowedEvent() ? "Following event" : "Follow event");
		event_follow_organizer.setText(event.hasFollowedOrganizer() ? "Following organizer" : "Follow organizer");
	}

	public void applyOnClickListener() {
		top_option.setOnClickListener(this);
		event_follow_event.setOnClickListener(this);
		event_follow_organizer.setOnClickListener(this);
		event_tickets.setOnClickListener(this);
		event_contact_organizer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_option:
				mSlidingMenu.toggleRightDrawer();
				break;
			case R.id.event_follow_event:
				// Following needs both the loaded event and a connection; otherwise the tap does
				// nothing.
				if (event != null && Util.hasInternetConnection(this)) {
					new FollowEventHandler(this, User.getUserId(this), event.getId()).execute();
				}
				break;
			case R.id.event_follow_organizer:
				if (event != null && Util.hasInternetConnection(this)) {
					// The organizer is identified by the event's user id, the same key used for
					// Data.organizers.
					new FollowOrganizerHandler(this, User.getUserId(this), event.getUserId()).execute();
				}
				break;
			case R.id.event_tickets:
				// This works even before the event has loaded, because it passes only the id
				// string.
				Intent intent = new Intent(this, TicketingActivity.class);
				intent.putExtra("event_id", event_id);
				startActivity(intent);
				break;
			case R.id.event_contact_organizer:
				// Mailing needs the organizer in Data.organizers; until it is cached, this button
				// does nothing.
				Organizer organizer = event == null ? null : Data.organizers.get(event.getUserId());
				if (organizer == null) {
					break;
				}
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type asks for mail apps, and the chooser lets the user pick
				// one.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{organizer.getEmail()});
				try {
					startActivity(Intent.createChooser(i, "Send mail by"));
				} catch (ActivityNotFoundException ex) {
					// This toast is shown when no activity can take the send intent.
					Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
