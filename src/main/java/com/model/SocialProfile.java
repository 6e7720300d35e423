/*
 * Serializable flat profile whose location is a plain string, unlike the nested location of
 * LinkedInProfile.
 */
package com.model;

import java.io.Serializable;

public final class SocialProfile implements Serializable {

	public String name;
	public String headline;
	public String location;
	public String pictureUrl;
	public String linkedinUrl;
	public String summary;
}
