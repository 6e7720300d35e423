package com.analytics;

import com.model.StringPair;
import com.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions from the backend: "City, Country" texts with their place ids.
 */
public final class PlacesAutocomplete {

    /**
     * Blocking search (the suggestion filter calls it on its worker thread). Each pair holds the
     * description in first and the place id in second; a failed search gives an empty list.
     */
    public static List<StringPair> searchPlaces(String input) {
        List<StringPair> places = new ArrayList<StringPair>();
        try {
            // The input is URL-encoded so spaces and commas arrive as one parameter; e.g. a
            // timeout of 10 becomes 10000 ms.
            String json = NetworkUtils.fetch(ApiConfig.apiBaseUrl + "index.php/v2/places/autocomplete?input="
                    + URLEncoder.encode(input, "UTF-8"), ApiConfig.requestTimeout * 1000);
            // A body without "predictions" fails here, before any add, and gives an empty list.
            JSONArray predictions = new JSONObject(json).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                // An item missing either key ends the loop; the pairs already added are still
                // returned.
                places.add(new StringPair(prediction.getString("description"), prediction.getString("place_id")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return places;
    }
}
