/*
 * Tests buying tickets: choosing a ticket and quantity on TicketingActivity, registering on
 * RegisterActivity, and the QR code page that follows. Each flow logs in as the seeded user, opens
 * an EventActivity by event_id and clicks through, so the extras passed between screens are the
 * ones the app itself builds. Results are checked on screen, by decoding the QR image with ZXing,
 * and against the registrations and remaining tickets the server stored for the user.
 */
package com.app.meetsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meetsfeed.database.Data;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import billing.BillingService;

public class TicketsTest extends AppTestBase {

	/**
	 * Logs in first, since registering needs the user's session, then opens the event page
	 * directly by id.
	 */
	private TicketingActivity ticketing(String event_id) throws Exception {
		login("bob@example.com", "secret");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("event_id", event_id);
		EventActivity page = start(EventActivity.class, intent);
		click(page, R.id.event_tickets);
		return next(page, TicketingActivity.class);
	}

	/**
	 * Each plus click raises the first ticket row's quantity by one from its starting value of 1.
	 */
	private RegisterActivity register(String event_id, int plus) throws Exception {
		TicketingActivity tickets = ticketing(event_id);
		for (int i = 0; i < plus; i++) {
			click(tickets, R.id.ticket_row_plus);
		}
		click(tickets, R.id.ticketing_register);
		return next(tickets, RegisterActivity.class);
	}

