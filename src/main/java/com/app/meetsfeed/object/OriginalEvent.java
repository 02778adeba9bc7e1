/*
 * Represents an event given as fourteen strings, of which only the date string is turned into a
 * Calendar; compareTo uses that Calendar to order instances. All other values, including price,
 * quantity and coordinates, stay as the text passed in and are returned unchanged by the getters.
 */
package com.app.meetsfeed.object;

import com.app.meetsfeed.config.MeetsfeedConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OriginalEvent implements Comparable<OriginalEvent> {
	private String id;
	private String name;
	private String picture;
	private String date;
	private String start;
	private String end;
	private String ticket_type;
	private String price;
	private String quantity;
	private String venue;
	private String latitude;
	private String longitude;
	private String description;
	private String organizer;
	private Calendar calendar;

	public OriginalEvent(String id, String name, String picture, String date, String start, String end, String ticket_type, String price, String quantity, String venue, String latitude, String longitude, String description, String organizer) {
		this.id = id;
		this.name = name;
		this.picture = picture;
		this.date = date;
		this.start = start;
		this.end = end;
		this.ticket_type = ticket_type;
		this.price = price;
		this.quantity = quantity;
		this.venue = venue;
		this.latitude = latitude;
		this.longitude = longitude;
		this.description = description;
		this.organizer = organizer;

		// The calendar starts at the time of construction and keeps it if date cannot be parsed;
		// the error is only printed.
		this.calendar = Calendar.getInstance();
		// Each instance builds its own formatter from full_date_format rather than using the
		// shared fulltime_sdf. date must carry a time part, as in yyyy-MM-dd HH:mm:ss, or parsing
		// fails.
		SimpleDateFormat sdf = new SimpleDateFormat(MeetsfeedConfig.full_date_format, Locale.US);
		try {
			calendar.setTime(sdf.parse(date));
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

	public String getPicture() {
		return picture;
	}

	public String getDate() {
		return date;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getTicketType() {
		return ticket_type;
	}

	public String getPrice() {
		return price;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getVenue() {
		return venue;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDescription() {
		return description;
	}

	public String getOrganizer() {
		return organizer;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Orders by the parsed date only; start and end take no part, so two events with the same date
	 * and time compare equal.
	 */
	@Override
	public int compareTo(OriginalEvent event) {
		return this.getCalendar().getTime().compareTo(event.getCalendar().getTime());
	}
}
