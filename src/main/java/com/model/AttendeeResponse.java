/*
 * Gson target for a page of attendees: each entry wraps a user, and stats carries the next_page
 * value for paging.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttendeeResponse {

	@SerializedName("data")
	public List<AttendeeEntry> attendees;

	@SerializedName("stats")
	public PagedResponse.Paging stats;

	public final class AttendeeEntry {

		@SerializedName("user")
		public User user;

		public final class User {

			/**
			 * The server id arrives under "id" and is kept as a string, not a number.
			 */
			@SerializedName("id")
			public String userId;

			@SerializedName("name")
			public String name;

			@SerializedName("city")
			public String city;

			@SerializedName("country")
			public String country;

			@SerializedName("designation")
			public String designation;

			@SerializedName("company")
			public String company;

			@SerializedName("pic")
			public String pictureUrl;

			@SerializedName("title")
			public String title;

			/**
			 * Left as raw text; nothing in this class maps it onto ConnectionStatus.
			 */
			@SerializedName("connect_status")
			public String connectStatus;

            @SerializedName("connect_id")
            public String connectId;
		}
	}
}
