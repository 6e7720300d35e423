/*
 * Shows an event's venue name and address and puts a marker for it on a Google map. The event
 * comes from the hosting activity's intent. The view is built once and reused. updateMapContent
 * fills in the venue text, switches to the problem view when there is no venue and no network, and
 * asks the child SupportMapFragment for its map. Tapping the problem view repeats that update once
 * the network is back.
 */
package com.activity.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.events.app.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.model.EventInfo;
import com.network.NetworkUtils;

public final class EventMapFragment extends Fragment {

    LinearLayout mapContainer;
    View problemView;
    Context context;
    private LatLng eventLatLng;
    private Marker eventMarker;
    private TextView venueNameView;
    private TextView venueAddressView;
    Toolbar toolbar;
    private EventInfo event;

    private View rootView;

    public EventMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built on the first call is reused, so updateMapContent is not run again by a
        // later onCreateView. It is detached from the container before being returned.
        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.map, container, false);
        // Must hold a non-null EventInfo under "Event Model", because updateMapContent reads its
        // fields without checking.
        event = (EventInfo) getActivity().getIntent().getSerializableExtra("Event Model");

        context = getContext();
        venueNameView = (TextView) rootView.findViewById(R.id.tv_vanue);
        venueAddressView = (TextView) rootView.findViewById(R.id.tv_vanue_address);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        problemView = rootView.findViewById(R.id.con_problem_view);
        mapContainer = (LinearLayout) rootView.findViewById(R.id.mapView);

        // Runs after every view field is assigned, because it touches the text views, the map
        // container and the problem view.
        updateMapContent();
        problemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline the problem view stays visible and nothing is loaded, so the map is
                // only refreshed once the network is back.
                if (NetworkUtils.isNetworkAvailable(getContext())) {

                    if (problemView.getVisibility() == View.VISIBLE) {
                        problemView.setVisibility(View.GONE);
                    }
                    if (mapContainer.getVisibility() == View.GONE) {
                        mapContainer.setVisibility(View.VISIBLE);
                    }
                    updateMapContent();
                } else {
                    if (problemView.getVisibility() == View.GONE) {
                        problemView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    void updateMapContent() {
        // The address is written only when a venue name exists. Otherwise the address view keeps
        // what it held before.
        if (event.venueName != null) {
            venueNameView.setText(event.venueName);
            venueAddressView.setText(event.venueAddress);
        } else {
            // The problem view replaces the map only when the venue name is missing and there is
            // no network. With a network, the "no venue" text is shown instead.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                if (mapContainer.getVisibility() == View.VISIBLE){
                    mapContainer.setVisibility(View.GONE);
                }
                if (problemView.getVisibility() == View.GONE){
                    problemView.setVisibility(View.VISIBLE);
                }
            } else {
                venueNameView.setText(R.string.no_venue);
            }
        }
        // The map fragment is looked up in the child fragment manager, so R.id.map must belong to
        // this fragment's layout.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The callback runs once the map is ready, after this method has returned. It still runs
        // in the offline case, where the map container is hidden.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                if (event.latitude != null && event.longitude != null) {
                    // The coordinates are stored as strings and parsed as floats, so a value that
                    // is not numeric throws NumberFormatException inside the callback.
                    eventLatLng = new LatLng(Float.parseFloat(event.latitude), Float.parseFloat(event.longitude));

                    eventMarker = googleMap.addMarker(new MarkerOptions().position(eventLatLng).title(event.name));
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(eventMarker.getPosition());
                    // Moves the camera to the event at zoom 16, without using the bounds built
                    // above.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(eventLatLng, 16.0F));
                }

            }

        });

    }

    @Override
    public void onResume() {
        // Reports a screen view named "Map" after the package name that readPackageName gives.
        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc") + ",Map");

        super.onResume();
    }

}
