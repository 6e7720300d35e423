/*
 * Gson target for a LinkedIn-style profile whose location arrives as a nested object with a name.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

public class LinkedInProfile {

    @SerializedName("name")
    public String name;

    @SerializedName("headline")
    public String headline;

    @SerializedName("pictureUrl")
    public String pictureUrl;

    @SerializedName("location")
    public Location location;

    /**
     * Only this key uses snake case; the others match the field names exactly.
     */
    @SerializedName("linkedin_url")
    public String linkedinUrl;

    @SerializedName("summary")
    public String summary;

    public final class Location {

        @SerializedName("name")
        public String name;
    }
}
