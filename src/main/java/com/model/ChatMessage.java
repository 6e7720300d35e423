/*
 * Gson target for one chat message, with its send time kept as unparsed text.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    @SerializedName("id")
    public String messageId;
	
	@SerializedName("message")
	public String text;

	@SerializedName("sent_on")
	public String sentOn;

}
