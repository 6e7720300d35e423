/*
 * Shows a single auto-complete search field and swaps its suggestion adapter depending on how the
 * field is engaged; nothing is fetched when the view is created.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.adapter.PlaceAutocompleteAdapter;
import com.adapter.ExhibitorSimpleAdapter;
import com.events.app.R;
import com.network.NetworkUtils;

public final class ExhibitorSearchFragment extends Fragment {
    View rootView;
    private AutoCompleteTextView searchField;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Unlike the other fragments here, the view is inflated anew on every call, so the field
        // and its listeners are rebuilt each time.
        rootView = layoutInflater.inflate(R.layout.exhibitors_search, viewGroup, false);
        searchField = (AutoCompleteTextView) rootView.findViewById(R.id.search_exhibitors);
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus it gets the ExhibitorSimpleAdapter, but a touch ends with ACTION_UP and
                // replaces it with PlaceAutocompleteAdapter. So the adapter in use depends on whether
                // focus came from touch.
                if (hasFocus) {
                    // Both adapter swaps happen only when connected; offline the field keeps
                    // whatever adapter it already had, or none.
                    if (NetworkUtils.isConnected(getContext())) {
                        searchField.setAdapter(new ExhibitorSimpleAdapter(getContext().getApplicationContext(),R.layout.exhibitors_row));
                    }
                }
            }
        });
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (NetworkUtils.isConnected(getContext())) {
                        searchField.setAdapter(new PlaceAutocompleteAdapter(getContext().getApplicationContext()));
                    }
                }
                // Returning false leaves the touch unconsumed, so the field still handles it as
                // usual and takes focus.
                return false;
            }
        });
        return rootView;
    }


}
