/*
 * Closes the speaker detail dialog when its dismiss button is tapped; with a null dialog the tap
 * does nothing, and the fragment is only stored.
 */
package com.activity.Fragment;

import android.app.AlertDialog;
import android.view.View;

final class SpeakersDismissListener implements View.OnClickListener{
    final SpeakersFragment fragment;
    final AlertDialog dialog;

    SpeakersDismissListener(SpeakersFragment speakersFragment, AlertDialog alertDialog) {
        fragment = speakersFragment;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