	/**
	 * Copies the ImageView's bitmap into a pixel array for ZXing's luminance source; decode throws
	 * if no QR code is found.
	 */
	private static String decode(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void ticketingListsTicketsOnSaleAndPassesTheChosenOne() throws Exception {
		// Goes on sale only at 23:00 today, so it is not listed, which leaves Free entry and VIP
		// in that order.
		server.addTicket(todayId, "Sold later", 5, 9, at(0, 23, 0), at(0, 23, 59));
		String vipId = server.addTicket(todayId, "VIP", 40, 2, at(-1, 0, 0), at(0, 23, 59));
		TicketingActivity tickets = ticketing(todayId);
		LinearLayout rows = (LinearLayout) tickets.findViewById(R.id.tickets_layout);
		assertEquals(2, rows.getChildCount());
		View free = rows.getChildAt(0);
		View vip = rows.getChildAt(1);
		TextView freeQty = free.findViewById(R.id.ticket_row_qty);

		// The quantity does not go below 1, and six presses from 1 stop at 5.
		free.findViewById(R.id.ticket_row_minus).performClick();
		assertEquals("1", freeQty.getText().toString());
		for (int i = 0; i < 6; i++) {
			free.findViewById(R.id.ticket_row_plus).performClick();
		}
		assertEquals("5", freeQty.getText().toString());
		free.findViewById(R.id.ticket_row_minus).performClick();
		assertEquals("4", freeQty.getText().toString());
		// With the field emptied, plus starts again from nothing and shows 1.
		freeQty.setText("");
		free.findViewById(R.id.ticket_row_plus).performClick();
		assertEquals("1", freeQty.getText().toString());

		// Checking one row unchecks the other. The VIP row is checked last, with its quantity
		// raised to 2, so its id, price and quantity are the ones passed on.
		vip.findViewById(R.id.ticket_row_checkbox).performClick();
		assertEquals(false, ((CheckBox) free.findViewById(R.id.ticket_row_checkbox)).isChecked());
		vip.findViewById(R.id.ticket_row_plus).performClick();
		free.findViewById(R.id.ticket_row_checkbox).performClick();
		assertEquals(false, ((CheckBox) vip.findViewById(R.id.ticket_row_checkbox)).isChecked());
		vip.findViewById(R.id.ticket_row_checkbox).performClick();
		click(tickets, R.id.ticketing_register);
		Intent intent = shadowOf(tickets).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(todayId, intent.getStringExtra("event_id"));
		assertEquals(vipId, intent.getStringExtra("ticket_id"));
		assertEquals("40.0", intent.getStringExtra("price"));
		assertEquals("2", intent.getStringExtra("quantity"));
	}

	@Test
	public void freeTicketsRegisterAtOnceAndShowOneQrCodePerTicket() throws Exception {
		// One plus click makes the quantity 2 on the only ticket on sale today.
		RegisterActivity register = register(todayId, 1);
		assertEquals("Free entry", text(register, R.id.register_ticket));
		click(register, R.id.register_send);
		QRCodeActivity qr = next(register, QRCodeActivity.class);

		LinearLayout blocks = (LinearLayout) qr.findViewById(R.id.qrcode_tickets_layout);
		assertEquals(1, blocks.getChildCount());
		View block = blocks.getChildAt(0);
		assertEquals("Free entry", text(qr, R.id.qrcode_ticket_name));
		assertEquals("2", text(qr, R.id.qrcode_ticket_qty));
		// Two tickets show the second barcode but not the third.
		assertEquals(View.VISIBLE, block.findViewById(R.id.qrcode_barcode2).getVisibility());
		assertEquals(View.GONE, block.findViewById(R.id.qrcode_barcode3).getVisibility());
		String registration = text(qr, R.id.qrcode_registration_id);
		// The code's text ends with the event id, the registration number, the registration ticket
		// id from the cached event and the count.
		assertTrue(decode((ImageView) block.findViewById(R.id.qrcode_barcode2)).endsWith(
				"?id=" + todayId + "&order=" + registration + "&tid=" + Data.events.get(todayId).getRegistrations().get(0)
						.getRegistrationTickets().get(0).getId() + "&count=2"));
		// Two of the ten free seats are taken.
		assertEquals(8, server.ticketsLeft(freeTicketId));

		MyEventActivity mine = start(MyEventActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.favourite_listview);
		// The registered event appears under Today; the Upcoming header shows with no rows after
		// it.
		assertEquals(Arrays.asList("Today", "Morning Jazz", "Upcoming"), rows(list));
		list.getAdapter().getView(1, null, list).findViewById(R.id.home_event_layout).performClick();
		assertEquals(todayId, next(mine, QRCodeActivity.class).getIntent().getStringExtra("event_id"));
	}

	@Test
	public void paidTicketsAreConfirmedOnlyOncePaid() throws Exception {
		// No plus click, so one ticket at 25.
		RegisterActivity register = register(tomorrowId, 0);
		assertEquals("Total: 25.0", text(register, R.id.register_total));
		// Without a payment id from BillingService the send fails, and the server keeps the
		// registration as pending.
		click(register, R.id.register_send);
		assertEquals("Payment not made: the registration is unpaid", ShadowToast.getTextOfLatestToast());
		JSONObject unpaid = server.registrationsOf(userId).get(0);
		assertEquals("pending", unpaid.getString("status"));

		// Sets the payment id that BillingService answers next, so the second send is paid.
		BillingService.answerPaymentIdForTest("PAY-7");
		click(register, R.id.register_send);
		QRCodeActivity qr = next(register, QRCodeActivity.class);
		assertEquals("Rock Night", text(qr, R.id.qrcode_eventname));
		// The second send made a new registration at index 1; the unpaid one stays first.
		assertEquals("complete", server.registrationsOf(userId).get(1).getString("status"));
		assertEquals(1, ((LinearLayout) qr.findViewById(R.id.qrcode_tickets_layout)).getChildCount());
	}

	@Test
	public void qrPageWithoutItsEventStillOpensTheDetails() throws Exception {
		// With the server stopped the QR page cannot load its event, yet contact organizer must
		// not crash and details must still open the event page.
		server.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class).putExtra("event_id", todayId);
		QRCodeActivity qr = start(QRCodeActivity.class, intent);
		click(qr, R.id.qrcode_contact_organizer);
		click(qr, R.id.qrcode_details);
		assertEquals(todayId, next(qr, EventActivity.class).getIntent().getStringExtra("event_id"));
	}

	@Test
	public void askingForMoreThanIsLeftSaysWhatIsLeft() throws Exception {
		TicketingActivity tickets = ticketing(tomorrowId);
		// The paid ticket has 3 seats, so three presses from 1 stop at 3.
		for (int i = 0; i < 3; i++) {
			click(tickets, R.id.ticket_row_plus);
		}
		assertEquals("3", text(tickets, R.id.ticket_row_qty));
		// A typed quantity is not capped like the plus button, so the register page shows 4.
		type(tickets, R.id.ticket_row_qty, "4");
		click(tickets, R.id.ticketing_register);
		RegisterActivity register = next(tickets, RegisterActivity.class);
		assertEquals("Quantity: 4", text(register, R.id.register_quantity));
		click(register, R.id.register_send);
		assertEquals("Only 3 tickets left", ShadowToast.getTextOfLatestToast());
		// The refused request stores no registration.
		assertEquals(0, server.registrationsOf(userId).size());
	}
}
