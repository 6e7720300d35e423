package com.model;

import java.io.Serializable;

/**
 * Summary of the chosen event that EventDetailFragment publishes on MainActivity (id and name are
 * the event's id and name; no other field holds them).
 */
public class EventInfo implements Serializable {

    /**
     * Serializable, so every field added here must be serializable too.
     */
    public String id;
    public String name;
    public String typeName;
    public String summary;
    public String frequency;
    public String dateText;
    public String monthText;
    public String venueName;
    public String venueAddress;
    public String latitude;
    public String longitude;
    public boolean attending;
}
