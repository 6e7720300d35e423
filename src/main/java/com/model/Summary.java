/*
 * Plain holder for a title, description and date, all as text.
 */
package com.model;

public final class Summary {

	public String title;
	public String description;
	public String date;
}
