/*
 * Error callback for the profile refresh request: it only dismisses the wait dialog, leaving the
 * form with the values loaded from the stored session.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LoginErrorListener implements Response.ErrorListener {
    final EditProfileFragment fragment;
    final ProgressDialog dialog;

    LoginErrorListener(EditProfileFragment editProfileFragment, ProgressDialog dialog) {
        this.fragment=editProfileFragment;
        this.dialog=dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dialog.dismiss();
    }


}
