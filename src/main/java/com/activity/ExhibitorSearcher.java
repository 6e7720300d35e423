package com.activity;

import com.analytics.ApiConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.model.Exhibitor;
import com.model.ExhibitorResponse;
import com.model.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        HttpURLConnection connection = null;
        try {
            UserSession session = AppController.getInstance().getLoginInfo();
            URL url = new URL(ApiConfig.apiBaseUrl + "index.php/listing/exhibitors?event=" + session.eventId
                    + "&search=" + URLEncoder.encode(text, "UTF-8") + "&max_result=" + ApiConfig.requestTimeout
                    + "&page=1" + AppController.getInstance().getUserQuery("abc"));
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
            ExhibitorResponse response = new Gson().fromJson(out.toString("UTF-8"), ExhibitorResponse.class);
            if (response != null && response.exhibitors != null) {
                for (ExhibitorResponse.Exhibitor item : response.exhibitors) {
                    Exhibitor exhibitor = new Exhibitor();
                    exhibitor.id = item.id;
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
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return exhibitors;
    }
}
