/*
 * Tests the event page, each case starting from a feed row or from an EventActivity intent with an
 * event_id extra. They check what the page shows, the intents it starts, the toasts it raises and
 * what the server recorded. Cases that follow something log in first, because those calls carry
 * the user's token. The last two cases cover a token the server rejects and an event id it cannot
 * find; both end by starting MainActivity.
 */
package com.app.meetsfeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class EventPageTest extends AppTestBase {

	/** Opens the event page from the feed row at the given position. */
	private EventActivity openFromFeed(MainActivity main, int position) throws Exception {
		// Clicks home_event_layout inside a freshly built row, so the row's own listener opens the
		// page. In the seeded feed positions 0 and 2 are headers, 1 is Morning Jazz and 3 is Rock
		// Night.
		ListView list = (ListView) main.findViewById(R.id.home_listView);
		list.getAdapter().getView(position, null, list).findViewById(R.id.home_event_layout).performClick();
		return next(main, EventActivity.class);
	}

	@Test
	public void feedRowOpensTheEventWithOrganizerCategoryAndStatus() throws Exception {
		EventActivity page = openFromFeed(start(MainActivity.class), 3);
		assertEquals("Event", text(page, R.id.top_title));
		assertEquals("Rock Night", text(page, R.id.event_name));
		assertEquals("Harbour Arena", text(page, R.id.event_location));
		assertEquals("Loud guitars", text(page, R.id.event_description));
		assertEquals("Lee Events", text(page, R.id.event_organizer));
		assertEquals("Music", text(page, R.id.event_category));
		assertEquals("Open", text(page, R.id.event_status));

		click(page, R.id.event_contact_organizer);
		// Contact organizer starts a chooser; the mail intent sits in its EXTRA_INTENT and carries
		// the organizer's address as EXTRA_EMAIL.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		click(page, R.id.event_tickets);
		TicketingActivity tickets = next(page, TicketingActivity.class);
		assertEquals("Rock Night", text(tickets, R.id.ticketing_eventname));

		// An event created with a null description must show empty text on its page.
		String quiet = server.addEvent("Quiet Hour", "Park", null, organizerId, categoryId, statusId, at(2, 9, 0), at(2, 10, 0));
		EventActivity blank = start(EventActivity.class, new Intent(page, EventActivity.class).putExtra("event_id", quiet));
		assertEquals("", text(blank, R.id.event_description));
	}

	@Test
	public void followedEventShowsInFavourites() throws Exception {
		// Position 1 is Morning Jazz, which is why the follow is checked against todayId.
		EventActivity page = openFromFeed(login("bob@example.com", "secret"), 1);
		click(page, R.id.event_follow_event);
		assertEquals("Following event", text(page, R.id.event_follow_event));
		assertTrue(server.isFollowingEvent(userId, todayId));

		FavouriteActivity favourites = start(FavouriteActivity.class);
		assertEquals(Arrays.asList("Morning Jazz"), rows((ListView) favourites.findViewById(R.id.favourite_listview)));
	}

	@Test
	public void followingAnOrganizerMarksItsEventsAndCannotBeDoneTwice() throws Exception {
		MainActivity main = login("bob@example.com", "secret");
		EventActivity page = openFromFeed(main, 1);
		click(page, R.id.event_follow_organizer);
		assertEquals("You are now following this organizer", ShadowToast.getTextOfLatestToast());
		assertEquals("Following organizer", text(page, R.id.event_follow_organizer));
		// The page opened is Morning Jazz, but Rock Night has the same organizer, so its cached
		// entry in Data.events is marked as well.
		assertTrue(Data.events.get(tomorrowId).hasFollowedOrganizer());

		click(page, R.id.event_follow_organizer);
		assertEquals("Already following this organizer.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void staleTokenClearsTheUserAndGoesBackToTheFeed() throws Exception {
		EventActivity page = openFromFeed(login("bob@example.com", "secret"), 1);
		// A token value the server does not accept, so the next authenticated call fails.
		User.token = "expired";
		click(page, R.id.event_follow_event);
		assertEquals("Token mismatched. Please login again.", ShadowToast.getTextOfLatestToast());
		assertEquals(false, User.isLoggedIn(page));
		assertEquals("", User.getUserId(page));
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownEventShowsTheErrorAndGoesToTheFeed() throws Exception {
		// An id that none of the seeded events has.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("event_id", "999");
		EventActivity page = start(EventActivity.class, intent);
		assertEquals("Error: Event not found.", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
