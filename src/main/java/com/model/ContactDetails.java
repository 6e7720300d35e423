/*
 * Plain holder of a contact's details, including badge, QR and barcode strings.
 */
package com.model;

public final class ContactDetails {

	public String email;
	public String phone;
	public String address;
	public String badgeId;
	public String qrCode;
	public String barCode;
}
