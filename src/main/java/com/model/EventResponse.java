/*
 * Gson target for an event's detail response. The top level holds the event data and an attendance
 * count. EventData groups the event itself, page counts, venue, city, country, industry and the
 * user's connection counters, and Event in turn lists its organizers. All values, including
 * counts, dates and coordinates, arrive as strings, so callers must parse them before doing
 * arithmetic or mapping.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventResponse {

    @SerializedName("data")
    public EventData eventData;

    /**
     * Sits beside the data object, not inside it, and is a string that needs parsing before it can
     * be used as a number.
     */
    @SerializedName("attend")
    public String attendCount;

    public final class EventData {

        @SerializedName("event")
        public Event event;

        @SerializedName("pagestats")
        public PageStats pageStats;

        @SerializedName("venue")
        public Venue venue;

        @SerializedName("city")
        public City city;

        @SerializedName("country")
        public Country country;

        /**
         * The industry_id key is bound to an object carrying industry_name rather than to a plain
         * value.
         */
        @SerializedName("industry_id")
        public Industry industry;

        /**
         * The user's connection counts for this event, numbers in strings.
         */
        @SerializedName("counters")
        public Counters counters;

        public final class Counters {

            @SerializedName("pending")
            public String pending;

            @SerializedName("approved")
            public String approved;

            @SerializedName("friends")
            public String friends;
        }

        public final class PageStats {

            @SerializedName("visitor_count")
            public String visitorCount;

            @SerializedName("speaker_count")
            public String speakerCount;

            @SerializedName("exhibitors_count")
            public String exhibitorsCount;
        }

        public final class Industry {

            @SerializedName("industry_name")
            public String industryName;
        }

        public final class Venue {

            @SerializedName("venue_name")
            public String name;

            @SerializedName("venue_address")
            public String address;

            /**
             * Latitude and longitude are strings and need parsing, e.g.
             * Double.parseDouble("12.97"), before any numeric use.
             */
            @SerializedName("venue_geolat")
            public String latitude;

            @SerializedName("venue_geolong")
            public String longitude;
        }

        public final class City {

            /**
             * Also strings, and separate from the venue's own coordinates.
             */
            @SerializedName("city_geolat")
            public String latitude;

            @SerializedName("city_geolong")
            public String longitude;

            @SerializedName("city_name")
            public String name;
        }

        public final class Country {
            @SerializedName("country_name")
            public String name;
        }

        /**
         * Only reached through Event.organizers; the city and country keys here are shortened to
         * cty and cntry.
         */
        public final class Organizer {

            @SerializedName("name")
            public String name;

            @SerializedName("address")
            public String address;

            @SerializedName("cty")
            public String city;

            @SerializedName("cntry")
            public String country;

            @SerializedName("logo")
            public String logo;

            @SerializedName("company_id")
            public String companyId;
        }

        public final class Event {

            @SerializedName("event_id")
            public String id;

            @SerializedName("event_name")
            public String name;

            /**
             * Start and end dates stay in whatever text format the server sends; nothing here
             * parses them.
             */
            @SerializedName("event_startdate")
            public String startDate;

            @SerializedName("event_enddate")
            public String endDate;

            @SerializedName("event_edition_id")
            public String editionId;

            @SerializedName("event_shortname")
            public String shortName;

            @SerializedName("event_url")
            public String url;

            /**
             * A list, so an event can have several organizers; Gson leaves it null if the key is
             * absent.
             */
            @SerializedName("organizer")
            public List<Organizer> organizers;

            @SerializedName("event_large_wrapper")
            public String largeWrapper;

            @SerializedName("event_summary")
            public String summary;

            @SerializedName("event_type")
            public String typeName;

            @SerializedName("event_frequency")
            public String frequency;
        }
    }
}
