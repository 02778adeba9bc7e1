/*
 * Holds a ticket type with a typed quantity and price. Its start and end date strings are turned
 * into Calendars once, when the object is built, using the fulltime_sdf pattern that EventActivity
 * also uses for display. The getters return those Calendar objects themselves, so a caller that
 * changes one changes the ticket's date.
 */
package com.app.meetsfeed.object;

import com.app.meetsfeed.config.MeetsfeedConfig;

import java.text.ParseException;
import java.util.Calendar;

/**
 * A ticket type of an event. qty is the number still left.
 */
public class Ticket {
	private String id;
	private String event_id;
	private String name;
	private int qty;
	private double price;
	private String start_date;
	private String end_date;
	private String created_at;
	private String updated_at;
	private Calendar start_calendar;
	private Calendar end_calendar;

	public Ticket(String id, String event_id, String name, int qty, double price, String start_date, String end_date, String created_at, String updated_at) {
		this.id = id;
		this.event_id = event_id;
		this.name = name;
		this.qty = qty;
		this.price = price;
		this.start_date = start_date;
		this.end_date = end_date;
		this.created_at = created_at;
		this.updated_at = updated_at;

		// A date that fails to parse leaves its calendar at the construction time.
		start_calendar = Calendar.getInstance();
		end_calendar = Calendar.getInstance();
		try {
			// Both dates share one try block, so if the start date fails to parse, the end date is
			// not parsed either and keeps the construction time.
			start_calendar.setTime(MeetsfeedConfig.fulltime_sdf.parse(start_date));
			end_calendar.setTime(MeetsfeedConfig.fulltime_sdf.parse(end_date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getQty() {
		return qty;
	}

	public double getPrice() {
		return price;
	}

	public Calendar getStartCalendar() {
		return start_calendar;
	}

	public Calendar getEndCalendar() {
		return end_calendar;
	}
}
