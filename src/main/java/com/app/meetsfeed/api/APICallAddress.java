/*
 * Holds the server base address and the path pieces the API tasks join into request URLs, plus two
 * image upload locations.
 */
package com.app.meetsfeed.api;

public class APICallAddress {
	public static String serverURL = "https://api.events-service.example";
	public static String userPath = "/v1/users";
	public static String eventsPath = "/v1/events";
	public static String organizerPath = "/v1/organizers";
	public static String imagePath = "http://beta.dev-studio.example/public/uploads/events/";
	public static String organizerImagePath = "http://beta.dev-studio.example/public/uploads/organizer_logos/";
}
