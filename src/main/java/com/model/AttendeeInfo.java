/*
 * Serializable attendee record whose interests list starts empty rather than null, so entries can
 * be added right away.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AttendeeInfo implements Serializable {

	public String name;
	public String title;
	public String company;
	public Boolean selected;
	public List<KeyValue> interests = new ArrayList<KeyValue>();

    public String imageUrl;
}
