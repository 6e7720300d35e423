package com.models;

/**
 * The event shown on the detail screen, as read from the event detail response.
 */
public final class EventDetail {

	public String id;
	public String name;
	public String imageUrl;
	public String categoryName;
	public String summary;
	public String typeName;
	public String frequency;
	public String cityName;
	public String countryName;
	public String monthText;
	public String yearText;
	public String dateText;
	/** Start date as "year-month name-day", parsed back for the countdown. */
	public String dateKey;
	public String latitude;
	public String longitude;
	public String venueName;
	public String venueAddress;
	/**
	 * Plain ints, so a count never set reads as 0, not null.
	 */
	public int pendingCount;
	public int approvedCount;
	public int friendCount;
}
