package com.analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Splits a "yyyy-MM-dd" date, or a start and end date, into the texts the screens print: the start
 * day (dayNumber), the end day (dayText), the start month's name (monthText) and the four-digit
 * start year (year, shortYear). A date that does not parse leaves every text empty.
 */
public final class EventDate {

	public String dayNumber = "";
	public String dayText = "";
	public String monthText = "";
	public String year = "";
	public String shortYear = "";

	public EventDate(String date) {
		// A single date gives the same start and end day.
		this(date, date);
	}

	public EventDate(String start, String end) {
		// Month names follow the device's default locale.
		SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date startDate = input.parse(start);
			// Nothing is assigned until both dates parse, so a bad end date also leaves the start
			// texts empty.
			Date endDate = input.parse(end);
			dayNumber = new SimpleDateFormat("d").format(startDate);
			dayText = new SimpleDateFormat("d").format(endDate);
			monthText = new SimpleDateFormat("MMMM").format(startDate);
			year = new SimpleDateFormat("yyyy").format(startDate);
			// The same four digits as year.
			shortYear = year;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
