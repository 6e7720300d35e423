/*
 * Handles the reply to the profile refresh queued in EditProfileFragment.onCreateView. The wait
 * dialog is closed first; then, only when status is "1", each userData key is read on its own,
 * written into the stored session, saved through AppController, sent as push tags through
 * OneSignal, and shown by calling populateFields, which reloads the session it just saved.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;

import com.activity.AppController;
import com.android.volley.Response;
import com.model.UserSession;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginResponseListener implements Response.Listener {
    final EditProfileFragment fragment;
    final ProgressDialog dialog;

    LoginResponseListener(EditProfileFragment editProfileFragment, ProgressDialog dialog) {
        fragment = editProfileFragment;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(final Object response) {
        JSONObject jsonResponse = (JSONObject) response;

        dialog.dismiss();


        if (jsonResponse != null) {
            final String status = jsonResponse.optString("status");
            String encodeuserId = null;
            try {
                // encodeuser is read before the status check; if it is missing, the token is saved
                // as null on success.
                encodeuserId = jsonResponse.getString("encodeuser");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A reply whose status is not "1" changes nothing beyond closing the dialog.
            if (status.equals("1")) {
                UserSession profile = null;

                JSONObject jsonObject = null;

                String id = null;
                String userCompany = null;
                String profilepicture = null;
                String about = null;
                String designation = null;
                String cityName = null;
                String countryName = null;
                String phone = null;
                String city = null;
                String country = null;
                String name = null;
                String email = null;

                try {
                    jsonObject = jsonResponse.getJSONObject("userData");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Each key is read in its own try, so a missing key leaves only that variable
                    // null while the others still load.
                    id = jsonObject.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    name = jsonObject.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The raw city key also goes into the fragment's refreshedCity field.
                    fragment.refreshedCity = jsonObject.getString("city");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    country = jsonObject.getString("country");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userCompany = jsonObject.getString("userCompany");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    about = jsonObject.getString("about");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    profilepicture = jsonObject.getString("profilepicture");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    designation = jsonObject.getString("designation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    cityName = jsonObject.getString("cityName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    countryName = jsonObject.getString("countryName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    phone = jsonObject.getString("phone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    city = jsonObject.getString("city");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // country is read a second time with the same key, giving the same value.
                    country = jsonObject.getString("country");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    // A missing email is ignored without a trace and stored as null, so
                    // populateFields leaves the email field empty and focusable.
                    email = jsonObject.getString("email");
                } catch (JSONException e) {

                }

                // The existing session object is updated rather than rebuilt, so fields not set
                // here, such as userType, keep their stored values.
                profile = AppController.getInstance().getLoginInfo();

                profile.userId = id;
                profile.email = email;
                profile.userName = name;
                profile.cityName = cityName;
                profile.countryName = countryName;
                // The city and country keys are stored as placeId and countryCode, and cityName
                // and countryName hold the display names; populateFields uses placeId and
                // countryCode to choose the city text.
                profile.placeId = city;
                profile.countryCode = country;
                profile.company = userCompany;
                profile.designation = designation;
                profile.phone = phone;


                // Picture URLs containing the graph host checked here have http: replaced by
                // https:, and all other URLs are kept as given.
                if (profilepicture != null && profilepicture.contains("graph.facebook.com")) {
                    profile.imageUrl = profilepicture.replace("http:", "https:");
                } else {
                    profile.imageUrl = profilepicture;
                }
                profile.token = encodeuserId;
                profile.about = about;

                AppController appController = AppController.getInstance();
                appController.saveLoginInfo(profile);

                // The tags carry the user id, login_value true and the fragment's versionNum; a
                // failed put is only printed.
                JSONObject tags = new JSONObject();

                try {
                    tags.put("user_id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    tags.put("login_value", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    tags.put("version_num", fragment.versionNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OneSignal.sendTags(tags);
                // Runs after saveLoginInfo so that populateFields, which rereads the session from
                // AppController, shows the refreshed values.
                fragment.populateFields();
            }

        }
    }
}
