// Stand-in for Google Analytics' Tracker (Google Play services, not served): takes the screen names and hits it is
// sent and reports nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
