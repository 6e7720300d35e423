/*
 * Holds only the nested Paging type, whose next_page value arrives as a string.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

public final class PagedResponse {

	public final class Paging {

		@SerializedName("next_page")
		public String nextPage;
	}
}
