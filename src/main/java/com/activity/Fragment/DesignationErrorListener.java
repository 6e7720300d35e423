/*
 * Error callback for the designation suggestion request; it does nothing, so the current
 * designations list stays as it was.
 */
package com.activity.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DesignationErrorListener implements Response.ErrorListener {
    final EditProfileFragment fragment;

    DesignationErrorListener(EditProfileFragment editProfileFragment) {
        this.fragment = editProfileFragment;
    }
    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
