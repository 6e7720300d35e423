/*
 * Positive-button handler attached to the Complete button of the incomplete-profile dialog that
 * ExhibitorConnectResponse builds; it holds that response.
 */
package com.adapter;

import android.content.DialogInterface;

final class ExhibitorCompleteClickListener implements DialogInterface.OnClickListener {
    final ExhibitorConnectResponse response;

    ExhibitorCompleteClickListener(ExhibitorConnectResponse connectResponse) {
        response = connectResponse;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
