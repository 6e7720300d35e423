package com.model;

/**
 * Plain holder for the badge fields of a user; any of them may be null.
 */
public final class ContactDetails {

	public String badgeId;
	public String qrCode;
	public String barCode;
}
