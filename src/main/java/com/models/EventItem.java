package com.models;

/**
 * One row of the event list: the event's id, name, place, logo and its date range text.
 */
public final class EventItem {

	public String id;
	public String name;
	public String city;
	public String country;
	public String logo;
	/**
	 * Already the display text of the range; nothing here parses it.
	 */
	public String date;
}
