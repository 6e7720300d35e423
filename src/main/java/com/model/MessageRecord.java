/*
 * Plain message holder with a read flag that defaults to false.
 */
package com.model;

public final class MessageRecord {

    public String id;
	public String sentOn;
	public String text;
	public boolean isRead;
}
