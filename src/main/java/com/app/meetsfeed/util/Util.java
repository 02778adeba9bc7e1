/*
 * Static helpers for screen size, connectivity, view teardown and event dates. The date helpers
 * build midnight boundaries in the default zone (today, tomorrow, next Monday, the Monday after),
 * and the event tests compare an Event's start and end calendars against them at the moment of
 * each call. The last-date helpers format the final event of a shared list in Data, or today's
 * midnight when that list is empty.
 */
package com.app.meetsfeed.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Util {
	public static DisplayImageOptions options;
	public static int temp_add_count = 18;
	public static int event_display_limit = 20;
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}

	/**
	 * Returns true at the first network in the CONNECTED state. Otherwise, including a missing
	 * service or no networks, a long toast is shown and false is returned.
	 */
	public static boolean hasInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		Toast.makeText(context, "Please check your Internet connection", Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Same scan, but without the toast.
	 */
	public static boolean hasInternetConnectionWithoutDialog(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
	    }
         
	    if (view instanceof ImageView) {
	        ((ImageView) view).setImageBitmap(null);    
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	public static Calendar getNowCalendar() {
		Calendar today_calendar = Calendar.getInstance();
		today_calendar.set(Calendar.HOUR_OF_DAY, 0);
		today_calendar.set(Calendar.MINUTE, 0);
		today_calendar.set(Calendar.SECOND, 0);
		today_calendar.set(Calendar.MILLISECOND, 0);
		return today_calendar;
	}

	/**
	 * Adds a day before zeroing the time fields. The add rolls the month and year over, so 31
	 * December gives 1 January.
	 */
	public static Calendar getTmrCalendar() {
		Calendar tomorrow_calendar = Calendar.getInstance();
		tomorrow_calendar.add(Calendar.DATE, 1);
		tomorrow_calendar.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow_calendar.set(Calendar.MINUTE, 0);
		tomorrow_calendar.set(Calendar.SECOND, 0);
		tomorrow_calendar.set(Calendar.MILLISECOND, 0);
		return tomorrow_calendar;
	}
	
	/**
	 * With Monday as the first day, setting DAY_OF_WEEK moves back to the Monday of the current
	 * week, which is then advanced 7 days. On Wednesday the 10th this gives Monday the 15th at
	 * midnight.
	 */
	public static Calendar getNextWeekCalendar() {
		Calendar next_week_calendar = Calendar.getInstance();
		next_week_calendar.setFirstDayOfWeek(Calendar.MONDAY);
		next_week_calendar.set(Calendar.DAY_OF_WEEK, next_week_calendar.getFirstDayOfWeek());
		next_week_calendar.set(Calendar.HOUR_OF_DAY, 0);
		next_week_calendar.set(Calendar.MINUTE, 0);
		next_week_calendar.set(Calendar.SECOND, 0);
		next_week_calendar.set(Calendar.MILLISECOND, 0);
		next_week_calendar.add(Calendar.DATE, 7);
		return next_week_calendar;
	}
	
	/**
	 * Same Monday as getNextWeekCalendar but 14 days on, so Wednesday the 10th gives Monday the
	 * 22nd. isNextWeekEvent uses it as the exclusive end of next week.
	 */
	public static Calendar get2WeeksLaterCalendar() {
		Calendar two_weeks_later_calendar = Calendar.getInstance();
		two_weeks_later_calendar.setFirstDayOfWeek(Calendar.MONDAY);
		two_weeks_later_calendar.set(Calendar.DAY_OF_WEEK, two_weeks_later_calendar.getFirstDayOfWeek());
		two_weeks_later_calendar.set(Calendar.HOUR_OF_DAY, 0);
		two_weeks_later_calendar.set(Calendar.MINUTE, 0);
		two_weeks_later_calendar.set(Calendar.SECOND, 0);
		two_weeks_later_calendar.set(Calendar.MILLISECOND, 0);
		two_weeks_later_calendar.add(Calendar.DATE, 14);
		return two_weeks_later_calendar;
	}
	
	
	/**
	 * Returns false only when the event misses today's window and does not straddle it. An event
	 * from 10:00 to 12:00 today gives true. One from yesterday to three days on gives true,
	 * because it starts before today and ends after tomorrow begins. One from 10:00 today to the
	 * day after tomorrow gives false, and so does one that ended by midnight today.
	 */
	public static boolean isTodayEvent(Event event) {
		
		// These checks only write debug logs and do not affect the result.
		if(event.getFromCalendar().compareTo(Util.getNowCalendar()) >= 0) Log.d("yes 1", "yes");
		if(event.getToCalendar().compareTo(Util.getNowCalendar()) == 1) Log.d("yes 2", "yes");
		if(event.getToCalendar().compareTo(Util.getTmrCalendar()) == -1) Log.d("yes 3", "yes");
		if(event.getFromCalendar().compareTo(Util.getNowCalendar()) < 0) Log.d("yes 4", "yes");
		if(event.getToCalendar().compareTo(Util.getTmrCalendar()) == 1) Log.d("yes 5", "yes");
		
		// Not today: over by the start of today, or starting today or later and ending after tomorrow begins
		if (((event.getFromCalendar().compareTo(Util.getNowCalendar()) < 0 &&
				event.getToCalendar().compareTo(Util.getNowCalendar()) != 1)
				|| event.getToCalendar().compareTo(Util.getTmrCalendar()) > 0)
				&& (event.getFromCalendar().compareTo(Util.getNowCalendar()) >= 0
				|| event.getToCalendar().compareTo(Util.getTmrCalendar()) != 1)) {
			return false;
		}
			
		return true;
	}
	
	public static boolean isEventStatusOK(Event event) {
		return true;
	}
	
	/**
	 * An event counts as ended when its end is at or before the current instant, since compareTo
	 * returns 1 only when the end is strictly later.
	 */
	public static boolean hasEventEnded(Event event) {
		Log.d("end date", event.getToDate());
		Log.d("now date", MeetsfeedConfig.fulltime_sdf.format(Calendar.getInstance().getTime()));
		return (!(event.getToCalendar().compareTo(Calendar.getInstance()) == 1));
	}
	
	/**
	 * Needs a start at or after tomorrow's midnight and an end strictly after it. An event
	 * starting later today is never upcoming, even if it runs into tomorrow.
	 */
	public static boolean isUpComingEvent(Event event) {
		if ((event.getFromCalendar().compareTo(Util.getTmrCalendar()) != -1) &&
				event.getToCalendar().compareTo(Util.getTmrCalendar()) == 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matches events that start in next week or are still running when it begins, and that end
	 * before the Monday after it. An event from this Friday to next Tuesday qualifies; one ending
	 * exactly at the later Monday's midnight does not.
	 */
	public static boolean isNextWeekEvent(Event event) {
		if (((event.getFromCalendar().compareTo(Util.getNextWeekCalendar()) >= 0 || 
				event.getToCalendar().compareTo(Util.getNextWeekCalendar()) == 1) &&
				event.getToCalendar().compareTo(Util.get2WeeksLaterCalendar()) == -1)) {
			return true;
		}
		return false;
	}
	
	public static String getAdjustedTimeOfPhoneTimezone(Context context, String full_date) {
		// Separate copies so the two time zones don't overwrite each other
		SimpleDateFormat original_sdf = (SimpleDateFormat) MeetsfeedConfig.fulltime_sdf.clone();
		SimpleDateFormat phone_sdf = (SimpleDateFormat) MeetsfeedConfig.fulltime_sdf.clone();
		// The input is read as GMT+8 and written in the device zone, so on a GMT+0 device the
		// clock time moves back eight hours. A parse failure is printed and the empty string is
		// returned.
		original_sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		phone_sdf.setTimeZone(TimeZone.getDefault());
		Date parsed_date;
		String formatted_date = "";
		try {
			parsed_date = original_sdf.parse(full_date);
			formatted_date = phone_sdf.format(parsed_date);
		} catch (ParseException e) {
	        
	        e.printStackTrace();
	    }
		return formatted_date;
	}
	
	/**
	 * Compares year and day-of-year as each calendar reports them, so calendars in different zones
	 * are compared by their own local dates.
	 */
	public static boolean isCalendarDayTheSame(Calendar c1, Calendar c2) {
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
				c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) return true;
		return false;
	}
	
	/**
	 * Uses the last element of Data.main_events_list in its stored order, not the latest start
	 * found by scanning the list.
	 */
	public static String getMainListLastDate() {
		String last_date;
		if (Data.main_events_list.size() != 0) {
			last_date = MeetsfeedConfig.lasteventdate_sdf.format(
					Data.main_events_list.get(Data.main_events_list.size() - 1).getFromCalendar().getTime());
			Log.d("last from date", last_date);
		}else {
			Calendar c = Calendar.getInstance();
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			last_date = MeetsfeedConfig.lasteventdate_sdf.format(c.getTime());
		}
		return last_date;
	}
	
	/**
	 * Same as getMainListLastDate, but reads Data.events_list.
	 */
	public static String getFilterListLastDate() {
		String last_date;
		if (Data.events_list.size() != 0) {
			last_date = MeetsfeedConfig.lasteventdate_sdf.format(
					Data.events_list.get(Data.events_list.size() - 1).getFromCalendar().getTime());
			Log.d("last from date", last_date);
		}else {
			Calendar c = Calendar.getInstance();
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			last_date = MeetsfeedConfig.lasteventdate_sdf.format(c.getTime());
		}
		return last_date;
	}
	
	/**
	 * Overwrites the shared Data.last_date with this event's start in the lasteventdate_sdf
	 * format.
	 */
	public static void setLastDate(Event event) {
		Data.last_date = MeetsfeedConfig.lasteventdate_sdf.format(event.getFromCalendar().getTime());
	}
}
