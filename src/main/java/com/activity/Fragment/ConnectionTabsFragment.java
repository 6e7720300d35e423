/*
 * Builds a two-tab host in code, with "MY CONNECTIONS" showing ConnectionListFragment and
 * "REQUEST" showing PendingRequestFragment, each tab given its own argument bundle. Each time the
 * view is created, it also stores the current time as the moment the connections were last viewed.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.events.app.R;

public final class ConnectionTabsFragment extends Fragment {

    private FragmentTabHost tabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment instance is kept across configuration changes, but a new tab host is still
        // built on every onCreateView.
        setRetainInstance(true);
        tabHost = new FragmentTabHost(getActivity());
        // The tabs run through the child fragment manager, so their fragments are nested inside
        // this one.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.layout.myconnection);
        // Bundle each Fragments arguments
        Bundle args = new Bundle();
        args.putInt("Arg for Frag1", 1);
        String title = "MY CONNECTIONS";
        tabHost.addTab(
                tabHost.newTabSpec("Connection")
                        .setIndicator(title),
                ConnectionListFragment.class, args);

        // A fresh bundle keeps the first tab's key out of the second tab's arguments.
        args = new Bundle();
        args.putInt("Arg for Frag2", 2);
        tabHost.addTab(
                tabHost.newTabSpec("Request")
                        .setIndicator("REQUEST"),
                PendingRequestFragment.class, args);

        // Remember when the connections were last viewed
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        // The value is stored as epoch milliseconds under "connection_last_seen" in the private
        // preferences file; commit writes synchronously before the view is returned.
        prefsEditor.putLong("connection_last_seen", System.currentTimeMillis());
        prefsEditor.commit();

        return tabHost;
    }

}
