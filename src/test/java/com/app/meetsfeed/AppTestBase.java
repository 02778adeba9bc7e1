/*
 * Gives each test a fresh in-process EventsServer seeded by fill. Its times are taken from the
 * current clock, so the today, tomorrow and next-week rows hold whatever day the suite runs.
 * startServer points APICallAddress at that server and wipes the app's static Data caches and
 * stored user, and stopServer shuts the server down. The start, click and next helpers end with
 * settle, which drains the AsyncTask serial executor and the main looper, so they return only
 * after the requests they trigger and the UI updates those requests post have run.
 */
package com.app.meetsfeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meetsfeed.api.APICallAddress;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import eventsservice.EventsServer;

/**
 * Starts the events service stand-in with a small data set made relative to now, points the app at
 * it, and drives activities the way a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected EventsServer server;
	protected String organizerId, userId, categoryId, statusId;
	protected String todayId, tomorrowId, nextWeekId, freeTicketId, paidTicketId;

	/** Today at the given time plus some days, in the phone's time zone. */
	public static Calendar at(int days, int hour, int minute) {
		// Milliseconds keep the current clock's value; at(1, 20, 0) gives tomorrow at 20:00:00.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c;
	}

	/** Fills the server with one organizer, one user and three events: today, tomorrow, next week. */
	public static String[] fill(EventsServer server) throws Exception {
		String organizer = server.addUser("Ann", "Lee", "ann@example.com", "annpass", "Lee Events");
		String user = server.addUser("Bob", "Tan", "bob@example.com", "secret", "");
		String category = server.addCategory("Music");
		String status = server.addStatus("Open");
		// Go from today 10:00 back to this week's Monday, with weeks beginning on Monday, then
		// move nine days on to land on next week's Wednesday; from a Friday that is four days back
		// and nine forward.
		Calendar nextWeekDay = at(0, 10, 0);
		nextWeekDay.setFirstDayOfWeek(Calendar.MONDAY);
		nextWeekDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		nextWeekDay.add(Calendar.DATE, 9); // Wednesday of next week
		Calendar nextWeekDayEnd = (Calendar) nextWeekDay.clone();
		nextWeekDayEnd.add(Calendar.HOUR_OF_DAY, 2);
		// Runs from 00:01 to 23:59 so it counts as today at any hour the test runs.
		String today = server.addEvent("Morning Jazz", "City Hall", "Jazz all day", organizer, category, status, at(0, 0, 1), at(0, 23, 59));
		String tomorrow = server.addEvent("Rock Night", "Harbour Arena", "Loud guitars", organizer, category, status, at(1, 20, 0), at(1, 23, 0));
		String nextWeek = server.addEvent("Tech Talk", "Library", "Talks on code", organizer, category, status, nextWeekDay, nextWeekDayEnd);
		// The free ticket has price 0 and 10 seats and is on sale until the event ends; the paid
		// one has price 25 and 3 seats and is on sale until the event starts.
		String free = server.addTicket(today, "Free entry", 0, 10, at(-1, 0, 0), at(0, 23, 59));
		String paid = server.addTicket(tomorrow, "Standard", 25, 3, at(-1, 0, 0), at(1, 20, 0));
		server.addTicket(nextWeek, "Seat", 0, 50, at(-1, 0, 0), nextWeekDay);
		// startServer reads these ids back by position.
		return new String[]{organizer, user, category, status, today, tomorrow, nextWeek, free, paid};
	}

	@Before
	public void startServer() throws Exception {
		server = new EventsServer();
		server.start();
		// Set before any activity starts, since the app sends every request to this URL.
		APICallAddress.serverURL = server.url();
		String[] ids = fill(server);
		organizerId = ids[0];
		userId = ids[1];
		categoryId = ids[2];
		statusId = ids[3];
		todayId = ids[4];
		tomorrowId = ids[5];
		nextWeekId = ids[6];
		freeTicketId = ids[7];
		paidTicketId = ids[8];

		// These caches are static, so rows, follows or a login left by one test would otherwise
		// show up in the next.
		Data.events.clear();
		Data.main_events_list.clear();
		Data.events_list.clear();
		Data.search_events.clear();
		Data.organizers.clear();
		Data.categories.clear();
		Data.statuses.clear();
		Data.reset_key = "";
		Data.downloadingEvents = false;
		User.clearData(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets every queued AsyncTask finish and runs what they post to the main thread. */
	public static void settle() throws InterruptedException {
		// Each round queues a latch behind every task already on the serial executor, so its
		// release means they are done; idling the main looper then runs what they posted. Six
		// rounds cover callbacks that start further tasks. await gives up after 20 seconds and the
		// loop goes on either way.
		for (int i = 0; i < 6; i++) {
			CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			latch.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected <T extends Activity> T start(Class<T> type) throws InterruptedException {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts the activity that the given one started last, which must be of the given type. */
	protected <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, and that same intent starts the
		// new activity so its extras carry over.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The text of each row of a list of events: a header's name, or an event's name. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header rows have no home_event_name view and are read from home_expand_tab_textview
			// instead; the seeded feed gives Today, Morning Jazz, Upcoming, Rock Night, Tech Talk.
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.home_event_name);
			rows.add(name != null ? name.getText().toString()
					: ((TextView) row.findViewById(R.id.home_expand_tab_textview)).getText().toString());
		}
		return rows;
	}

	/** Logs in through the login page and comes back on the feed. */
	protected MainActivity login(String email, String password) throws InterruptedException {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_email_editText, email);
		type(login, R.id.login_password_editText, password);
		click(login, R.id.login_send);
		return next(login, MainActivity.class);
	}
}
