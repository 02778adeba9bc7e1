/*
 * Holds a registration as plain strings and gives out its id, user id, status and ticket lines.
 * total_amount and transaction_type are stored but have no getter. The RegistrationTicket list is
 * kept as passed in, not copied, so later changes by the caller show through
 * getRegistrationTickets.
 */
package com.app.meetsfeed.object;

import java.util.ArrayList;

/**
 * A user's registration for an event, with the tickets it holds. status is "complete" once paid.
 */
public class Registration {
	private String id;
	private String event_id;
	private String user_id;
	private String status;
	private String total_amount;
	private String transaction_type;
	private String created_at;
	private String updated_at;
	private ArrayList<RegistrationTicket> registration_tickets;

	public Registration(String id, String event_id, String user_id, String status, String total_amount, String transaction_type, String created_at, String updated_at, ArrayList<RegistrationTicket> registration_tickets) {
		this.id = id;
		this.event_id = event_id;
		this.user_id = user_id;
		this.status = status;
		this.total_amount = total_amount;
		this.transaction_type = transaction_type;
		this.created_at = created_at;
		this.updated_at = updated_at;
		this.registration_tickets = registration_tickets;
	}

	public String getId() {
		return id;
	}

	public String getUserID() {
		return user_id;
	}

	public String getStatus() {
		return status;
	}

	public ArrayList<RegistrationTicket> getRegistrationTickets() {
		return registration_tickets;
	}
}
