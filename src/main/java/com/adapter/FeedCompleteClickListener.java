package com.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.activity.Fragment.EditProfileFragment2;

/**
 * Button handler for "Complete" in the profile prompt.
 */
final class FeedCompleteClickListener implements DialogInterface.OnClickListener {
    final FeedConnectResponse response;

    FeedCompleteClickListener(FeedConnectResponse feedConnectResponse) {
        response = feedConnectResponse;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        // The Intent is addressed to EditProfileFragment2.class; startActivity can launch it only
        // if that class is an Activity.
        Intent intent = new Intent(response.feedAdapter.context, EditProfileFragment2.class);
        response.feedAdapter.context.startActivity(intent);

    }
}
