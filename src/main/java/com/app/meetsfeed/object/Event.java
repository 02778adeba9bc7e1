/*
 * Models one event, built either from a server JSON object or as a tab entry that carries only a
 * name and calendars. The JSON constructor copies the scalar fields, then the nested tickets and
 * the registrations with their registration tickets, and finally parses start_date and end_date
 * into calendars with the shared fulltime_sdf. The class offers no way to change an event after
 * construction except the two follow setters. compareTo orders events by start calendar, so sorted
 * lists put the earliest first.
 */
package com.app.meetsfeed.object;

import android.util.Log;

import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event implements Comparable<Event> {
    private String id = "";
    private String name = "";
    private boolean isPrivate;
    private String slug = "";
    private String location = "";
    private String latitude = "";
    private String longitude = "";
    private String from_date = "";
    private String to_date = "";
    private String logo = "";
    private String base_url = "";
    private String description = "";
    private String user_id = "";
    private String event_category_id = "";
    private String event_status_id = "";
    private String language_id = "";
    private String created_at = "";
    private String updated_at = "";
    private String deleted_at = "";
    /**
     * Every constructor sets these. The JSON constructor leaves them null only when parsing throws
     * before it reaches the date step.
     */
    private Calendar from_calendar;
    private Calendar to_calendar;
    /**
     * tickets is an empty list whenever parsing reaches the ticket step, even without a tickets
     * key; registrations stays null unless its key is present and non-null.
     */
    private ArrayList<Ticket> tickets;
    private ArrayList<Registration> registrations;
    /**
     * True only for tab entries, which keep an empty id and empty JSON-derived fields.
     */
    private boolean isTab = false;
    private boolean hasFree;
    private boolean hasRegistered = false;
    private boolean followOrganizer = false;
    private boolean followEvent = false;

    /**
     * Makes a tab entry for the current moment; both date strings are formatted from the
     * calendars, so getFromDate matches getFromCalendar.
     */
    public Event(String tab_name) {
        this.isTab = true;
        this.name = tab_name;
        from_calendar = Util.getNowCalendar();
        to_calendar = Util.getNowCalendar();
        from_date = MeetsfeedConfig.fulltime_sdf.format(from_calendar.getTime());
        to_date = MeetsfeedConfig.fulltime_sdf.format(to_calendar.getTime());
    }

    /**
     * Makes a tab entry whose calendars come from Util.getTmrCalendar; unlike the one-argument
     * constructor, from_date and to_date stay empty.
     */
    public Event(String tab_name, boolean isUpcoming) {
        this.isTab = true;
        this.name = tab_name;
        from_calendar = Util.getTmrCalendar();
        to_calendar = Util.getTmrCalendar();
    }

    /**
     * Every step sits in one try, so a missing required key or a wrong type stops parsing at that
     * point and leaves the remaining fields at their defaults instead of failing the caller.
     */
    public Event(JSONObject object) {
        try {
            id = object.getString("id");
            name = object.getString("name");
            // getString turns numbers into text, so private given as 1 or "1" yields true, while
            // 0, "0" or true yields false.
            isPrivate = object.getString("private").equals("1");
            slug = object.getString("slug");
            location = object.getString("location");
            latitude = object.getString("latitude");
            longitude = object.getString("longitude");
            from_date = object.getString("start_date");
            to_date = object.getString("end_date");

            // isNull is true both for a missing key and for JSON null, so either case keeps
            // base_url as the empty string.
            if (!object.isNull("base_url"))
                base_url = object.getString("base_url");

            if (!object.isNull("logo"))
                logo = object.getString("logo");

            // description is optional too: a JSON null would otherwise read as the text "null".
            if (!object.isNull("description")) {
                description = object.getString("description");
                Log.d("has desc", "true");
            }

            user_id = object.getString("user_id");
            event_category_id = object.getString("event_category_id");
            event_status_id = object.getString("event_status_id");
            language_id = object.getString("language_id");
            created_at = object.getString("created_at");
            updated_at = object.getString("updated_at");
            // deleted_at has no guard, so a JSON null here is stored as the text "null".
            deleted_at = object.getString("deleted_at");

            // The three flags default to false and are read only when present and non-null;
            // getBoolean also accepts the strings "true" and "false".
            if (!object.isNull("has_registered"))
                hasRegistered = object.getBoolean("has_registered");

            if (!object.isNull("follow_organizer"))
                followOrganizer = object.getBoolean("follow_organizer");

            if (!object.isNull("follow_event"))
                followEvent = object.getBoolean("follow_event");

            // has_free has no guard: if it is missing, getBoolean throws and parsing stops before
            // the tickets, registrations and calendars are set.
            hasFree = object.getBoolean("has_free");

            tickets = new ArrayList<Ticket>();

            if (!object.isNull("tickets")) {
                JSONArray ticket_array = object.getJSONArray("tickets");
                for (int i = 0; i < ticket_array.length(); i++) {
                    JSONObject ticket_object = ticket_array.getJSONObject(i);
                    String ticket_id = ticket_object.getString("id");
                    String ticket_event_id = ticket_object.getString("event_id");
                    String ticket_name = ticket_object.getString("name");
                    int ticket_qty = ticket_object.getInt("qty");
                    double ticket_price = 0;
                    // A JSON null price reads as the text "null", which keeps ticket_price at 0;
                    // any other value must convert to a double, so "12.5" becomes 12.5.
                    if (!ticket_object.getString("price").equals("null"))
                        ticket_price = ticket_object.getDouble("price");
                    String ticket_start_date = ticket_object.getString("start_date");
                    String ticket_end_date = ticket_object.getString("end_date");
                    String ticket_created_at = ticket_object.getString("created_at");
                    String ticket_updated_at = ticket_object.getString("updated_at");

                    Ticket ticket = new Ticket(ticket_id, ticket_event_id, ticket_name, ticket_qty, ticket_price, ticket_start_date, ticket_end_date, ticket_created_at, ticket_updated_at);
                    tickets.add(ticket);
                }
            }

            if (!object.isNull("registrations")) {
                registrations = new ArrayList<Registration>();
                JSONArray registration_array = object.getJSONArray("registrations");
                for (int i = 0; i < registration_array.length(); i++) {
                    JSONObject registration_object = registration_array.getJSONObject(i);
                    // These locals shadow the fields of the same names, so id, user_id, created_at
                    // and updated_at here belong to the registration and leave the event's own
                    // values unchanged.
                    String id = registration_object.getString("id");
                    String event_id = registration_object.getString("event_id");
                    String user_id = registration_object.getString("user_id");
                    String status = registration_object.getString("status");
                    String total_amount = registration_object.getString("total_amount");
                    String transaction_type = registration_object.getString("transaction_type");
                    String created_at = registration_object.getString("created_at");
                    String updated_at = registration_object.getString("updated_at");

                    ArrayList<RegistrationTicket> reg_tickets = new ArrayList<RegistrationTicket>();
                    // Unlike tickets, registration_tickets has no null guard, so each registration
                    // must carry this array or parsing stops.
                    JSONArray reg_ticket_array = registration_object.getJSONArray("registration_tickets");
                    for (int j = 0; j < reg_ticket_array.length(); j++) {
                        // get plus a cast means a non-object entry throws ClassCastException,
                        // which the outer catch also absorbs.
                        JSONObject reg_ticket_object = (JSONObject) reg_ticket_array.get(j);
                        String reg_id = reg_ticket_object.getString("id");
                        String reg_qty = reg_ticket_object.getString("qty");
                        String reg_waiting_qty = reg_ticket_object.getString("waiting_qty");
                        // All registration-ticket values, qty and price included, are kept as
                        // strings with no conversion.
                        String reg_price = reg_ticket_object.getString("price");
                        String reg_discount = reg_ticket_object.getString("discount");
                        String reg_promotion_id = reg_ticket_object.getString("promotion_id");
                        String reg_fee_type = reg_ticket_object.getString("fee_type");
                        String reg_ticket_id = reg_ticket_object.getString("ticket_id");
                        String reg_registration_id = reg_ticket_object.getString("registration_id");
                        String reg_attendence = reg_ticket_object.getString("attendence");
                        String reg_created_at = reg_ticket_object.getString("created_at");
                        String reg_updated_at = reg_ticket_object.getString("updated_at");
                        RegistrationTicket reg_ticket = new RegistrationTicket(reg_id, reg_qty, reg_waiting_qty, reg_price, reg_discount, reg_promotion_id, reg_fee_type, reg_ticket_id, reg_registration_id, reg_attendence, reg_created_at, reg_updated_at);
                        reg_tickets.add(reg_ticket);
                    }

                    Registration r = new Registration(id, event_id, user_id, status, total_amount, transaction_type, created_at, updated_at, reg_tickets);
                    registrations.add(r);
                }
            }

            // Both calendars start at the current time, so they keep that moment if parsing below
            // fails.
            from_calendar = Calendar.getInstance();
            to_calendar = Calendar.getInstance();
            try {
                // Dates must match yyyy-MM-dd HH:mm:ss, so a date-only value throws
                // ParseException. from_date is parsed first, so a bad from_date also leaves
                // to_calendar at the current time.
                from_calendar.setTime(MeetsfeedConfig.fulltime_sdf.parse(from_date));
                to_calendar.setTime(MeetsfeedConfig.fulltime_sdf.parse(to_date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPrivate(){
        return isPrivate;
    }

    public String getSlug() {
        return slug;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getFromDate() {
        return from_date;
    }

    public String getToDate() {
        return to_date;
    }

    public String getLogo() {
        return logo;
    }

    public String getBaseUrl() {
        return base_url;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return user_id;
    }

    public String getEventCategoryId() {
        return event_category_id;
    }

    public String getEventStatusId() {
        return event_status_id;
    }

    public String getLanguageId() {
        return language_id;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public String getDeletedAt() {
        return deleted_at;
    }

    /**
     * Returns the live list, so any change a caller makes is seen by everything that holds this
     * Event.
     */
    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

    public ArrayList<Registration> getRegistrations() {
        return registrations;
    }

    public Calendar getFromCalendar() {
        return from_calendar;
    }

    public Calendar getToCalendar() {
        return to_calendar;
    }

    public boolean isTab() {
        return isTab;
    }

    public boolean hasFree() {
        return hasFree;
    }

    public boolean hasRegistered() {
        return hasRegistered;
    }

    public boolean hasFollowedOrganizer() {
        return followOrganizer;
    }

    /**
     * The follow flags are the only fields a caller can change after construction.
     */
    public void setFollowedOrganizer(boolean isFollowed) {
        this.followOrganizer = isFollowed;
    }

    public boolean hasFollowedEvent() {
        return followEvent;
    }

    public void setFollowedEvent(boolean isFollowed) {
        this.followEvent = isFollowed;
    }

    /**
     * Compares start times only: the earlier from_calendar sorts first, and equal starts return 0
     * whatever the end time or name.
     */
    @Override
    public int compareTo(Event event) {
        return this.getFromCalendar().getTime().compareTo(event.getFromCalendar().getTime());
    }
}
