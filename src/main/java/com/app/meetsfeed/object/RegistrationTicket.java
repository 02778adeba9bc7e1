/*
 * Holds one ticket line of a registration, with every value kept as a string from the server. Only
 * the id, quantity and ticket id can be read back. qty stays a string, so callers must parse it to
 * count, and ticket_id links the line to a Ticket of the event.
 */
package com.app.meetsfeed.object;

/**
 * One ticket line of a registration: which ticket type and how many.
 */
public class RegistrationTicket {
	private String id;
	private String qty;
	private String waiting_qty;
	private String price;
	private String discount;
	private String promotion_id;
	private String fee_type;
	private String ticket_id;
	private String registration_id;
	private String attendence;
	private String created_at;
	private String updated_at;

	public RegistrationTicket(String id, String qty, String waiting_qty, String price, String discount, String promotion_id, String fee_type, String ticket_id, String registration_id, String attendence, String created_at, String updated_at) {
		this.id = id;
		this.qty = qty;
		this.waiting_qty = waiting_qty;
		this.price = price;
		this.discount = discount;
		this.promotion_id = promotion_id;
		this.fee_type = fee_type;
		this.ticket_id = ticket_id;
		this.registration_id = registration_id;
		this.attendence = attendence;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

	public String getId() {
		return id;
	}

	public String getQty() {
		return qty;
	}

	public String getTicketId() {
		return ticket_id;
	}
}
