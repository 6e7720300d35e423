package com.activity.Fragment;

import android.content.DialogInterface;

/**
 * Closes the dialog. The fragment it holds is never used.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    final EventDetailFragment fragment;

    DismissDialogListener(EventDetailFragment eventdetailfragment) {
        fragment = eventdetailfragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
