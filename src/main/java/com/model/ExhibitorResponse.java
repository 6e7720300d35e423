/*
 * Gson target for a list of exhibitors under data; unlike the attendee response it carries no
 * paging stats. Each entry's keys carry an exhibitor_ prefix except connect_status.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExhibitorResponse {

	@SerializedName("data")
	public List<Exhibitor> exhibitors;

	public final class Exhibitor {

		@SerializedName("exhibitor_name")
		public String name;

		@SerializedName("exhibitor_city")
		public String city;

		@SerializedName("exhibitor_country")
		public String country;

		@SerializedName("exhibitor_website")
		public String website;

		@SerializedName("exhibitor_booth_no")
		public String boothNo;

		@SerializedName("connect_status")
		public String connectStatus;

		@SerializedName("exhibitor_id")
		public String id;

        @SerializedName("exhibitor_logo")
        public String logo;

        /**
         * Description is the one field not carried over into ExhibitorDetails.
         */
        @SerializedName("exhibitor_description")
        public String description;

	}
}
