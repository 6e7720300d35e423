// Stand-in for Google Play services maps (not served): the bounds of a set of points; only the Builder is used.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private LatLngBounds() {
    }

    public static final class Builder {

        public Builder include(LatLng point) {
            // The point is dropped; Google Maps' builder widens the bounds to include it.
            return this;
        }
    }
}
