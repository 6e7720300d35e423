package com.analytics;

import com.model.StringPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ApiConfig.apiBaseUrl + "index.php/v2/places/autocomplete?input="
                    + URLEncoder.encode(input, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(ApiConfig.requestTimeout * 1000);
            connection.setReadTimeout(ApiConfig.requestTimeout * 1000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray predictions = new JSONObject(out.toString("UTF-8")).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                places.add(new StringPair(prediction.getString("description"), prediction.getString("place_id")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return places;
    }
}
