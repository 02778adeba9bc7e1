/*
 * Registers the user for one ticket type as a chain of server steps, where each handle method
 * starts the next request. A click starts CheckTicketStillEnoughHandler. handleCheckTicket starts
 * EventRegisterHandler, and handleEventRegister pays or skips payment and then starts
 * EventRegisterConfirmHandler. handleEventRegisterConfirm opens QRCodeActivity. The ids, quantity
 * and unit price come from the launching intent and are kept in fields so every later step sends
 * the same values.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meetsfeed.api.CheckTicketStillEnoughHandler;
import com.app.meetsfeed.api.EventRegisterConfirmHandler;
import com.app.meetsfeed.api.EventRegisterHandler;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.Ticket;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.Util;

import billing.BillingService;

/**
 * Registers the user for the ticket chosen on TicketingActivity: checks that enough are left,
 * registers, has a non-zero total paid, confirms and then shows the QR tickets.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private TextView top_title, register_eventname, register_ticket, register_quantity, register_total;
	private ImageButton top_option;
	private Button register_send;
	private SideMenu mSlidingMenu;
	/**
	 * quantity is kept as a string because the requests take it that way; it is parsed only for
	 * the total shown on screen.
	 */
	private String event_id, ticket_id, quantity;
	/**
	 * Unit price of one ticket. onCreate needs the "price" extra to be a number, since
	 * Double.parseDouble throws on null or non-numeric text.
	 */
	private double price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		top_title = (TextView) findViewById(R.id.top_title);
		top_option = (ImageButton) findViewById(R.id.top_option);
		register_eventname = (TextView) findViewById(R.id.register_eventname);
		register_ticket = (TextView) findViewById(R.id.register_ticket);
		register_quantity = (TextView) findViewById(R.id.register_quantity);
		register_total = (TextView) findViewById(R.id.register_total);
		register_send = (Button) findViewById(R.id.register_send);

		top_title.setText("Register");
		mSlidingMenu = new SideMenu(this);
		mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);

		Intent intent = getIntent();
		event_id = intent.getStringExtra("event_id");
		ticket_id = intent.getStringExtra("ticket_id");
		quantity = intent.getStringExtra("quantity");
		price = Double.parseDouble(intent.getStringExtra("price"));

		Event event = Data.events.get(event_id);
		if (event != null) {
			register_eventname.setText(event.getName());
			// Every ticket is scanned and the last one whose id matches sets the name. If none
			// matches, the view keeps the layout's text.
			for (Ticket ticket : event.getTickets()) {
				if (ticket.getId().equals(ticket_id)) {
					register_ticket.setText(ticket.getName());
				}
			}
		}
		register_quantity.setText("Quantity: " + quantity);
		// The total is the unit price times the quantity, shown as a double: price 12.5 with
		// quantity "3" gives "Total: 37.5", and price 10 with quantity "2" gives "Total: 20.0".
		register_total.setText("Total: " + price * Integer.parseInt(quantity));

		top_option.setOnClickListener(this);
		register_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_option:
				mSlidingMenu.toggleRightDrawer();
				break;
			case R.id.register_send:
				if (Util.hasInternetConnection(this)) {
					// Only the availability check runs on the click; registration starts from that
					// check's result.
					new CheckTicketStillEnoughHandler(this, event_id, ticket_id, quantity).execute();
				}
				break;
			default:
				break;
		}
	}

	public void handleCheckTicket(boolean isEnough, int left) {
		if (isEnough) {
			// When enough tickets are left, this registers with the same ticket id and quantity
			// that were checked.
			new EventRegisterHandler(this, User.getUserId(this), ticket_id, quantity).execute();
		} else {
			// left is the count the check reported, for example "Only 2 tickets left".
			Toast.makeText(this, "Only " + left + " tickets left", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A zero total is confirmed at once; any other total is paid first.
	 */
	public void handleEventRegister(String total_amount, String reg_id) {
		// The server's total decides whether payment is needed, not the total shown on screen.
		// Both "0" and "0.00" parse to zero.
		if (Double.parseDouble(total_amount) == 0) {
			// A free registration is confirmed with an empty payment id and "free" as the
			// transaction type.
			new EventRegisterConfirmHandler(this, User.getUserId(this), reg_id, "", quantity, "free").execute();
			return;
		}
		String payment_id = BillingService.pay(this, total_amount);
		// When pay returns null, nothing is confirmed and the user stays on this screen with the
		// registration unpaid.
		if (payment_id == null) {
			Toast.makeText(this, "Payment not made: the registration is unpaid", Toast.LENGTH_LONG).show();
		} else {
			new EventRegisterConfirmHandler(this, User.getUserId(this), reg_id, payment_id, quantity, BillingService.TRANSACTION_TYPE).execute();
		}
	}

	public void handleEventRegisterConfirm() {
		Intent intent = new Intent(this, QRCodeActivity.class);
		intent.putExtra("event_id", event_id);
		startActivity(intent);
		// finish removes the form, so going back from the tickets does not return to a
		// registration that is already completed.
		finish();
	}
}
