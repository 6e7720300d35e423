/*
 * Plain holder for a link's title, text, label, address, type and LinkedIn id.
 */
package com.model;

public final class Link {

	public String title;
	public String text;
	public String linkedInId;
	public String label;
	public String url;
	public String type;
}
