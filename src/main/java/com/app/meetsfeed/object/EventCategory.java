/*
 * Holds one event category from the server. Only the name can be read back; EventActivity shows it
 * for an event's category id.
 */
package com.app.meetsfeed.object;

public class EventCategory {
	private String id;
	private String name;
	private String slug;
	private String created_at;
	private String updated_at;

	public EventCategory(String id, String name, String slug, String created_at, String updated_at) {
		this.id = id;
		this.name = name;
		this.slug = slug;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

	public String getName() {
		return name;
	}
}
