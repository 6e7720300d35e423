/*
 * Plain sponsor holder whose title, image address and content feed SponsorsAdapter rows.
 */
package com.model;

public final class Sponsor {

	public String title;
    public String imageUrl;
	public String content;

}
