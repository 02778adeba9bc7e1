/*
 * Tests the main feed: its first load of header and event rows along with categories and statuses,
 * paging on scroll, pull to refresh, search and the side menu. Paging and search depend on timed
 * work, so those tests advance Robolectric's main looper clock or sleep in real time before
 * calling settle.
 */
package com.app.meetsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.app.meetsfeed.database.Data;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class FeedTest extends AppTestBase {

	private ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.home_listView);
	}

	@Test
	public void feedShowsTodayThenUpcomingRowsAndLoadsCategoriesAndStatuses() throws Exception {
		MainActivity main = start(MainActivity.class);
		assertEquals("Events", text(main, R.id.top_title));
		assertEquals(Arrays.asList("Today", "Morning Jazz", "Upcoming", "Rock Night", "Tech Talk"), rows(list(main)));
		assertEquals("Music", Data.categories.get(categoryId).getName());
		assertEquals("Open", Data.statuses.get(statusId).getName());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilNothingIsNew() throws Exception {
		// Twenty-five extra events two days ahead, starting a minute apart. They sort after Rock
		// Night and before Tech Talk, which is always at least three days ahead.
		for (int i = 0; i < 25; i++) {
			server.addEvent("Gig " + (10 + i), "Hall", "", organizerId, categoryId, statusId, at(2, 8, i), at(2, 22, 0));
		}
		MainActivity main = start(MainActivity.class);
		ListView list = list(main);
		// Today row, Morning Jazz, Upcoming row, Rock Night and the first 18 gigs
		assertEquals(22, list.getAdapter().getCount());
		// Advances the main looper clock so delayed work posted while the feed loaded has run
		// before the list is scrolled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		// Selecting the last row reaches the end of the list, which asks for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		List<String> rows = rows(list);
		// Two headers plus all 28 events: Morning Jazz, Rock Night, the 25 gigs and Tech Talk, the
		// last of them at index 29.
		assertEquals(30, rows.size());
		assertEquals("Tech Talk", rows.get(29));

		// A second scroll to the end brings nothing new, so the count stays 30 and the feed
		// records that no more events remain.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		assertEquals(30, rows(list).size());
		assertEquals("End of the events", ShadowToast.getTextOfLatestToast());
		assertEquals(false, Data.hasMoreEvents);
	}

	@Test
	public void pullToRefreshReloadsTheFeed() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Starts at 21:00 tomorrow, so after the refresh it sits between Rock Night at 20:00 and
		// Tech Talk.
		server.addEvent("Late Show", "Pier", "", organizerId, categoryId, statusId, at(1, 21, 0), at(1, 23, 30));
		main.onRefresh();
		settle();
		assertEquals(Arrays.asList("Today", "Morning Jazz", "Upcoming", "Rock Night", "Late Show", "Tech Talk"), rows(list(main)));
	}

	@Test
	public void searchListsMatchesAndTheCrossBringsTheFeedBack() throws Exception {
		MainActivity main = start(MainActivity.class);
		// The lower-case query matches only Rock Night, through its location.
		type(main, R.id.home_search_edittext, "harbour");
		// Real time, not looper time, passes before the search results are settled.
		Thread.sleep(800);
		settle();
		assertEquals(Arrays.asList("Rock Night"), rows(list(main)));

		click(main, R.id.home_search_cross);
		assertEquals("", text(main, R.id.home_search_edittext));
		assertEquals(5, rows(list(main)).size());
	}

	@Test
	public void sideMenuOpensClosesAndStartsEachScreen() throws Exception {
		MainActivity main = start(MainActivity.class);
		View menu = main.findViewById(R.id.sidemenu_events);
		assertEquals(false, menu.isShown());
		click(main, R.id.top_option);
		assertTrue(menu.isShown());
		assertEquals("Log in", text(main, R.id.sidemenu_login));
		click(main, R.id.top_option);
		assertEquals(false, menu.isShown());

		// items, screens and filters are parallel arrays: entry i of each describes one side menu
		// item, with a null filter for screens that take no filter extra.
		int[] items = {R.id.sidemenu_events, R.id.sidemenu_today, R.id.sidemenu_upcoming, R.id.sidemenu_nextweek,
				R.id.sidemenu_favourite, R.id.sidemenu_myevent, R.id.sidemenu_login};
		Class<?>[] screens = {MainActivity.class, EventFilterListActivity.class, EventFilterListActivity.class,
				EventFilterListActivity.class, FavouriteActivity.class, MyEventActivity.class, LoginActivity.class};
		String[] filters = {null, "today", "upcoming", "next-week", null, null, null};
		for (int i = 0; i < items.length; i++) {
			// The menu is opened before each item, and each click must close it again.
			click(main, R.id.top_option);
			click(main, items[i]);
			assertEquals(false, menu.isShown());
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(filters[i], started.getStringExtra("filter"));
		}
	}
}
