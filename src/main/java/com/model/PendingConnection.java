package com.model;

import java.io.Serializable;

/**
 * A connection or connection request with another user. One field per value: the other user's id
 * is connectionUserId, the connection's id connectionId, the picture profilePicture, the unread
 * count unseenMessage.
 */
public class PendingConnection implements Serializable {

    public String name;
    public String title;
    public String connectionUserId;
    public String connectionId;
    public String lastMessage;
    public String lastMessageDate;
    /**
     * A count held as text; parse it before doing arithmetic.
     */
    public String unseenMessage;
    public String profilePicture;
}
