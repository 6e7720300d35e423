/*
 * Listener for the Ok button of the event status alert. A click only dismisses that dialog, and
 * the stored fragment is not read.
 */
package com.activity.Fragment;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final EventDetailFragment fragment;

    DismissDialogListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
