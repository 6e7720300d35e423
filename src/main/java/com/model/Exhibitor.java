package com.model;

/**
 * One exhibitor row of the product and search lists; all values are unparsed strings.
 * connectStatus "1" means a connection request was sent; expanded is the products line toggle.
 */
public final class Exhibitor {

	public String id;
	public String title;
	public String city;
	public String country;
	public String website;
	public String logoUrl;
	public String description;
	public String products;
	public String booth;
	/**
	 * Held as text; compare it as a string.
	 */
	public String connectStatus;
	/**
	 * Screen state, not server data; it starts false.
	 */
	public boolean expanded;

	/** The text put into the search field when the exhibitor's suggestion is picked. */
	@Override
	public String toString() {
		return title;
	}
}
