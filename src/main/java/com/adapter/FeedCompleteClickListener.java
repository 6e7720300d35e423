/*
 * Positive-button handler for the incomplete-profile dialog from FeedConnectResponse. It reaches
 * the feed fragment's activity through the stored response and its adapter, and opens the profile
 * editor there. The fragment must still be attached to an activity when the button is tapped.
 */
package com.adapter;

import android.content.DialogInterface;

import com.activity.Fragment.EditProfileFragment2;
import com.events.app.R;

final class FeedCompleteClickListener implements DialogInterface.OnClickListener {
    final FeedConnectResponse response;

    FeedCompleteClickListener(FeedConnectResponse feedConnectResponse) {
        response = feedConnectResponse;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        // EditProfileFragment2 is a Fragment, so the profile screen replaces the host's main view.
        response.feedAdapter.fragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_view, new EditProfileFragment2()).commit();

    }
}
