/*
 * Listener attached to the positive Complete button of the incomplete-profile dialog that
 * ConnectResponseListener builds; it keeps that listener in a field.
 */
package com.adapter;

import android.content.DialogInterface;

final class CompleteProfileListener implements DialogInterface.OnClickListener {
    final ConnectResponseListener responseListener;
    CompleteProfileListener(ConnectResponseListener connectResponseListener) {
        responseListener = connectResponseListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
