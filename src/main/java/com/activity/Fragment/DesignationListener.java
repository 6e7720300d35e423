/*
 * Turns the designation reply, a JSON array of objects with text and code keys, into
 * DesignationItem entries in the fragment's designations list, which the designation field's
 * AutoCompleteAdapter reads.
 */
package com.activity.Fragment;

import com.android.volley.Response;
import com.model.DesignationItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DesignationListener implements Response.Listener {
    final EditProfileFragment fragment;

    DesignationListener(EditProfileFragment editProfileFragment) {
        this.fragment = editProfileFragment;
    }
    @Override
    public void onResponse(Object response) {
        JSONArray array = (JSONArray) response;

        // Clearing in place keeps the same list object that the AutoCompleteAdapter was given.
        fragment.designations.removeAll(fragment.designations);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = (JSONObject) array.get(i);

                // An element without a text or code key is skipped with a printed trace, and the
                // remaining elements still load.
                final String name = object.getString("text");
                final String code = object.getString("code");

                fragment.designations.add(new DesignationItem(name, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
}
