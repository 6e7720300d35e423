/*
 * Sends the organiser enquiry typed into the message box that OrganiserFragment opens for the
 * Sponsorship and Other choices. The box is closed on every click; a blank message only shows a
 * snackbar, and any other text gets the choice's suffix and goes out as an EnquiryRequest whose
 * two listeners share one progress dialog.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.activity.AppController;
import com.analytics.StringUtils;
import com.events.app.R;

import java.util.HashMap;
import java.util.Map;

final class SendClickListener implements View.OnClickListener {
    final OrganiserFragment fragment;
    final EditText messageText;
    final AlertDialog alertDialog;
    /**
     * Text appended to the message; empty for the Other choice.
     */
    final String suffix;

    SendClickListener(OrganiserFragment organiserFragment, EditText messageText, AlertDialog alertDialog, String suffix) {
        fragment = organiserFragment;
        this.messageText = messageText;
        this.alertDialog = alertDialog;
        this.suffix = suffix;
    }

    @Override
    public final void onClick(View v) {
        String enterMessage = messageText.getText().toString();
        // Dismissed before the check, so a blank message also closes the box and the user must
        // start again from the floating button.
        alertDialog.dismiss();

        if (StringUtils.isNotBlank(enterMessage)) {
            // The suffix is joined with no separator, so the text hello with the Sponsorship
            // suffix ends directly in that marker.
            final String finalMessage = enterMessage+suffix;
            // Uses the fragment's requestSuffix as it stands at this moment, which an earlier
            // attend request may have replaced.
            String enquiryUrl = "https://api.eventsite.example/index.php/v2/auth/" + fragment.requestSuffix;

            final ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity());
            progressDialog.setMessage("Please Wait.....");
            progressDialog.show();
            progressDialog.setCancelable(false);
            Map<String, String> enquiryParam = new HashMap<>();
            enquiryParam.put("user", "encode_" + fragment.user.userId + "_" + fragment.user.token);
            enquiryParam.put("key", fragment.getString(R.string.api_key));
            enquiryParam.put("meinfo", "YOUR_MEINFO_SECRET");
            // The organiser's location field is sent as the entity id, with the entity type fixed
            // to company.
            enquiryParam.put("entity_id", fragment.organiser.location);
            enquiryParam.put("action", "enquiry");
            enquiryParam.put("message", finalMessage);
            enquiryParam.put("entity_type", "company");
            enquiryParam.put("source", fragment.getString(R.string.api_user));
            EnquiryRequest enquiryRequest = new EnquiryRequest(fragment,
                    enquiryUrl,
                    enquiryParam,
                    new EnquiryResponseListener(fragment, progressDialog),
                    new EnquiryErrorListener(fragment, progressDialog));
            AppController.getInstance().addToRequestQueue(enquiryRequest);

        } else {
            Snackbar.make(fragment.coordinatorLayout, "Please enter message", Snackbar.LENGTH_LONG).show();
        }
    }
}
