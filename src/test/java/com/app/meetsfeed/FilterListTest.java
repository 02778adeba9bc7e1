/*
 * Tests EventFilterListActivity, opened with a filter extra of today, upcoming or next-week. Also
 * tests GetMoreEventsWithFilterHandler, which appends a later page to a list that is already open.
 * Rows are read through AppTestBase.rows on filter_listView, so headers count as rows too.
 */
package com.app.meetsfeed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.app.meetsfeed.api.GetMoreEventsWithFilterHandler;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class FilterListTest extends AppTestBase {

	private EventFilterListActivity open(String filter) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventFilterListActivity.class);
		intent.putExtra("filter", filter);
		return start(EventFilterListActivity.class, intent);
	}

	private List<String> rows(EventFilterListActivity activity) {
		return rows((ListView) activity.findViewById(R.id.filter_listView));
	}

	@Test
	public void eachFilterListsItsEventsUnderItsHeader() throws Exception {
		EventFilterListActivity today = open("today");
		assertEquals("Today", text(today, R.id.top_title));
		assertEquals(Arrays.asList("Today", "Morning Jazz"), rows(today));

		EventFilterListActivity upcoming = open("upcoming");
		assertEquals("Upcoming", text(upcoming, R.id.top_title));
		assertEquals(Arrays.asList("Upcoming", "Rock Night", "Tech Talk"), rows(upcoming));

		EventFilterListActivity nextWeek = open("next-week");
		assertEquals("Next Week", text(nextWeek, R.id.top_title));
		// The next-week list is headed Upcoming, unlike its Next Week title.
		assertEquals(Arrays.asList("Upcoming", "Tech Talk"), rows(nextWeek));

		// Tomorrow at 12:00, so after the refresh it comes before Rock Night at 20:00.
		server.addEvent("Tech Lunch", "Library", "", organizerId, categoryId, statusId, at(1, 12, 0), at(1, 13, 0));
		upcoming.onRefresh();
		settle();
		assertEquals(Arrays.asList("Upcoming", "Tech Lunch", "Rock Night", "Tech Talk"), rows(upcoming));
	}

	@Test
	public void laterPagesKeepOnlyNewRowsOfTheFilter() throws Exception {
		EventFilterListActivity today = open("today");
		// the next page starts at today's first event: it repeats Morning Jazz and holds later days
		new GetMoreEventsWithFilterHandler(today, (ProgressBar) today.findViewById(R.id.top_progressbar), "today",
				Util.getFilterListLastDate(), 0, 0).execute();
		settle();
		assertEquals(Arrays.asList("Today", "Morning Jazz"), rows(today));
		assertEquals("End of the events", ShadowToast.getTextOfLatestToast());

		// upcoming also keeps today's events; the cached Morning Jazz, Rock Night and Tech Talk are skipped
		EventFilterListActivity upcoming = open("upcoming");
		// Dawn Yoga is today and Film Night three days ahead. Neither is cached, so both are
		// appended in that order after the rows already shown.
		server.addEvent("Dawn Yoga", "Park", "", organizerId, categoryId, statusId, at(0, 0, 30), at(0, 23, 0));
		server.addEvent("Film Night", "Cinema", "", organizerId, categoryId, statusId, at(3, 20, 0), at(3, 22, 0));
		// Starts from an early date so the page covers every event, cached or not.
		new GetMoreEventsWithFilterHandler(upcoming, (ProgressBar) upcoming.findViewById(R.id.top_progressbar), "upcoming",
				"2000-01-01-00-00", 0, 0).execute();
		settle();
		assertEquals(Arrays.asList("Upcoming", "Rock Night", "Tech Talk", "Dawn Yoga", "Film Night"), rows(upcoming));
		// Unlike the today case, this page leaves hasMoreEvents true.
		assertEquals(true, Data.hasMoreEvents);
	}
}
