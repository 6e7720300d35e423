package com.model;

/**
 * One feed item as FeedFragment parses it and FeedAdapter shows it; all values are text.
 */
public final class Feed {

	public String title;
	public String content;
	/**
	 * Kept as received; nothing here parses it into a time.
	 */
	public String timestamp;
	public String profilePic;
	public String fullImage;
	public String action;
	public String actionType;
	public String receiverId;
	public String receiverName;
}
