/*
 * Holds app-wide settings as mutable static fields: storage and preference names, database and
 * table names, and date patterns with SimpleDateFormat instances built from them.
 */
package com.app.meetsfeed.config;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MeetsfeedConfig {
    /**
     * Evaluated once, when the class is first loaded, as the external storage root plus
     * /Meetsfeed.
     */
    public static String app_folder_path = Environment.getExternalStorageDirectory() + "/Meetsfeed";
    public static String shared_preference_name = "com.app.meetsfeed";

    //Database Configuration Options
    public static String DATABASE_NAME = "meetsfeed.db";
    public static int DATABASE_VERSION = 1;

    //Table Name
    public static String EVENT_TABLE_NAME = "Events";
    public static String FAV_TABLE_NAME ="MyFavourite";
    //My Account
    public static String MYACCOUNT_TABLE_NAME = "MyAccount";

    //Date format
    public static String full_date_format = "yyyy-MM-dd HH:mm:ss";
    public static String ymd_date_format = "yyyy-MM-dd";
    public static String time_only_format = "HH:mm";
    public static String last_event_date_format = "yyyy-MM-dd-HH-mm";

    /**
     * Locale.US keeps digits and separators fixed whatever the device locale is. Each formatter is
     * one shared instance for all code that uses it.
     */
    public static SimpleDateFormat fulltime_sdf = new SimpleDateFormat(full_date_format, Locale.US);
    public static SimpleDateFormat ymd_sdf = new SimpleDateFormat(ymd_date_format, Locale.US);
    public static SimpleDateFormat timeonly_sdf = new SimpleDateFormat(time_only_format, Locale.US);
    public static SimpleDateFormat lasteventdate_sdf = new SimpleDateFormat(last_event_date_format,Locale.US);
}
