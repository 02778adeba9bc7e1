/*
 * Acts as a process-wide in-memory store of events and lookup tables, shared through public static
 * fields with no locking, so all readers and writers see one set of objects. events is keyed by
 * Event.getId(). SearchHandler clears and refills search_events on each array reply and adds
 * unseen ids to events.
 */
package com.app.meetsfeed.database;

import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.EventCategory;
import com.app.meetsfeed.object.EventStatus;
import com.app.meetsfeed.object.Organizer;

import java.util.ArrayList;
import java.util.HashMap;

public class Data {
	public static HashMap<String, Event> events = new HashMap<String, Event>();
	public static ArrayList<Event> search_events = new ArrayList<Event>();

	public static ArrayList<Event> main_events_list = new ArrayList<Event>();
	public static ArrayList<Event> events_list = new ArrayList<Event>();

	public static HashMap<String, Organizer> organizers = new HashMap<String, Organizer>();
	public static HashMap<String, EventCategory> categories = new HashMap<String, EventCategory>();
	public static HashMap<String, EventStatus> statuses = new HashMap<String, EventStatus>();
	public static String last_date = "";
	public static boolean hasMoreEvents = true;
	public static boolean downloadingEvents = false;
	public static boolean isSearching = false;
	public static boolean hasAddedUpcomingTab = false;
	public static String reset_key = "";
}
