/*
 * Negative Cancel button handler for the alert dialog shown by ConnectResponseListener; it
 * dismisses the dialog that was clicked.
 */
package com.adapter;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final ConnectResponseListener responseListener;
    CancelDialogListener(ConnectResponseListener connectResponseListener) {
        responseListener = connectResponseListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
