/*
 * Holds one event status. Only its name can be read back; EventActivity shows it for an event's
 * status id.
 */
package com.app.meetsfeed.object;

public class EventStatus {
	private String id;
	private String name;
	private String created_at;
	private String updated_at;

	public EventStatus(String id, String name, String created_at, String updated_at) {
		this.id = id;
		this.name = name;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

	public String getName() {
		return name;
	}
}
