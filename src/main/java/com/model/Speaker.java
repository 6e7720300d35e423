package com.model;

import java.io.Serializable;

/**
 * A speaker or visitor card. One field per value: the user's id is userId, the picture is
 * pictureUrl, the connection state and id are connectionStatus and connectionId.
 */
public class Speaker implements Serializable {

    /**
     * Only String fields, so a serialized card carries nothing but text.
     */
    public String name;
    public String title;
    public String designation;
    public String location;
    public String summary;
    public String linkedinUrl;
    public String pictureUrl;
    public String content;
    public String userId;
    public String city;
    public String country;
    public String company;
    public String sessionKey;
    public String eventId;
    public String eventName;
    /**
     * Held as text; compare it as a string, never as a number.
     */
    public String connectionStatus;
    public String connectionId;
}
