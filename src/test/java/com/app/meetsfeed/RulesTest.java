/*
 * Checks the rules behind the lists. These are Util's date tests on Event objects built from JSON,
 * the shift of server times into the phone's zone, Event parsing of odd ticket and registration
 * data, and the feed's behaviour when no server answers. The events here are built locally and are
 * never sent to the server.
 */
package com.app.meetsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.app.meetsfeed.api.APICallAddress;
import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

public class RulesTest extends AppTestBase {

	private static JSONObject json(Calendar start, Calendar end) throws Exception {
		// Every string field except the dates holds its own key name as its value, so getName
		// returns "name".
		JSONObject o = new JSONObject();
		for (String key : new String[]{"id", "name", "private", "slug", "location", "latitude", "longitude", "user_id",
				"event_category_id", "event_status_id", "language_id", "created_at", "updated_at", "deleted_at"}) {
			o.put(key, key);
		}
		// Dates are written with the app's own fulltime_sdf so Event parses them back to the same
		// instants.
		o.put("start_date", MeetsfeedConfig.fulltime_sdf.format(start.getTime()));
		o.put("end_date", MeetsfeedConfig.fulltime_sdf.format(end.getTime()));
		o.put("has_free", true);
		return o;
	}

	private static Event event(Calendar start, Calendar end) throws Exception {
		return new Event(json(start, end));
	}

	@Test
	public void dateRulesSortEventsIntoTodayUpcomingNextWeekAndEnded() throws Exception {
		Event today = event(at(0, 0, 1), at(0, 23, 59));
		Event yesterday = event(at(-1, 10, 0), at(-1, 12, 0));
		// Starts today but runs for two days and is not a today event, while spanning, which began
		// yesterday and ends in two days, is.
		Event fromTodayOn = event(at(0, 0, 1), at(2, 10, 0));
		Event spanning = event(at(-1, 10, 0), at(2, 10, 0));
		Event tomorrow = event(at(1, 20, 0), at(1, 23, 0));
		Calendar monday = Util.getNextWeekCalendar();
		Calendar mondayNoon = (Calendar) monday.clone();
		mondayNoon.add(Calendar.HOUR_OF_DAY, 12);
		Event nextWeek = event(monday, mondayNoon);
		// Starts at Util.get2WeeksLaterCalendar and must not count as next week.
		Event weekAfter = event(Util.get2WeeksLaterCalendar(), at(30, 0, 0));

		assertEquals(true, Util.isTodayEvent(today));
		assertEquals(false, Util.isTodayEvent(yesterday));
		assertEquals(false, Util.isTodayEvent(fromTodayOn));
		assertEquals(true, Util.isTodayEvent(spanning));
		assertEquals(true, Util.isUpComingEvent(tomorrow));
		assertEquals(false, Util.isUpComingEvent(today));
		assertEquals(true, Util.isNextWeekEvent(nextWeek));
		assertEquals(false, Util.isNextWeekEvent(today));
		assertEquals(false, Util.isNextWeekEvent(weekAfter));
		assertEquals(true, Util.hasEventEnded(yesterday));
		assertEquals(false, Util.hasEventEnded(tomorrow));
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
	}

	@Test
	public void serverTimesAreShiftedFromGmtPlus8ToThePhoneZone() {
		// The default zone is JVM-wide, so it is restored in finally for the tests that follow.
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
			// With the phone on GMT, a server time of 10:00 comes back 8 hours earlier, at 02:00.
			assertEquals("2024-01-01 02:00:00", Util.getAdjustedTimeOfPhoneTimezone(RuntimeEnvironment.getApplication(), "2024-01-01 10:00:00"));
			// Text that cannot be parsed gives an empty string.
			assertEquals("", Util.getAdjustedTimeOfPhoneTimezone(RuntimeEnvironment.getApplication(), "soon"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void eventParsingHandlesNullPriceNoRegistrationsAndMissingKeys() throws Exception {
		JSONObject o = json(at(1, 10, 0), at(1, 12, 0));
		// The ticket's price is JSON null, as are the registrations below; the parsed ticket
		// reports price 0.0 and the event reports null registrations.
		JSONObject ticket = new JSONObject().put("id", "t1").put("event_id", "id").put("name", "Door").put("qty", 4)
				.put("price", JSONObject.NULL).put("start_date", "2024-01-01 00:00:00").put("end_date", "2024-01-02 00:00:00")
				.put("created_at", "").put("updated_at", "");
		o.put("tickets", new JSONArray().put(ticket)).put("registrations", JSONObject.NULL);
		Event parsed = new Event(o);
		assertEquals(0.0, parsed.getTickets().get(0).getPrice(), 0);
		assertEquals(4, parsed.getTickets().get(0).getQty());
		assertNull(parsed.getRegistrations());
		assertEquals(12, parsed.getToCalendar().get(Calendar.HOUR_OF_DAY));

		// Without has_free, parsing stops short: the name set earlier survives, while the tickets
		// and start calendar stay null.
		o.remove("has_free");
		Event broken = new Event(o);
		assertEquals("name", broken.getName());
		assertNull(broken.getTickets());
		assertNull(broken.getFromCalendar());
	}

	@Test
	public void unreachableServerShowsAnErrorAndLeavesTheFeedEmpty() throws Exception {
		// Points the app away from the running server, so the feed load gets no response and never
		// sets an adapter.
		APICallAddress.serverURL = "http://127.0.0.1:9";
		MainActivity main = start(MainActivity.class);
		assertEquals(true, ShadowToast.showedToast("No response from the server"));
		assertNull(((ListView) main.findViewById(R.id.home_listView)).getAdapter());
	}
}
