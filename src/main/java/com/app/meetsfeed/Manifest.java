/*
 * Holds the app's custom map-receive permission name as a string constant.
 */
package com.app.meetsfeed;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.app.meetsfeed.permission.MAPS_RECEIVE";
    }
}
