package com.activity.Fragment;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.events.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the attend response. Status "1" confirms attendance, and status "0" walks the list of
 * invalid fields the server returned.
 */
final class AttendSuccessListener implements Response.Listener {
    final EventDetailFragment fragment;
    final ProgressDialog pDialog;

    AttendSuccessListener(EventDetailFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        pDialog = progressDialog;
    }

    @Override
    public void onResponse(Object object) {
        JSONObject response = (JSONObject)object;
        // The progress dialog is dismissed before the null check, so it closes even on an empty
        // response.
        pDialog.dismiss();

        if (response==null){
            return;
        }
        String status = response.optString("status");
        if(status.equals("1")) {
            Snackbar.make(fragment.coordinatorLayout, "You are Attending this event", Snackbar.LENGTH_SHORT).show();
            // The user now attends: the detail, if still on screen, is loaded again and shows.
            if (fragment.isAdded()) {
                fragment.retryLoad();
            }
        }
        // The invalid fields are shown only while the detail is still on screen.
        else if(status.equals("0") && fragment.isAdded()) {
            try {

                JSONArray invalidArray = response.getJSONObject("error").getJSONArray("invalidData");
                JSONObject json = null;
                for (int i = 0; i < invalidArray.length(); i++) {

                    json = invalidArray.getJSONObject(i);
                    // invalidWhat and invalidWhy are kept on the fragment. After the loop they
                    // hold the last entry handled.
                    fragment.invalidWhat = json.getString("what");
                    fragment.invalidWhy = json.getString("why");

                    // A missing city or country hides the detail view and opens the profile
                    // editor, once: a missing city or country ends the loop.
                    if ((fragment.invalidWhat.equals("city"))||(fragment.invalidWhat.equals("country"))) {
                        if (fragment.loadingLayout.getVisibility()==View.VISIBLE)
                            fragment.loadingLayout.setVisibility(View.GONE);
                        if (fragment.scrollView.getVisibility()==View.VISIBLE)
                            fragment.scrollView.setVisibility(View.GONE);
                        fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.add_more_fragment, new EditProfileFragment()).commit();
                        Toast.makeText(fragment.getContext(),"Please complete your profile!! \nTo attend this event you need to complete your profile",Toast.LENGTH_SHORT).show();
                        break;

                    } else if (fragment.invalidWhat.equals("exceed-limit")) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAlertDialogStyle);
                        alertDialog.setTitle(fragment.invalidWhat).setMessage(fragment.invalidWhy).show();


                    }
                }

            }catch (JSONException exception){
                exception.printStackTrace();
            }

        }


    }
}
