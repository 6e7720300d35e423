/*
 * Runs one blocking search of the event's exhibitor listing and maps each returned record into an
 * Exhibitor for display. The query combines the logged-in session's event, the URL-encoded text, a
 * result cap of ApiConfig.requestTimeout and the user query from AppController. Only page 1 is
 * asked for.
 */
package com.activity;

import com.analytics.ApiConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.model.Exhibitor;
import com.model.ExhibitorResponse;
import com.model.UserSession;

import com.network.NetworkUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Exhibitors of the chosen event whose name matches a text, from the exhibitor listing.
 */
public final class ExhibitorSearcher {

    /**
     * Blocking search (the suggestion filters call it on their worker thread); a failed search
     * gives an empty list.
     */
    public List<Exhibitor> search(String text) {
        List<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
        try {
            UserSession session = AppController.getInstance().getLoginInfo();
            // The same ApiConfig.requestTimeout value also sets the timeout after multiplying by
            // 1000, so 10 gives 10000.
            String json = NetworkUtils.fetch(ApiConfig.apiBaseUrl + "index.php/listing/exhibitors?event=" + session.eventId
                    + "&search=" + URLEncoder.encode(text, "UTF-8") + "&max_result=" + ApiConfig.requestTimeout
                    + "&page=1" + AppController.getInstance().getUserQuery(), ApiConfig.requestTimeout * 1000);
            ExhibitorResponse response = new Gson().fromJson(json, ExhibitorResponse.class);
            // Gson yields null for an empty body, and a response without an exhibitors array adds
            // nothing; either way the list stays empty.
            if (response != null && response.exhibitors != null) {
                for (ExhibitorResponse.Exhibitor item : response.exhibitors) {
                    Exhibitor exhibitor = new Exhibitor();
                    exhibitor.id = item.id;
                    // Some fields are renamed in the copy: name becomes title, logo becomes
                    // logoUrl and boothNo becomes booth.
                    exhibitor.title = item.name;
                    exhibitor.city = item.city;
                    exhibitor.country = item.country;
                    exhibitor.website = item.website;
                    exhibitor.logoUrl = item.logo;
                    exhibitor.booth = item.boothNo;
                    exhibitor.connectStatus = item.connectStatus;
                    exhibitor.description = item.description;
                    exhibitors.add(exhibitor);
                }
            }
        } catch (IOException | JsonSyntaxException e) {
            // Both caught errors arise before any row is added, so they leave the returned list
            // empty.
            e.printStackTrace();
        }
        return exhibitors;
    }
}
