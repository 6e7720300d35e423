/*
 * A plain pair of strings; AttendeeInfo keeps its interests as a list of these.
 */
package com.model;

public final class KeyValue {

	public String key;
	public String value;
}
