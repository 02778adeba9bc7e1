/*
 * Shows the ticket types of one event that are on sale now and lets the user pick one type and a
 * quantity before registering. onCreate binds the views, then setContent looks the event up in
 * Data.events by the event_id extra, fills the header and inflates one row per ticket on sale, and
 * applyOnClickListener wires the fixed buttons. Every row and its controls carry the ticket's
 * index in event.getTickets() as a tag, which onClick and onCheckedChanged read back.
 * chosen_ticket and chosen_qty hold the current pick, and the register button sends them on to
 * RegisterActivity.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.Organizer;
import com.app.meetsfeed.object.Ticket;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

public class TicketingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private ImageLoader imageLoader;

	private TextView top_title;
	private ImageButton top_option;
	private Button ticketing_register;
	private TextView ticketing_eventname;
	private ImageView ticketing_picture;
	private TextView ticketing_from_date;
	private TextView ticketing_to_date;
	private LinearLayout tickets_layout;
	private String event_id = "";
	/**
	 * Index into event.getTickets() of the picked type, not a row position; it starts at 0 to
	 * match the checkbox setContent checks for index 0.
	 */
	private int chosen_ticket = 0;
	private TextView ticketing_contact_organizer;
	private SideMenu mSlidingMenu;

	private Event event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticketing);

		top_title = (TextView) findViewById(R.id.top_title);
		top_option = (ImageButton) findViewById(R.id.top_option);
		ticketing_register = (Button) findViewById(R.id.ticketing_register);
		ticketing_eventname = (TextView) findViewById(R.id.ticketing_eventname);
		ticketing_picture = (ImageView) findViewById(R.id.ticketing_picture);
		ticketing_from_date = (TextView) findViewById(R.id.ticketing_from_date);
		ticketing_to_date = (TextView) findViewById(R.id.ticketing_to_date);
		ticketing_contact_organizer = (TextView) findViewById(R.id.ticketing_contact_organizer);
		tickets_layout = (LinearLayout) findViewById(R.id.tickets_layout);
		imageLoader = ImageLoader.getInstance();

		// setContent needs the views bound above; the ticket rows get their listeners inside it,
		// the fixed buttons afterwards.
		setContent();
		applyOnClickListener();
	}

	public void setContent() {
		top_title.setText("Ticketing");
		mSlidingMenu = new SideMenu(this);
		mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);
		Intent intent = this.getIntent();

		// A missing or empty event_id, or an id not cached in Data.events, leads to starting
		// MainActivity; this activity is not finished.
		if (intent.getStringExtra("event_id") != null
				&& !intent.getStringExtra("event_id").equals("")) {
			event_id = intent.getStringExtra("event_id");

			event = Data.events.get(event_id);
			if (event != null) {
				Log.d("event.getName()", event.getName());

				ticketing_eventname.setText(event.getName());
				if (!event.getLogo().equals("")) {
					imageLoader.displayImage(event.getBaseUrl() + event.getLogo(),
							ticketing_picture, ImageUtils.getImageloaderOption(),
							ImageUtils.getImageLoadingListener());
				}
				ticketing_from_date.setText(MeetsfeedConfig.fulltime_sdf.format(event.getFromCalendar().getTime()));
				ticketing_to_date.setText(MeetsfeedConfig.fulltime_sdf.format(event.getToCalendar().getTime()));

				// A row is made only when the ticket's start is at or before now and its end is
				// after now, since Calendar.compareTo gives 1 for a later time. Example: tickets 0
				// and 2 on sale and 1 ended give two rows, tagged 0 and 2.
				for (int i = 0; i < event.getTickets().size(); i++) {
					Ticket ticket = event.getTickets().get(i);
					if (ticket.getStartCalendar().compareTo(Calendar.getInstance()) <= 0
							&& ticket.getEndCalendar().compareTo(Calendar.getInstance()) == 1) {
						LinearLayout ticket_row = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.ticket_row, null);
						TextView type = (TextView) ticket_row
								.findViewById(R.id.ticket_row_type);
						type.setText(ticket.getName());
						Log.d("i", i + "");
						Log.d("ticket type", ticket.getName());
						TextView price = (TextView) ticket_row
								.findViewById(R.id.ticket_row_price);
						price.setText(ticket.getPrice() + "");
						Button plus = (Button) ticket_row
								.findViewById(R.id.ticket_row_plus);
						plus.setTag(i);
						plus.setOnClickListener(this);
						Button minus = (Button) ticket_row
								.findViewById(R.id.ticket_row_minus);
						minus.setTag(i);
						minus.setOnClickListener(this);
						CheckBox checkbox = (CheckBox) ticket_row
								.findViewById(R.id.ticket_row_checkbox);
						checkbox.setTag(i);
						checkbox.setOnCheckedChangeListener(this);
						// Checking it fires onCheckedChanged at once, so chosen_qty points at this
						// row before the user acts; if ticket 0 is not on sale, no box starts
						// checked.
						if (i == 0) {
							checkbox.setChecked(true);
						}
						
						ticket_row.setTag(i);
						tickets_layout.addView(ticket_row);
					}

				}
				// Leaves here so a filled screen does not go on to start MainActivity.
				return;
			}
			Intent main_intent = new Intent(TicketingActivity.this,
					MainActivity.class);
			startActivity(main_intent);
		} else {
			Intent main_intent = new Intent(TicketingActivity.this,
					MainActivity.class);
			startActivity(main_intent);
		}

	}

	public void applyOnClickListener() {
		top_option.setOnClickListener(this);
		ticketing_register.setOnClickListener(this);
		ticketing_contact_organizer.setOnClickListener(this);

	}
	
	/**
	 * tickets_layout holds only rows inflated in setContent, so each child has a checkbox; with no
	 * ticket on sale this returns false.
	 */
	public boolean hasAnyTicketSelected(){
		for(int i=0; i<tickets_layout.getChildCount(); i++){
			CheckBox checkbox = (CheckBox)tickets_layout.getChildAt(i).findViewById(R.id.ticket_row_checkbox);
			if(checkbox.isChecked()){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_option:
			mSlidingMenu.toggleRightDrawer();
			break;
		case R.id.ticketing_register:
			// Sends the picked ticket's id, its price as a string and the quantity field's text
			// unparsed.
			if(hasAnyTicketSelected()){
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("event_id", event_id);
				intent.putExtra("ticket_id", event.getTickets().get(chosen_ticket)
						.getId());
				intent.putExtra("price", event.getTickets().get(chosen_ticket).getPrice()
						+ "");
				String estr = chosen_qty.getText().toString();
				Log.e("<<estr>>", estr);
				intent.putExtra("quantity", estr);
				startActivity(intent);
			} else{
				Toast.makeText(this, "Please select a ticket", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.ticketing_contact_organizer:
			// With no organizer cached under the event's user id, the tap does nothing.
			Organizer organizer = Data.organizers.get(event.getUserId());
			if (organizer == null) {
				break;
			}
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {organizer.getEmail()});
			try {
			    startActivity(Intent.createChooser(i, "Send mail by"));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(TicketingActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ticket_row_plus:
			int plus_tag = (Integer) v.getTag();
			Log.e("<<plus_tag>>", plus_tag+"");
			EditText plus_qty = rowQty(v);
			String estr_plus = plus_qty.getText().toString();
			// Text that is not 1 to 9 digits counts as 0, which also keeps parseInt clear of
			// overflow. One is added only while below both 5 and the ticket's qty: "3" with qty 10
			// becomes "4", "5" stays, empty becomes "1".
			int old_qty1 = estr_plus.matches("\\d{1,9}") ? Integer.parseInt(estr_plus) : 0;
			Log.e("<<old_qty1>>", old_qty1+"");
			if(old_qty1 < 5 && old_qty1 < event.getTickets().get(plus_tag).getQty())
				plus_qty.setText((old_qty1 + 1) + "");
			break;
		case R.id.ticket_row_minus:
			int minus_tag = (Integer) v.getTag();
			EditText minus_qty = rowQty(v);
			String estr = minus_qty.getText().toString();
			int old_qty2 = estr.matches("\\d{1,9}") ? Integer.parseInt(estr) : 0;
			
			// Never goes below 1: "2" becomes "1", "1" stays, and empty or non-numeric text is
			// left as it is.
			if(old_qty2 > 1)
				minus_qty.setText((old_qty2 - 1) + "");
			break;
		default:
			break;
		}

	}

	/**
	 * Quantity field of the most recently checked row; null until some box is checked.
	 */
	EditText chosen_qty;

	/** The quantity field of the ticket row that holds the given button or checkbox. */
	private EditText rowQty(View v) {
		// Relies on the control and the quantity field sharing one parent view inside the row.
		return (EditText) ((View) v.getParent()).findViewById(R.id.ticket_row_qty);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		//only one ticket type can be chosen at a time
		int new_tag = (Integer) v.getTag();
		// the quantity sent is the one of the chosen ticket's row
		if (isChecked)
			chosen_qty = rowQty(v);
		// Unchecking the old box re-enters this method with the old tag while chosen_ticket still
		// holds it, so that nested call does nothing; assigning chosen_ticket first would make it
		// uncheck the new box. Example: with 0 picked, checking 2 unchecks row 0, then
		// chosen_ticket becomes 2.
		if (new_tag != chosen_ticket) {
			// rows are tagged with their ticket's index; a ticket not on sale has no row
			View old_row = tickets_layout.findViewWithTag(chosen_ticket);
			if (old_row != null)
				((CheckBox) old_row.findViewById(R.id.ticket_row_checkbox)).setChecked(false);
			chosen_ticket = new_tag;
		}			
	}

}
