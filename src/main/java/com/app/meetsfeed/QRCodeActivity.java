/*
 * Shows a user's tickets for one event as QR codes. setContent reads the event_id extra; if it is
 * missing or empty, MainActivity is opened instead, and otherwise the event is requested when
 * online. setEventContent then reads that event from the Data.events cache and, when needed,
 * fetches its organizer into Data.organizers. For each registration of the current user whose
 * status is complete, one ticket row is added, with up to five QR images. The contact button reads
 * the cached organizer, and the details button opens EventActivity for the same event id.
 */
package com.app.meetsfeed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meetsfeed.api.GetEventOrganizerHandler;
import com.app.meetsfeed.api.GetSingleEventHandler;
import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.Organizer;
import com.app.meetsfeed.object.Registration;
import com.app.meetsfeed.object.RegistrationTicket;
import com.app.meetsfeed.object.Ticket;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.ImageUtils;
import com.app.meetsfeed.util.QRCodeEncoder;
import com.app.meetsfeed.util.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QRCodeActivity extends FragmentActivity implements View.OnClickListener
{
	private ImageLoader imageLoader;
	private SideMenu mSlidingMenu;
	private TextView top_title, qrcode_eventname,qrcode_from_date, qrcode_to_date, qrcode_details;
	private Button qrcode_contact_organizer;
	private ImageView qrcode_picture;
	private ImageButton top_option;
	/**
	 * Stays empty unless setContent finds a non-empty extra; the details button passes it on to
	 * EventActivity.
	 */
	private String event_id = "";
	private Event event;

	/**
	 * Holds the last registration of the current user found by setEventContent; it stays null when
	 * there is none.
	 */
	private Registration registration = null;
	private LinearLayout qrcode_tickets_layout;
	/**
	 * One image slot per QR code in a ticket row, so each ticket shows at most five codes.
	 */
	private int barcode_id[] = new int[]{R.id.qrcode_barcode, R.id.qrcode_barcode2, R.id.qrcode_barcode3, R.id.qrcode_barcode4, R.id.qrcode_barcode5};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrcode);

		top_title = (TextView)findViewById(R.id.top_title);
		top_option = (ImageButton)findViewById(R.id.top_option);
		qrcode_eventname = (TextView)findViewById(R.id.qrcode_eventname);
		qrcode_picture = (ImageView)findViewById(R.id.qrcode_picture);
		qrcode_from_date = (TextView)findViewById(R.id.qrcode_from_date);
		qrcode_to_date = (TextView)findViewById(R.id.qrcode_to_date);

		qrcode_tickets_layout = (LinearLayout)findViewById(R.id.qrcode_tickets_layout);

		qrcode_details = (TextView)findViewById(R.id.qrcode_details);
		qrcode_contact_organizer = (Button)findViewById(R.id.qrcode_contact_organizer);

		imageLoader = ImageLoader.getInstance();

		setContent();
		applyOnClickListener();
	}

	public void setContent(){
		top_title.setText("Going Event");

		mSlidingMenu = new SideMenu(this);
		mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);

		// set event
		Intent intent = getIntent();

		// A missing or empty event_id opens MainActivity; this activity itself is not finished,
		// and onCreate still attaches its listeners.
		if(intent.getStringExtra("event_id") != null){
			if(!intent.getStringExtra("event_id").equals("")){
				event_id = intent.getStringExtra("event_id");

				if(Util.hasInternetConnection(this)){
					GetSingleEventHandler handler = new GetSingleEventHandler(this, event_id);
					handler.execute();
				}

			}else{
				Intent main_intent = new Intent(this, MainActivity.class);
				startActivity(main_intent);
				return;
			}
		} else{
			Intent main_intent = new Intent(this, MainActivity.class);
			startActivity(main_intent);
			return;
		}

	}

	public void setEventContent(){

		// Null when the event is not cached under event_id, which leads to the redirect below.
		event = Data.events.get(event_id);

		if(this.event != null){
			Log.d("eventid", "id: " + event.getId());
			qrcode_eventname.setText(event.getName());

			// Loads the logo only when there is one, from the event's base URL followed by the
			// logo path.
			if(!event.getLogo().equals("")){
				imageLoader.displayImage(event.getBaseUrl() + event.getLogo(), qrcode_picture, ImageUtils.getImageloaderOption(), ImageUtils.getImageLoadingListener());
			}

			qrcode_from_date.setText(MeetsfeedConfig.fulltime_sdf.format(event.getFromCalendar().getTime()));
			qrcode_to_date.setText(MeetsfeedConfig.fulltime_sdf.format(event.getToCalendar().getTime()));


			// check if already downloaded organizer
			if(!Data.organizers.containsKey(event.getUserId())){
				// download organizer
				if(Util.hasInternetConnection(this)){
					GetEventOrganizerHandler handler = new GetEventOrganizerHandler(this, event.getUserId());
					handler.execute();
				}
			}

			if(event.getRegistrations() != null){
				// Every registration is checked, so if the user has several, each complete one
				// adds its tickets.
				for(int i=0; i<event.getRegistrations().size(); i++){
					Log.d("registration", "reg UID: " + event.getRegistrations().get(i).getUserID() + ", event UID: " + User.getUserId(this));
					if(event.getRegistrations().get(i).getUserID().equals(User.getUserId(this))){
						registration = event.getRegistrations().get(i);

						// Only registrations with status complete produce ticket rows.
						if(registration.getStatus().equals("complete")){
							for(int j=0; j<registration.getRegistrationTickets().size(); j++){
								RegistrationTicket ticket = registration.getRegistrationTickets().get(j);

								LinearLayout ticket_layout
										= (LinearLayout)getLayoutInflater().inflate(R.layout.mytickets_singleticket, null);
								TextView rid = (TextView)ticket_layout.findViewById(R.id.qrcode_registration_id);
								rid.setText(registration.getId());

								TextView name = (TextView)ticket_layout.findViewById(R.id.qrcode_ticket_name);
								String ticket_id = ticket.getTicketId();

								Log.d("event.getTickets().size()", event.getTickets().size()+"");
								// Finds the ticket type's display name by id; if none matches, the
								// name keeps its layout default.
								for(int k=0; k<event.getTickets().size(); k++){
									Log.d("event.getTickets().get(k).getId()", event.getTickets().get(k).getId());
									Log.d("this ticket_id", ticket_id);
									if(event.getTickets().get(k).getId().equals(ticket_id)){
										name.setText(event.getTickets().get(k).getName());
										break;
									}
								}
								TextView qty = (TextView)ticket_layout.findViewById(R.id.qrcode_ticket_qty);
								qty.setText(ticket.getQty());
								Log.d("registration.getRegistrationTicket().getQty()", ticket.getQty());
								int qrCount;
								try {
									// Whitespace is trimmed first, so " 3" gives 3; a non-numeric
									// quantity gives 0 codes, but the row is still added.
									qrCount = Integer.parseInt(ticket.getQty().trim());
								} catch (NumberFormatException e) {
									qrCount = 0;
								}
								// Capped by both the quantity and the five slots: a quantity of 7
								// shows 5 codes.
								for(int k=0; k<qrCount && k<barcode_id.length; k++){
									// The payload joins the event id, registration id and ticket
									// id, plus a 1-based count that makes each code distinct.
									String qrData = "http://beta.ticketing-host.example/mfd/public/myevents/attendes/?id=" + event.getId() + "&order="
											+registration.getId() + "&tid="+ticket.getId()+"&count="+(k+1);

									// Find screen dimensions to optimize image quality
									int qrCodeDimension =Util.getScreenWidth(this) - 50;

									//generating code
									QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrData, null,
											"TEXT_TYPE",
											BarcodeFormat.QR_CODE.toString(), qrCodeDimension);

									ImageView qrcode_barcode = (ImageView) ticket_layout.findViewById(barcode_id[k]);
									// Only the slots that are used are made visible; the rest keep
									// their layout visibility.
									qrcode_barcode.setVisibility(View.VISIBLE);

									try {
										Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
										qrcode_barcode.setImageBitmap(bitmap);
									} catch (WriterException e) {
										e.printStackTrace();
									}
								}

								// Rows are added in the order the registrations and their tickets
								// are listed.
								qrcode_tickets_layout.addView(ticket_layout);
							}
						}
					}
				}
			}
		}else{
			Intent main_intent = new Intent(this, MainActivity.class);
			startActivity(main_intent);
			return;
		}

	}



	public void applyOnClickListener(){
		top_option.setOnClickListener(this);
		qrcode_details.setOnClickListener(this);
		qrcode_contact_organizer.setOnClickListener(this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();

		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.qrcode_details:

                Intent intent = new Intent(this, EventActivity.class);
                intent.putExtra("event_id", event_id);
                startActivity(intent);

				// Finished so that going back from EventActivity does not return here.
				finish();
				break;
			case R.id.qrcode_contact_organizer:
				// Reads the organizer from the cache filled after setEventContent; until then it does nothing.
				Organizer organizer = event == null ? null : Data.organizers.get(event.getUserId());
				if (organizer == null) {
					break;
				}

				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that send email.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{organizer.getEmail()});
				try {
					startActivity(Intent.createChooser(i, "Send mail by"));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.top_option:
				mSlidingMenu.toggleRightDrawer();
				break;
			default:
				break;
		}
	}

}
