/*
 * Negative-button handler for the incomplete-profile dialog shown by ExhibitorConnectResponse; a
 * tap just dismisses that dialog.
 */
package com.adapter;

import android.content.DialogInterface;

final class ExhibitorCancelClickListener implements DialogInterface.OnClickListener {
    final ExhibitorConnectResponse response;

    ExhibitorCancelClickListener(ExhibitorConnectResponse connectResponse) {
        response = connectResponse;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
