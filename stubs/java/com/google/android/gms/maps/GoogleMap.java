// Stand-in for Google Play services maps (not served): GoogleMap, the map a SupportMapFragment hands out.
// It draws nothing; it records the markers added and the camera's last target and zoom.
package com.google.android.gms.maps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** The markers added, in order. */
    public final List<Marker> markers = new ArrayList<>();
    /** Where the camera was last moved, and its zoom. */
    public LatLng cameraTarget;
    public float cameraZoom;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        // Target and zoom are set at once; Google Maps animates the camera there over time.
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }
}
