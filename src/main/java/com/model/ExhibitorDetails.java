/*
 * Flattened exhibitor record with the same fields as ExhibitorResponse.Exhibitor except
 * description.
 */
package com.model;

public final class ExhibitorDetails {

	public String name;
	public String city;
	public String country;
	public String website;
	public String boothNo;
    public String logo;
	public String id;
	public String connectStatus;
}
