package com.app.meetsfeed;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.app.meetsfeed.database.Data;

import org.junit.Test;

import java.util.Arrays;

public class FeedTest extends AppTestBase {

	@Test
	public void feedShowsTodayThenUpcomingRows() throws Exception {
		MainActivity main = start(MainActivity.class);
		assertEquals(Arrays.asList("Today", "Morning Jazz", "Upcoming", "Rock Night", "Tech Talk"),
				rows((ListView) main.findViewById(R.id.home_listView)));
		assertEquals("Music", Data.categories.get(categoryId).getName());
		assertEquals("Open", Data.statuses.get(statusId).getName());
	}
}
