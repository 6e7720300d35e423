/*
 * Negative-button handler for the incomplete-profile dialog shown by FeedConnectResponse; a tap
 * dismisses the dialog and changes nothing else.
 */
package com.adapter;

import android.content.DialogInterface;

final class FeedCancelClickListener implements DialogInterface.OnClickListener {
    final FeedConnectResponse response;

    FeedCancelClickListener(FeedConnectResponse feedConnectResponse) {
        response = feedConnectResponse;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
