/*
 * Drives a profile-completion form: on creation it fills the fields from the stored login session,
 * then posts a refresh request whose LoginResponseListener saves the server copy and calls
 * populateFields again. City suggestions come from PlaceAutocompleteAdapter, and designation
 * suggestions from a JSON list that DesignationListener writes into the shared designations list.
 * Submitting runs validateForm, and saveProfile copies the trimmed values into the session; when a
 * new picture was picked, UploadImageTask uploads it first, then updateProfile posts the details.
 * A successful update saves the session, marks the user as logged in and replaces the activity
 * with MainActivity. The helper classes in the package read and write userAgent, versionNum,
 * designations and refreshedCity directly.
 */
package com.activity.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.adapter.AutoCompleteAdapter;
import com.adapter.PlaceAutocompleteAdapter;
import com.analytics.CircleTransform;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.events.app.R;
import com.image.BitmapHelper;
import com.image.ImagePicker;
import com.model.DesignationItem;
import com.model.StringPair;
import com.model.UserSession;
import com.network.ApiRequest2;
import com.network.NetworkUtils;
import com.onesignal.OneSignal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class EditProfileFragment extends Fragment {

    /**
     * Header value from AppController, sent as User-Agent by DesignationRequest,
     * UpdateHeaderRequest and the update request built in updateProfile.
     */
    String userAgent;
    private String eventQuery;
    private String userQuery;
    /**
     * App version read in onCreateView; LoginResponseListener sends it as the version_num push
     * tag.
     */
    String versionNum;
    /**
     * City label of the last suggestion picked, or the session's city name once populateFields has
     * run.
     */
    protected String selectedCity = null;
    protected String countryName = null;
    /**
     * Place id from a picked city suggestion or from the session; updateProfile sends it as
     * place_id, and populateFields uses it to choose the city text.
     */
    protected String placeId;
    /**
     * Loaded from the session in populateFields and copied back in saveProfile; populateFields
     * shows a country only when this is non-null.
     */
    protected String countryCode;
    private String cityText = "";
    /**
     * Set to 1 after a picture is picked; saveProfile then uploads photoFile before updating, and
     * UploadImageTask.onPostExecute resets it to 0.
     */
    private int imageSelected = 0;
    private ByteArrayOutputStream imageBuffer;
    private boolean loading = false;
    private final String screenName = "Profile Page Screen";
    private LocationManager locationManager;
    private byte[] imageBytes = null;
    /**
     * Created in UploadImageTask.onPreExecute and cancelled in its onPostExecute.
     */
    ProgressDialog progressDialog;
    private Button submitButton, logoutButton;
    private String emptyText = "";
    private EditText nameField, emailField, aboutField, companyField, mobileField, locationEdit;
    private AutoCompleteTextView designationField, cityField;
    /**
     * Written by LoginResponseListener from the city key of the refresh reply.
     */
    String refreshedCity = null;
    /**
     * JPEG written by saveBitmapToFile in onActivityResult; UploadImageTask sends this file as the
     * image part.
     */
    private File photoFile;
    String requestQuery;
    /**
     * Session object from AppController; saveProfile edits its fields before updateProfile sends
     * them, and the response handlers save it back through AppController.
     */
    private UserSession profile;

    private Pattern emailPattern;
    private Matcher emailMatcher;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private CoordinatorLayout coordinatorLayout;
    private boolean flag = false;
    private String city = null, country = null;
    /**
     * Copied from the session in populateFields and written back in saveProfile, so the saved
     * profile keeps its type.
     */
    private Integer userType;
    private ImageView profileImage;
    /**
     * DesignationListener clears and refills this list in place, and the designation adapter is
     * built on the same object.
     */
    ArrayList<DesignationItem> designations;

    // Switches mobile data on through the hidden ConnectivityManager service API.
    private static void turnOnMobileData(Context context) throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ConnectivityManager dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the private mService field of the concrete ConnectivityManager class; any of the
        // declared reflection exceptions propagate to the snackbar handlers, which only print
        // them.
        Field serviceField = Class.forName(dataManager.getClass().getName()).getDeclaredField("mService");
        serviceField.setAccessible(true);
        Object service = serviceField.get(dataManager);
        Method dataMtd = Class.forName(service.getClass().getName())
                .getDeclaredMethod("setMobileDataEnabled", boolean.class);
        dataMtd.setAccessible(true);
        // The argument is always true, so this call can only turn data on.
        dataMtd.invoke(service, true);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.edit_profile, container, false);
        // ADJUST_RESIZE shrinks the layout above the soft keyboard rather than letting the
        // keyboard cover the lower fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabBottom);

        // The host activity's toolbar and bottom tabs are hidden while the form is shown.
        if (toolbar.getVisibility() == View.VISIBLE)
            toolbar.setVisibility(View.GONE);
        if (tabLayout.getVisibility() == View.VISIBLE)
            tabLayout.setVisibility(View.GONE);


        // This can be null when no login is stored; the form filling below checks for that.
        profile = AppController.getInstance().getLoginInfo();
        loading = false;
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        // The same private preference file that updateProfile later writes USER_LOGGED_IN into.
        preferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);


        // eventQuery is appended to the designation URL, and userQuery to the refresh and update
        // query strings.
        eventQuery = AppController.getInstance().getEventQuery();
        userQuery = AppController.getInstance().getUserQuery();
        userAgent = AppController.getInstance().getUserAgent();

        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // The toolbar reference is looked up again inside the inflated layout, replacing the
        // activity toolbar hidden above.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        profileImage = (ImageView) rootView.findViewById(R.id.profileEditImage);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        // Created before any listener below can fire, because DesignationListener and the
        // designation adapter both use it.
        designations = new ArrayList<>();

        Snackbar.make(coordinatorLayout, "Please complete your profile to attend event & access app", Snackbar.LENGTH_LONG).show();

        designationField = (AutoCompleteTextView) rootView.findViewById(R.id.actv_designation);
        cityField = (AutoCompleteTextView) rootView.findViewById(R.id.actv_loaction);


        versionNum = AppController.getInstance().getAppVersion("abc");

        // City suggestions need the network, so the adapter is attached only when a connection
        // exists; otherwise a snackbar offers TURN ON, which calls turnOnMobileData.
        cityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        cityField.setAdapter(new PlaceAutocompleteAdapter(getContext()));
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG).setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    turnOnMobileData(getContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        snackbar.getView();
                        snackbar.show();
                    }

                }

            }
        });

        // Repeats the focus logic on each finger lift, because tapping a field that already has
        // focus fires no focus change; returning false lets the text field still handle the touch.
        cityField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        cityField.setAdapter(new PlaceAutocompleteAdapter(getContext()));
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG).setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    turnOnMobileData(getContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        snackbar.getView();
                        snackbar.show();
                    }

                }
                return false;
            }
        });

        designationField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Each time the field gains focus a new request is queued, and the adapter is
                    // attached at once with the list that DesignationListener fills when the reply
                    // arrives.
                    String url = "https://eventhub.example/json/autosuggest/designation/designation_autocomplete.json" + eventQuery;
                    JsonArrayRequest arrReq = new DesignationRequest(EditProfileFragment.this, url, new DesignationListener(EditProfileFragment.this), new DesignationErrorListener(EditProfileFragment.this));
                    AppController.getInstance().addToRequestQueue(arrReq);
                    designationField.setAdapter(new AutoCompleteAdapter(getContext(), designations));
                }
            }
        });

        cityField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Suggestion rows are StringPair items: first is the city label put into the
                // field, second the place id later sent by updateProfile.
                final StringPair item = (StringPair) parent.getItemAtPosition(position);
                selectedCity = item.first;
                cityField.setText(selectedCity);
                placeId = item.second;
            }
        });

        nameField = (EditText) rootView.findViewById(R.id.user_name);
        emailField = (EditText) rootView.findViewById(R.id.user_email);
        companyField = (EditText) rootView.findViewById(R.id.user_company);
        // locationEdit is bound to the same view id as cityField.
        locationEdit = (EditText) rootView.findViewById(R.id.actv_loaction);
        logoutButton = (Button) rootView.findViewById(R.id.hjd);

        logoutButton.setVisibility(View.GONE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AppController appController = AppController.getInstance();
                appController.clearLoginDetail();
                final JSONObject tags = new JSONObject();
                try {
                    tags.put("login_value", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OneSignal.sendTags(tags);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("islogout", true);
                editor.commit();
            }
        });


        mobileField = (EditText) rootView.findViewById(R.id.user_mobile_number);
        aboutField = (EditText) rootView.findViewById(R.id.user_about_edit);


        // The session is read again and populateFields fills the form; the city text set right
        // after it replaces the one populateFields wrote.
        if (profile != null) {
            profile = AppController.getInstance().getLoginInfo();
            populateFields();
            city = profile.cityName;
            country = profile.countryName;
            nameField.setText(profile.userName);

            // City Pune with country India gives "Pune, India"; a country alone gives just
            // "India", which then fails validateForm's comma check until the user edits it.
            if (city != null && city != "") {
                if (country != null) {
                    cityField.setText(city + ", " + country);
                } else {
                    cityField.setText(city);
                }
            } else {
                if (country != null) {
                    cityField.setText(country);
                } else {
                    cityField.setText("");
                }
            }
        }
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 6.0 the storage permission is granted at install, so the picker
                // opens at once; from 6.0 on it opens only if WRITE_EXTERNAL_STORAGE is already
                // granted, and otherwise a snackbar asks the user to enable it without requesting
                // it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ImagePicker.pickImage(getActivity());
                } else {
                    if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        ImagePicker.pickImage(getActivity());
                    } else
                        Snackbar.make(coordinatorLayout, "In order to change profile image please enable storage permission", Snackbar.LENGTH_INDEFINITE).show();
                }

            }
        });

        final String userId = profile.userId;
        // The refresh query carries the session user id and action Refresh_Details, followed by
        // userQuery.
        requestQuery = "?Screen=Edit_Profile&User_id="+profile.userId+"&action=Refresh_Details"+userQuery;

        
        String url = "https://serve.eventhub.example/index.php/v2/auth/"+requestQuery;
        preferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        // The non-cancelable dialog stays up until LoginResponseListener or LoginErrorListener
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("Please Wait...");
        dialog.show();
        dialog.setCancelable(false);

        Map map = new HashMap();
        // user carries the id and session token as encode_<id>_<token>, the same form used by
        // updateProfile and the image upload.
        map.put("user", "encode_" + userId + "_" + profile.token);
        map.put("key", getString(R.string.api_key));
        map.put("meinfo","MEINFO_KEY_PLACEHOLDER");
        map.put("action","signup");


        LoginResponseListener responseListener;
        LoginErrorListener errorListener;
        UpdateHeaderRequest refreshRequest;

        responseListener = new LoginResponseListener(this, dialog);
        errorListener = new LoginErrorListener(this, dialog);
        // UpdateHeaderRequest adds the User-Agent header; on status 1 LoginResponseListener saves
        // the server copy of the profile and calls populateFields, which overwrites the fields
        // filled above.
        refreshRequest = new UpdateHeaderRequest(this, url, map, responseListener, errorListener);
        AppController.getInstance().addToRequestQueue(refreshRequest);
        return rootView;
    }

    /**
     * Offers TURN ON when offline; otherwise it saves only when every validateForm check passes.
     */
    public void submitForm() {
        if (!isNetworkAvailable()) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG).setAction("TURN ON", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        turnOnMobileData(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            snackbar.getView();
            snackbar.show();
        } else {
            if (validateForm())
                saveProfile();
        }
    }

    private void logout(View view) {
        AppController.getInstance().clearLoginDetail();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Checks city, name, email, company, designation and mobile in that order, stops at the first
     * failure and focuses that field, and returns true only when all pass; it also clears errors
     * on some other fields.
     */
    private boolean validateForm() {
        boolean result = false;

        final String email = emailField.getText().toString();
        final String name = nameField.getText().toString();
        final String company = companyField.getText().toString();
        final String designation = designationField.getText().toString();


        // The city text needs at least five characters and a comma, which saveProfile relies on to
        // split city from country: "Pune, India" passes, while "Pune" and "Pune India" fail.
        if (cityField.getText().toString().length() < 5 || !cityField.getText().toString().contains(",")) {

            nameField.setError(null);
            designationField.setError(null);
            companyField.setError(null);
            cityField.requestFocus();
            cityField.setError("Please Enter Your City,Country");
        } else {


            final String about = aboutField.getText().toString();
            final String emailValue = email.trim();
            final String nameValue = name.trim();
            final String companyValue = company.trim();
            final String designationValue = designation.trim();
            final String aboutValue = about.trim();

            // A name made only of spaces is empty after trimming and so fails too.
            if (nameField.getText().toString().length() == 0 || nameValue.equals("")) {
                nameField.requestFocus();
                designationField.setError(null);
                companyField.setError(null);
                nameField.setError("Please enter your Name");
            } else {
                boolean emailFlag;
                if (emailValue.length() < 0) {
                    emailFlag = false;
                } else {
                    emailPattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$", Pattern.CASE_INSENSITIVE);
                    emailMatcher = emailPattern.matcher(emailValue);
                    emailFlag = emailMatcher.matches();
                }
                if (!emailFlag) {
                    emailField.requestFocus();
                } else {
                    if (companyValue.length() == 0 || companyValue.equals("")) {
                        companyField.requestFocus();
                        nameField.setError(null);
                        designationField.setError(null);
                        companyField.setError("Please enter your Company");
                    } else {
                        if (designationValue.length() == 0 || designationValue.equals("")) {
                            designationField.requestFocus();
                            nameField.setError(null);
                            companyField.setError(null);
                            designationField.setError("Please enter your Designation");
                        } else {

                            // The mobile text must be digits only and 6 to 16 characters long:
                            // "98765" is too short, "9876543210" passes, and "+919876543210" fails
                            // on the plus sign.
                            if (mobileField.getText().toString().matches("[0-9]+") && mobileField.getText().toString().length() > 5
                                    && mobileField.getText().toString().length() < 17) {
                                result = true;
                            } else {
                                mobileField.requestFocus();
                                nameField.setError(null);
                                designationField.setError(null);
                                companyField.setError(null);
                                mobileField.setError("Please enter valid mobile number");
                            }
                        }
                    }
                }
            }
        }
        return result;

    }


    /**
     * Copies the trimmed form values into the session object; nothing is stored through
     * AppController until updateProfile gets status 1.
     */
    private void saveProfile() {

        final String email = emailField.getText().toString().trim();
        final String name = nameField.getText().toString();
        final String company = companyField.getText().toString();
        final String designaton = designationField.getText().toString();
        // validateForm made sure a comma exists, so index 1 is present; the -1 limit keeps a
        // trailing empty part, so "Pune," gives city "Pune" and an empty country, and in "A, B, C"
        // everything after the second comma is dropped.
        final String[] locationParts = cityField.getText().toString().split(",", -1);
        final String countryPart = locationParts[1];
        final String cityPart = locationParts[0];
        final String mobile = mobileField.getText().toString();
        final String about = aboutField.getText().toString().trim();


        final String emailValue = email.trim();
        final String nameValue = name.trim();
        final String companyValue = company.trim();
        final String designeationValue = designaton.trim();
        final String countryValue = countryPart.trim();
        final String cityValue = cityPart.trim();
        final String mobileValue = mobile.trim();
        final String addressLineValue = "".trim();


        profile.userName = nameValue;
        profile.about = about;
        profile.company = companyValue;
        profile.designation = designeationValue;
        profile.countryName = countryValue;
        profile.cityName = cityValue;
        // The address line is always stored as an empty string.
        profile.addressLine = addressLineValue;
        profile.placeId = placeId;
        profile.countryCode = countryCode;
        profile.phone = mobileValue;
        profile.userType = userType;


        if (about.isEmpty()) {

        }

        // With a new picture the upload runs first and calls updateProfile only when it reports
        // status 1; otherwise the details are posted at once.
        if (imageSelected == 1) {
            new UploadImageTask().execute();
        } else {
            updateProfile();
        }


    }

    private void updateProfile() {
        // The update query carries action Update_Details; the city reaches the server only as
        // place_id, while the city and country names stay in the local session.
        requestQuery = "?Screen=Edit_Profile&User_id="+profile.userId+"&action=Update_Details"+userQuery;

        String url = "https://serve.eventhub.example/index.php/v2/auth/"+requestQuery;
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("Please Wait...");
        dialog.show();
        dialog.setCancelable(false);


        HashMap map = new HashMap();
        map.put("key", getString(R.string.api_key));
        map.put("source", "android");
        map.put("meinfo","MEINFO_KEY_PLACEHOLDER");
        map.put("user", "encode_" + profile.userId + "_" + profile.token);
        map.put("phone", profile.phone);
        map.put("name", profile.userName);
        map.put("place_id", profile.placeId);
        map.put("company", profile.company);
        map.put("designation", profile.designation);
        map.put("about", profile.about);


        ApiRequest2 updateRequest;

        updateRequest = new ApiRequest2(url, map, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonResponse = (JSONObject) response;
                // A reply whose status is not "1" means the server did not update the profile.
                if (!"1".equals(jsonResponse.optString("status"))) {
                    dialog.dismiss();
                    Snackbar.make(coordinatorLayout, "Could not update details", Snackbar.LENGTH_LONG).show();
                    return;
                }


                // getString throws on a missing key, which ends these assignments early; the catch
                // is empty, so the session is still saved and the screen still left.
                try {

                    JSONObject userdata = jsonResponse.getJSONObject("userData");
                    // The reply's encodeuser value becomes the token used in later requests.
                    profile.token = jsonResponse.getString("encodeuser");

                    final String userId = userdata.getString("id");
                    profile.userId = userId;
                    profile.imageUrl = userdata.getString("profilepicture");
                    if(profile.userType!=0 && profile.userType!=1 && profile.userType!=3){
                        profile.imageUrl = userdata.getString("profilepicture");
                    }




                } catch (JSONException e) {
                }

                final AppController appController = AppController.getInstance();
                appController.saveLoginInfo(profile);
                // USER_LOGGED_IN goes into the private preference file opened in onCreateView.
                SharedPreferences.Editor edit = preferences.edit();

                edit.putBoolean("USER_LOGGED_IN", true);
                edit.commit();

                final Intent i = new Intent(getActivity(), MainActivity.class);


                // The current activity is finished and MainActivity is started in its place, then
                // the dialog is closed and a toast confirms the save.
                getActivity().finish();
                startActivity(i);
                dialog.dismiss();
                Toast.makeText(getContext(), "Saved Successfully!", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // RETRY runs the same checks as submitForm but does nothing when offline instead
                // of showing the TURN ON snackbar.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Could not update details", Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isNetworkAvailable()) {
                                if (validateForm())
                                    saveProfile();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                snackbar.getView();
                snackbar.show();

            }
        }) {
            @Override

            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap();

                // As in the helper request classes, only User-Agent is sent.
                params.put("User-Agent", userAgent);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(updateRequest);
    }


    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Uploads photoFile as a multipart POST off the main thread and, when the server answers with
     * status 1, continues with updateProfile.
     */
    private final class UploadImageTask extends AsyncTask<Object, Object, Object> {
        String apiKey = "UPLOAD_KEY_PLACEHOLDER";
        private long contentLength = 0;

        @Override
        protected Object doInBackground(final Object[] params) {
            return uploadImage();

        }

        /**
         * Returns the server's status text, the raw body, or an error message; onPostExecute
         * treats only "1" as success.
         */
        private String uploadImage() {
            String result;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://serve.eventhub.example/index.php/v2/auth/");
            try {

                ProgressEntity entity = new ProgressEntity(new ProgressEntity.ProgressListener() {
                    @Override
                    public void onProgress(long progress) {
                        publishProgress((int) ((float) progress / contentLength * 100.0F));
                    }
                });

                FileBody imageBody = new FileBody(photoFile);
                entity.addPart("image", imageBody);
                entity.addPart("key", new StringBody(apiKey));
                // The user part uses the same encode_<id>_<token> form as the other requests.
                entity.addPart("user", new StringBody("encode_" + profile.userId + "_" + profile.token));
                contentLength = entity.getContentLength();
                post.setEntity(entity);


                HttpResponse response = httpClient.execute(post);
                HttpEntity responseEntity = response.getEntity();
                // Only HTTP 202 counts as a reply: its JSON status is returned, or the raw body
                // when it is not JSON; any other code or an I/O exception yields a message, so
                // onPostExecute reports failure.
                if (response.getStatusLine().getStatusCode() == 202) {
                    String res = EntityUtils.toString(responseEntity);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        result = jsonObject.getString("status");
                    } catch (JSONException e) {
                        result = res;
                        e.printStackTrace();
                    }
                } else {
                    result = "Failed to upload image ";
                }
            } catch (ClientProtocolException e) {
                result = e.toString();
            } catch (IOException e) {
                result = e.toString();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Runs on the main thread; imageSelected is cleared whether the upload worked or not,
            // so a retry through saveProfile goes straight to updateProfile.
            imageSelected = 0;
            progressDialog.cancel();
            if (result.equals("1"))

                updateProfile();
            else {
                Snackbar.make(coordinatorLayout, "Failed to upload Image", Snackbar.LENGTH_SHORT).show();
            }


            super.onPostExecute(result);

        }

        @Override
        protected void onProgressUpdate(final Object[] values) {
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the fragment field so onPostExecute can cancel it.
            progressDialog = new ProgressDialog(getContext());

            progressDialog.setTitle("Please wait");
            progressDialog.show();
            super.onPreExecute();
        }


    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The camera result carries a small thumbnail in the data extra; that bitmap is written to
        // photoFile for upload, while BitmapHelper loads the preview shown in profileImage.
        if (requestCode == ImagePicker.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            imageSelected = 1;
            try {
                // File names are IMG_ plus the local time to the second; saveBitmapToFile deletes
                // a file of the same name, so two picks in the same second share one file.
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String timeStamp = timeFormat.format(new Date());
                final Bundle extras = data.getExtras();

                final Bitmap thumbnail = extras.getParcelable("data");

                String time = "IMG_" + timeStamp;
                photoFile = saveBitmapToFile(thumbnail, time);


                final Bitmap bitmap = BitmapHelper.loadCameraImage(data, profileImage, getContext());
                imageBuffer = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageBuffer);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (requestCode == ImagePicker.REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {

            try {
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String timeStamp = timeFormat.format(new Date());
                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column of the first cursor row.
                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                cursor.close();

                File sourceFile = new File(imgDecodableString);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 decodes one pixel in eight per side, so a 4000x3000 photo becomes
                // 500x375, which is then scaled to 200x200 without keeping its aspect ratio.
                options.inSampleSize = 8;

                Bitmap sampledBitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(),
                        options);

                Bitmap photo = Bitmap.createScaledBitmap(sampledBitmap, 200, 200, true);
                String time = "IMG_" + timeStamp;
                photoFile = saveBitmapToFile(photo, time);


                final Bitmap bitmap = BitmapHelper.loadGalleryImage(data, profileImage, getContext());
                imageBuffer = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageBuffer);
                imageBytes = imageBuffer.toByteArray();
                // Set only once the picked image was decoded and written for the upload.
                imageSelected = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Writes the bitmap as a full-quality JPEG under an eventhub folder of external storage,
     * creating the folder and replacing any file of the same name; a write error is only printed,
     * and the File is returned either way.
     */
    private static File saveBitmapToFile(final Bitmap photo, final String imageName) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/eventhub");
        if (!directory.exists()) {
            File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + "/eventhub/");
            wallpaperDirectory.mkdirs();
        }

        final File file = new File(new File(Environment.getExternalStorageDirectory() + "/eventhub/"), imageName);
        if (file.exists()) {
            file.delete();
        }

        try {
            final FileOutputStream output = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * Reloads the session from AppController and copies it into the form, treating the text "null"
     * as absent for about, company, designation, phone and placeId. It runs from onCreateView and
     * again from LoginResponseListener after a refresh.
     */
    final void populateFields() {
        if (profile != null) {
            profile = AppController.getInstance().getLoginInfo();
            nameField.setText(profile.userName);

            String city = profile.cityName;
            String country = profile.countryName;

            if (city != null && city != "") {
                if (country != null) {
                    cityField.setText(city + ", " + country);
                } else {
                    cityField.setText(city);
                }
            } else {
                if (country != null) {
                    cityField.setText(country);
                } else {
                    cityField.setText("");
                }
            }
            if (profile.email != null) {
                emailField.setText(profile.email);
            } else {
                // Without a stored email the field is left empty and made focusable for typing
                // one.
                emailField.setFocusable(true);
            }

            // userType is kept here so saveProfile can write it back unchanged.
            userType = profile.userType;
            if (profile.about != null && !profile.about.equals("null"))
                aboutField.setText(profile.about);

            if (profile.company != null && !profile.company.equals("null"))
                companyField.setText(profile.company);

            if (profile.designation != null && !profile.designation.equals("null"))
                designationField.setText(profile.designation);

            // A phone stored with a prefix shows only what follows the first hyphen:
            // "91-9876543210" shows as "9876543210".
            if (profile.phone != null && !profile.phone.equals("null"))
                if (profile.phone.contains("-")) {
                    mobileField.setText(profile.phone.substring(profile.phone.indexOf("-") + 1));
                } else {
                    mobileField.setText(profile.phone);
                }
            else
                mobileField.setText("");

            placeId = profile.placeId;

            selectedCity = profile.cityName;
            countryCode = profile.countryCode;


            countryName = profile.countryName;
            // This second pass replaces the city text set above: a place id with a country code
            // gives "city,country" without a space, such as "Pune,India"; a place id alone gives
            // the city; only a country code gives the country name; with neither, the earlier text
            // stays.
            if (placeId != null && !placeId.equals("null")) {
                if (countryCode != null) {
                    cityField.setText(selectedCity + "," + countryName);
                } else {
                    cityField.setText(selectedCity);
                }
            } else {
                if (countryCode != null) {
                    cityField.setText(countryName);
                }
            }

            // An empty image URL is passed to Picasso as null; otherwise the picture is cropped to
            // a circle and resized to 100x100, and both callbacks are empty.
            Picasso.with(getContext()).load("".equals(profile.imageUrl) ? null : profile.imageUrl).transform(new CircleTransform()).resize(100, 100).into(profileImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }

            });
        }

    }

    @Override
    public void onResume() {
        // The screen view label is the package name read from AppController followed by ",Complete
        // Profile".
        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc") + "," + "Complete Profile");

        super.onResume();
    }
}
