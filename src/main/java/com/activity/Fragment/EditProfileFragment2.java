/*
 * Shows and edits the logged-in user's profile. onCreateView inflates the layout once, wires the
 * listeners, fills the form from the stored UserSession through populateFields, then sends a
 * refresh request; a successful reply overwrites the stored session and fills the form again.
 * Saving runs submitForm, then validateForm, then submitProfile, which copies the form into
 * profile. If onActivityResult has stored a picked image, UploadImageTask sends it first and calls
 * updateProfile only on success; otherwise updateProfile is called directly. The profile,
 * imageFile, imageChanged and placeId fields are shared across these steps.
 */
package com.activity.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.events.app.R;
import com.image.BitmapHelper;
import com.image.ImagePicker;
import com.model.DesignationItem;
import com.model.StringPair;
import com.model.UserSession;
import com.network.ApiRequest2;
import com.network.NetworkUtils;
import com.analytics.CircleTransform;
import com.onesignal.OneSignal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps its inflated view in rootView, so a second onCreateView returns the same
 * widgets with the same text and fields instead of building a new form.
 */
public class EditProfileFragment2 extends Fragment {
    /**
     * Once this is non-null, onCreateView returns early and skips both the listener wiring and the
     * refresh request.
     */
    private View rootView;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText companyEditText;
    private EditText locationEditText;
    /**
     * The JPEG that saveBitmap wrote for the last picked image; UploadImageTask sends this file as
     * the "image" part.
     */
    private File imageFile;
    private ImageView profileImageView;
    /**
     * Holds the compressed bitmap from BitmapHelper after a pick; only the gallery path copies it
     * into imageBytes, and the upload itself reads imageFile.
     */
    private ByteArrayOutputStream imageStream;
    private android.support.v7.widget.Toolbar toolbar;
    private Button logoutButton;
    private EditText mobileEditText;
    // 1 while a newly picked profile image still has to be uploaded
    private int imageChanged = 0;
    private String userQuery;
    private Button submitButton;
    private LocationManager locationManager;
    /**
     * Created in UploadImageTask.onPreExecute on the UI thread and cancelled in onPostExecute, so
     * it spans the whole upload.
     */
    ProgressDialog uploadDialog;
    String userAgent;
    protected String countryName = null;
    private EditText aboutEditText;
    private byte[] imageBytes = null;
    private android.support.design.widget.CoordinatorLayout coordinatorLayout;
    /**
     * The session object the form reads and edits; submitProfile writes the form values into it,
     * and updateProfile sends and then saves it.
     */
    UserSession profile;
    private AutoCompleteTextView locationAutoComplete;
    private AutoCompleteTextView designationAutoComplete;
    private SharedPreferences preferences;
    private boolean profileChanged = false;
    private boolean dataChanged = false;
    /**
     * Copied from the session by populateFields and written back by submitProfile, so it passes
     * through an edit unchanged.
     */
    private Integer userType;
    /**
     * Both the pattern and the matcher are rebuilt on every isEmailValid call, so they hold only
     * the last email checked.
     */
    private Pattern emailPattern;
    private Matcher emailMatcher;
    String requestQuery;
    private String eventQuery;
    /**
     * One list object shared with the designation AutoCompleteAdapter; each designation response
     * empties it and fills it again.
     */
    ArrayList<DesignationItem> designations;
    String versionNum;
    String cityName=null;
    public EditProfileFragment2() {
    }

    private String placeholder = "";
    private final String screenName = "Profile Page Screen";
    /**
     * Holds the display text of the last picked place suggestion, or the stored city name after
     * populateFields.
     */
    protected String selectedCity = null;
    /**
     * Writes the bitmap as a quality-100 JPEG named eventName into the eApp folder on external
     * storage and returns that File. An exception during writing is only printed, so the caller
     * still gets the File even if it is incomplete or missing. Callers pass names like
     * IMG_yyyyMMdd_HHmmss without an extension.
     */
    private static File saveBitmap(Bitmap bitmap, String eventName) {

        File folder = new File(Environment.getExternalStorageDirectory() + "/eApp");
        // mkdirs also creates missing parent folders, so the folder exists before the
        // FileOutputStream opens a file inside it.
        if (!folder.exists()) {
            File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + "/eApp/");
            wallpaperDirectory.mkdirs();
        }

        File file = new File(new File(Environment.getExternalStorageDirectory() + "/eApp/"), eventName);
        // Removing an old file of the same name means two picks within the same second leave only
        // the newer image.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 // Before a cached view is returned it must be detached from its old parent; adding a view that
 // still has a parent throws IllegalStateException.
 if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        }
        else {
            rootView = inflater.inflate(R.layout.edit_profile, container, false);
        }

        // May return null if no one is logged in; the populate block below checks for that.
        profile = AppController.getInstance().getLoginInfo();
profileChanged=false;
locationManager=(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();

            }
        });
        // A named preferences file separate from the default one; updateProfile records
        // USER_LOGGED_IN here.
        preferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        eventQuery = AppController.getInstance().getEventQuery();
        userQuery = AppController.getInstance().getUserQuery();
        userAgent = AppController.getInstance().getUserAgent();

        toolbar = (android.support.v7.widget.Toolbar) rootView.findViewById(R.id.toolbar);

        profileImageView = (ImageView) rootView.findViewById(R.id.profileEditImage);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        designations = new ArrayList<DesignationItem>();
        designationAutoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.actv_designation);
        locationAutoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.actv_loaction);
      // Kept for the version_num tag that the refresh reply sends to OneSignal.
      versionNum = AppController.getInstance().getAppVersion("abc");
        // When the field gains focus, a new place adapter is attached only if a network is
        // available; otherwise a snackbar offers to turn mobile data on with the reflection code
        // below.
        locationAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if(NetworkUtils.isNetworkAvailable(getContext())){
                               locationAutoComplete.setAdapter(new PlaceAutocompleteAdapter(getContext()));
                    }
                    else {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("TURN ON", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Switches mobile data through the hidden ConnectivityManager service
                                        try {
                                            ConnectivityManager cmd = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                            Class cmClass = Class.forName(cmd.getClass().getName());
                                            Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
                                            iConnectivityManagerField.setAccessible(true);
                                            Object iConnectivityManager = iConnectivityManagerField.get(cmd);
                                            Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                                            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                            setMobileDataEnabledMethod.setAccessible(true);
                                            setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        snackbar.getView();
                        snackbar.show();

                    }
                }
        }});
        // Repeats the focus logic on finger-up, because tapping a field that already has focus
        // fires no focus change. Returning false lets the widget still handle the touch itself,
        // for example placing the cursor and opening the keyboard.
        locationAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if(NetworkUtils.isNetworkAvailable(getContext())){
                    locationAutoComplete.setAdapter(new PlaceAutocompleteAdapter(getContext()));
                }
                    else {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("TURN ON", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            ConnectivityManager cmd = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                            Class cmClass = Class.forName(cmd.getClass().getName());
                                            Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
                                            iConnectivityManagerField.setAccessible(true);
                                            Object iConnectivityManager = iConnectivityManagerField.get(cmd);
                                            Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                                            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                            setMobileDataEnabledMethod.setAccessible(true);
                                            setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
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

        }});
        // Each time the field gains focus, the designation list is fetched again. The adapter is
        // set straight away with the shared list, and the response fills that list later, so
        // suggestions depend on the reply arriving.
        designationAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    final String url = "https://events.example/json/autosuggest/designation/designation_autocomplete.json" + eventQuery;
                    JsonArrayRequest req = new JsonArrayRequest(url,
                            new Response.Listener<JSONArray>() {
                                @Override

                                public void onResponse(JSONArray response) {
                                    // Removing the list from itself empties it, so a repeated
                                    // focus does not add the same designations twice.
                                    designations.removeAll(designations);
                                    for (int i = 0; i < response.length(); i++) {
                                        try {
                                            // Each entry needs "text" and "code"; an entry missing
                                            // either is skipped by the catch, and the loop goes on
                                            // with the next one.
                                            JSONObject entry = (JSONObject) response.get(i);
                                            String name = entry.getString("text");
                                            String id = entry.getString("code");
                                            designations.add(new DesignationItem(name, id));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }



                                }
                            }, new Response.ErrorListener() {


                        // A failed request changes nothing, so the list keeps whatever the last
                        // successful response put there.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                    }) {

                        //This is for Headers If You Needed
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Only the User-Agent header is sent, with the value AppController
                            // gave when the view was built.
                            Map<String, String> params = new HashMap<String, String>();
                            AppController.getInstance().getAppVersion("abc");
                            params.put("User-Agent", userAgent);
                            return params;
                        }
                    };
                    AppController.getInstance().addToRequestQueue(req);
                    designationAutoComplete.setAdapter(new AutoCompleteAdapter(getContext(), designations));

                }
            }

        });
        // A picked suggestion is a StringPair: first becomes the shown city text and selectedCity,
        // second becomes placeId. submitProfile later sends placeId to the server as place_id.
        locationAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                StringPair stringPair = (StringPair) adapterView.getItemAtPosition(position);
                selectedCity = stringPair.first;
                locationAutoComplete.setText(selectedCity);
                placeId = stringPair.second;

            }

        });





        nameEditText = (EditText) rootView.findViewById(R.id.user_name);
        emailEditText = (EditText) rootView.findViewById(R.id.user_email);
        companyEditText = (EditText) rootView.findViewById(R.id.user_company);
        // Uses the same view id as locationAutoComplete, so both fields refer to one widget.
        locationEditText=(EditText) rootView.findViewById(R.id.actv_loaction);
        // Logging out clears the stored login, sets the OneSignal tag login_value to false, and
        // stores islogout=true in the default preferences. It then starts MainActivity with
        // CLEAR_TOP and finishAffinity closes every activity in this task's affinity.
        logoutButton = (Button) rootView.findViewById(R.id.hjd);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().clearLoginDetail();
                JSONObject tags = new JSONObject();
                try {
                    tags.put("login_value", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OneSignal.sendTags(tags);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("islogout", true);
                // commit writes synchronously, so the flag is on disk before the activities
                // finish.
                editor.commit();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();

            }
        });
        mobileEditText = (EditText) rootView.findViewById(R.id.user_mobile_number);

        aboutEditText = (EditText) rootView.findViewById(R.id.user_about_edit);

        // populateFields fills every field, and then the location text is set again from the saved
        // city and country with a ", " separator. For example, city "Pune" and country "India"
        // give "Pune, India", a country alone gives "India", and neither gives an empty field.
        if (profile != null) {
            profile = AppController.getInstance().getLoginInfo();
                populateFields();
            savedCity = profile.cityName;
            savedCountry = profile.countryName;
            nameEditText.setText(profile.userName);
            if(savedCity==null||savedCity.isEmpty()){
                if(savedCountry!=null){
                    locationAutoComplete.setText(savedCountry);

                }
                else {
                    locationAutoComplete.setText("");

                }
            }
            else {
                if(savedCountry!=null){
                    locationAutoComplete.setText(savedCity +", "+savedCountry);
                }
                else{
                    locationAutoComplete.setText(savedCity);
                }
            }

        }


        // Below Android M, storage permission is granted at install, so the picker opens directly.
        // From M on, the picker opens only if WRITE_EXTERNAL_STORAGE is already granted; otherwise
        // a snackbar that never times out asks the user to enable it, and no permission request is
        // made here.
        profileImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {

                    ImagePicker.pickImage(getContext());
                }
                else{

                    if(PermissionChecker.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)==PermissionChecker.PERMISSION_GRANTED)
                    {
                        ImagePicker.pickImage(getActivity());
                    }
                    else{
                        Snackbar.make(coordinatorLayout,"In order to change profile image please enable storage permission",Snackbar.LENGTH_INDEFINITE).show();
                    }


                }

            }
        });




        String user_id=profile.userId;
        // The query carries the user id and action=Refresh_Details, with the shared userQuery
        // appended last.
        requestQuery = "?Screen=Edit_Profile&User_id=" + profile.userId + "&action=Refresh_Details" + userQuery;
        String url2API = "https://api.events.example/index.php/v2/auth/" + requestQuery;

        preferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        // The dialog cannot be cancelled, so it stays until one of the two listeners dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("Please Wait...");
        dialog.show();
        dialog.setCancelable(false);
        Map<String, String> params_api = new HashMap<String, String>();
        // The user value is built as "encode_" + id + "_" + token; updateProfile and the image
        // upload build it the same way.
        params_api.put("user","encode_"+user_id+"_"+profile.token);
        params_api.put("key", getString(R.string.api_key));
        params_api.put("meinfo", "YOUR_MEINFO_KEY");
        params_api.put("action", "signup");
        params_api.put("source", getString(R.string.api_user));

        ApiRequest2 refreshRequest = new ApiRequest2(
                url2API, params_api,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        // encodeuser is read whatever the status is, but it is used only when
                        // status is "1"; any other status leaves the session and the form as they
                        // were.
                        if (response != null) {
                            String loginStatus = response.optString("status");
                            JSONObject userData = null;
                            String userId = null;
                            String userName = null;
                            String email = null;
                            String userCompany = null;
                            String about = null;
                            String profilepicture = null;
                            String designation = null;
                            String userCityName=null;
                            String userCountryName=null;
                            String city=null;
                            String country=null;
                            String mobileNumber=null;
                            String user_mail = null;
                            String encodeuser=null;
                            try {
                                encodeuser= response.getString("encodeuser");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // optString returns an empty string for a missing status, so the
                            // comparison simply fails in that case.
                            if (loginStatus.equals("1")) {

                                try {
                                    userData = response.getJSONObject("userData");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each key is read in its own try, so a missing key leaves only
                                // that one value null while the others are still read.
                                try {
                                    userId = userData.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    userName = userData.getString("name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    EditProfileFragment2.this.cityName = userData.getString("city");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    userData.getString("country");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    userCompany = userData.getString("userCompany");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    about = userData.getString("about");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    profilepicture = userData.getString("profilepicture");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    designation = userData.getString("designation");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    userCityName=userData.getString("cityName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    userCountryName=userData.getString("countryName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mobileNumber=userData.getString("phone");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    city=userData.getString("city");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    country=userData.getString("country");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    user_mail = userData.getString("email");
                                } catch (JSONException e) {
                                }
                                // The stored session is loaded fresh and each field is overwritten
                                // with the reply's value, so a key missing from the reply stores
                                // null. sessionFlag is carried over from the current profile.
                                UserSession session = AppController.getInstance().getLoginInfo();
                                session.userId = userId;
                                session.email = user_mail;
                                session.userName = userName;
                                // The server's "cityName"/"countryName" go into
                                // session.cityName/countryName, and its "city"/"country" go into
                                // placeId/countryCode.
                                session.cityName= userCityName;
                                session.countryName = userCountryName;
                                session.countryCode=country;
                                session.placeId=city;
                                session.company = userCompany;
                                session.designation = designation;
                                session.sessionFlag = profile.sessionFlag;
                                session.phone=mobileNumber;

                                // For picture URLs containing that host, the scheme is switched
                                // from http: to https: before storing.
                                if (profilepicture != null && profilepicture.contains("graph.facebook.com")) {
                                    profilepicture = profilepicture.replace("http:", "https:");
                                    profilepicture.trim();
                                }
                                session.imageUrl = profilepicture;
                                // The reply's encodeuser replaces the token, so later "user"
                                // parameters are built with the new value.
                                session.token=encodeuser;
                                session.about = about;
                                AppController.getInstance().saveLoginInfo(session);

                                // Each OneSignal tag is put in its own try, so one failure does
                                // not stop the rest from being sent.
                                JSONObject tags = new JSONObject();
                                try {
                                    tags.put("user_id", userId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    tags.put("login_value", true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    tags.put("version_num", versionNum);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {

                                    tags.put("package_name", AppController.getInstance().readPackageName("abc"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                OneSignal.sendTags(tags);


                                // populateFields reloads the session that was just saved, so the
                                // form shows the refreshed values.
                                populateFields();
                                Toast.makeText(getActivity(), "Profile Refreshed", Toast.LENGTH_LONG).show();

                            }

                        }
                    }
                }
                , new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }

                }) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", userAgent);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(refreshRequest);

        return rootView;
    }
    protected String countryCode;
    private String savedCity=null;
    private String savedCountry=null;
    protected String placeId;


    /**
     * With no network, a snackbar offers to turn mobile data on. With a network, the form is
     * submitted only if validateForm passes; a failed validation has already marked the field in
     * error.
     */
    public void submitForm() {
        if(isNetworkConnected()) {
        if(validateForm())
        {
            submitProfile();
        }}
        else {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                    .setAction("TURN ON", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                ConnectivityManager cmd = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                Class cmClass = Class.forName(cmd.getClass().getName());
                                Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
                                iConnectivityManagerField.setAccessible(true);
                                Object iConnectivityManager = iConnectivityManagerField.get(cmd);
                                Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                                Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                setMobileDataEnabledMethod.setAccessible(true);
                                setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            snackbar.getView();
            snackbar.show();
        }
    }
    /**
     * Unlike the logout button, this only clears the login and finishes the current activity; it
     * does not send OneSignal tags or write the islogout flag.
     */
    private void logout(View view) {
        AppController.getInstance().clearLoginDetail();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    private boolean isEmailValid(String email) {
        if (email.length() < 0) {
            return false;
        }
        emailPattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$",
                Pattern.CASE_INSENSITIVE);
        emailMatcher = emailPattern.matcher(email);
        return emailMatcher.matches();
    }

    /**
     * Checks run in a fixed order: location, name, email, company, designation, about, mobile.
     * Only the first failing field gets focus and an error message. The result is true only when
     * every check passes, ending with the mobile check.
     */
    private boolean validateForm() {
        boolean valid = false;
        String name = nameEditText.getText().toString();
        String email =emailEditText.getText().toString();
        String company = companyEditText.getText().toString();
        String designation=designationAutoComplete.getText().toString();
        String about = aboutEditText.getText().toString();
        String newName = name.trim();
        String newMail = email.trim();
        String newCompany = company.trim();
        String newDesignation=designation.trim();
        about.trim();
         // The location must be at least 5 characters and contain a comma, because submitProfile
         // splits on the comma and reads the second part. For example, "Pune,IN" passes, while
         // "Pune" fails.
         if (locationAutoComplete.getText().toString().length()<5||!locationAutoComplete.getText().toString().contains(",")) {
            nameEditText.setError(null);
            designationAutoComplete.setError(null);
            companyEditText.setError(null);
             locationAutoComplete.requestFocus();
                  locationAutoComplete.setError("Please Enter Your City,Country");
        }
        else if (newName == null || newName.equals("") || nameEditText.getText().toString().length() == 0) {
            nameEditText.requestFocus();
            designationAutoComplete.setError(null);
            companyEditText.setError(null);
            nameEditText.setError("Please enter your Name");
        }
        else if (!isEmailValid(newMail)) {
            emailEditText.requestFocus();
        }
        else if (newCompany == null || newCompany.equals("") || companyEditText.getText().toString().length() == 0) {
            companyEditText.requestFocus();
            nameEditText.setError(null);
            designationAutoComplete.setError(null);
            companyEditText.setError("Please enter your Company");
        }
        else if (newDesignation == null || newDesignation.equals("") || designationAutoComplete.getText().toString().length() == 0) {
            designationAutoComplete.requestFocus();
            nameEditText.setError(null);
            companyEditText.setError(null);
            designationAutoComplete.setError("Please enter your Designation");

        }
        else if (aboutEditText.length()==0||aboutEditText.equals("")) {
            nameEditText.setError(null);
            companyEditText.setError(null);
            designationAutoComplete.setError(null);
            aboutEditText.setError("Please enter about yourself");

        }
        else if (mobileEditText.getText().toString().matches("[0-9]+")&&mobileEditText.getText().toString().length()>5&&mobileEditText.getText().toString().length()<17) {
            valid = true;
            }
else
        {
            mobileEditText.requestFocus();
            nameEditText.setError(null);
            designationAutoComplete.setError(null);
            companyEditText.setError(null);
            mobileEditText.setError("Please enter valid mobile number");
        }



        return valid;
    }

    /**
     * Copies the validated form into profile and then either uploads the new image first or sends
     * the update directly. It relies on validateForm having passed, since the location must
     * contain a comma.
     */
    private void submitProfile() {

        String email = emailEditText.getText().toString().trim();
        String name = nameEditText.getText().toString();
        String company = companyEditText.getText().toString();

        String designation = designationAutoComplete.getText().toString();

        String cityManual = locationAutoComplete.getText().toString();

        // A limit of -1 keeps trailing empty strings, so "Pune," gives country "" rather than a
        // missing element. With "A,B,C", only "A" and "B" are used.
        String[] locationParts = cityManual.split(",", -1);
        String country = locationParts[1];
        String city = locationParts[0];
        String mobile = mobileEditText.getText().toString();
        String about = aboutEditText.getText().toString().trim();

        String newName = name.trim();
        String newMail = email.trim();
        String newCompany = company.trim();
        String newDesignation = designation.trim();
        String newCountry = country.trim();
        String newCity = city.trim();
        String newMobile = mobile.trim();
        String newExtra = "".trim();
        String newAbout = about;

        profile.userName = newName;
        profile.about = newAbout;
        profile.company = newCompany;

        profile.designation = newDesignation;
        profile.countryName = newCountry;
        profile.cityName = newCity;
        profile.extra = newExtra;
        // placeId comes from the last picked suggestion or the stored session; text typed into the
        // location field does not change it. updateProfile sends place_id but not the city or
        // country text.
        profile.placeId = placeId;
        profile.phone = newMobile;
        profile.sessionFlag = profile.sessionFlag;
        profile.userType = userType;

        about.isEmpty();
        // The image is uploaded before the profile update, because the update runs only after the
        // upload reports success.
        if (imageChanged == 1) {
            new UploadImageTask().execute(new Void[0]);
        } else {
            updateProfile();
        }
    }

    public String logText = "";

    private void updateProfile()

    {

        // Same endpoint as the refresh, but with action=Update_Details; the email is not among the
        // fields sent.
        requestQuery = "?Screen=Edit_Profile&User_id=" + profile.userId + "&action=Update_Details" + userQuery;

        String url2API = "https://api.events.example/index.php/v2/auth/" + requestQuery;
        final ProgressDialog cDialog = new ProgressDialog(getContext());
        cDialog.setMessage("Please Wait...");
        cDialog.show();
        cDialog.setCancelable(false);
        Map<String, String> params_api = new HashMap<String, String>();
        params_api.put("key", getString(R.string.api_key));
        params_api.put("source", getString(R.string.api_user));
        params_api.put("meinfo", "YOUR_MEINFO_KEY");
        params_api.put("user", "encode_"+profile.userId+"_"+profile.token);
        params_api.put("phone", profile.phone);

        params_api.put("name", profile.userName);
        params_api.put("place_id", profile.placeId);
        params_api.put("company", profile.company);
        params_api.put("designation", profile.designation);
        params_api.put("about", profile.about);

        ApiRequest2 updateRequest = new ApiRequest2(url2API, params_api,
                new Response.Listener<JSONObject>() {
                    @Override

                    public void onResponse(JSONObject response) {


                        // A reply whose status is not "1" means the server did not update the profile.
                        if (!"1".equals(response.optString("status"))) {
                            cDialog.dismiss();
                            Snackbar.make(coordinatorLayout, "Could not update details", Snackbar.LENGTH_LONG).show();
                            return;
                        }
                        // The token is read first, so if encodeuser is missing, nothing else from
                        // the reply is applied. Any missing key stops the reads that follow it,
                        // yet the profile is still saved below.
                        try {
                            JSONObject user = response.getJSONObject("userData");
                            profile.token=response.getString("encodeuser");
                                String userId = user.getString("id");
                                profile.userId = userId;
                                profile.imageUrl = user.getString("profilepicture");
                                if (profile.userType != 0 && profile.userType != 1 && profile.userType != 3) {

                                    profile.imageUrl = user.getString("profilepicture");
                                }



                        } catch (JSONException e) {
                        }
                        // Saves the edited profile with whatever the reply updated, and marks
                        // USER_LOGGED_IN in the fragment's named preferences file.
                        AppController.getInstance().saveLoginInfo(profile);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("USER_LOGGED_IN", true);
                        editor.commit();
                        cDialog.dismiss();
                        Toast.makeText(getContext().getApplicationContext(), "Saved Successfully!", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The RETRY action runs validation and submission again only if a network
                        // is connected, and it shows no offline message.
                        cDialog.dismiss();
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Could not update details", Snackbar.LENGTH_LONG)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            if(isNetworkConnected()) {
                                                if(validateForm())
                                                {
                                                    submitProfile();
                                                }}

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }


                                });
                        snackbar.getView();
                        snackbar.show();
                    }

                }) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", userAgent);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(updateRequest);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as not connected
     * here.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1016: picture taken with the camera
        if(requestCode==ImagePicker.REQUEST_CAMERA && resultCode==Activity.RESULT_OK){
            imageChanged = 1;
            try {
                  String timeStamp = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                // The camera result carries its bitmap in the "data" extra; that bitmap is written
                // to imageFile, which the upload sends.
                Bitmap imageBitmap = data.getExtras().getParcelable("data");
                imageFile = saveBitmap(imageBitmap,timeStamp);


                  Bitmap imgBitmap = BitmapHelper.loadCameraImage(data,profileImageView, getContext());
                  imageStream = new ByteArrayOutputStream();

                  imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);

            } catch (Exception er) {
                er.printStackTrace();
            }

        }
        // 1017: picture chosen from the gallery
        if(requestCode==ImagePicker.REQUEST_GALLERY && resultCode==Activity.RESULT_OK){
            try
            {
                // The picked image's file path is read from the MediaStore DATA column of the
                // returned URI.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                Uri returnUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA };
            Cursor cursor = getActivity().getContentResolver().query(returnUri, filePathColumn, null, null,null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
           cursor.close();
            File imgFile = new  File(picturePath);
            BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
            // A sample size of 8 decodes every eighth pixel in each direction; for example,
            // 4000x3000 becomes 500x375. It is then stretched to exactly 200x200, whatever its
            // aspect ratio.
            btmapOptions.inSampleSize = 8;

            Bitmap  sampledBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),btmapOptions);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, 200, 200, true);
            imageFile = saveBitmap(scaledBitmap,"IMG_" + timeStamp);
            // BitmapHelper shows the picked image in the image view, and its bitmap, not the
            // 200x200 one, goes into imageStream and imageBytes.
            Bitmap imgBitmap = BitmapHelper.loadGalleryImage(data,profileImageView, getContext());

            imageStream = new ByteArrayOutputStream();
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
            imageBytes = imageStream.toByteArray();
            // Set only once the picked image was decoded and written for the upload.
            imageChanged = 1;

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * A raw AsyncTask: the upload runs in doInBackground, and the result string reaches
     * onPostExecute on the UI thread.
     */
    private final class UploadImageTask extends AsyncTask {
        /**
         * Set from the entity before the request runs; a progress value of 50000 with a length of
         * 200000 gives 25 percent.
         */
        private long contentLength = 0;
        String apiKey = "YOUR_UPLOAD_KEY";


        @Override
        protected Object doInBackground(Object[] objects) {
            return uploadImage();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
        }

        @Override
        protected void onPostExecute(Object uploadResult) {
            String result = (String) uploadResult;
            // Cleared whatever the result, so a failed upload is not retried on the next submit
            // unless a new image is picked.
            imageChanged = 0;
            uploadDialog.cancel();
            // Only a "1" goes on to updateProfile; failure text or an exception message shows the
            // snackbar, and the profile edits stay unsent.
            if (result.equals("1")){
                updateProfile();

            }
            else
            Snackbar
                    .make(coordinatorLayout, "Failed to upload Image", Snackbar.LENGTH_SHORT).show();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            uploadDialog = new ProgressDialog(getContext());
            uploadDialog.setTitle("Please wait");
            uploadDialog.show();
            super.onPreExecute();

        }

        private UploadImageTask() {
        }

        /**
         * Sends a multipart POST with the image file, the upload key and the encoded user. Only
         * HTTP 202 is read: the reply's "status" is returned, or the raw body if it is not JSON
         * with a status. Any other status code returns a failure message, and network or protocol
         * errors return the exception text.
         */
        private String uploadImage() {
            String responseString = null;

            HttpClient httpClient = new DefaultHttpClient();

            // eventQuery is appended first, then &action=photo_upload.
            HttpPost post = new HttpPost("https://serve.events.example/index.php/v2/auth/" + eventQuery + "&action=photo_upload");
            try {
                ProgressEntity entity = new ProgressEntity(
                        new ProgressEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                                publishProgress((int) (progress / (float) contentLength * 100));
                            }
                        });
                entity.addPart("image", new FileBody(imageFile));
                entity.addPart("key", new StringBody(apiKey));
                entity.addPart("user", new StringBody("encode_" + profile.userId + "_" + profile.token));

                contentLength = entity.getContentLength();

                post.setEntity(entity);
                post.addHeader("User-Agent",AppController.getInstance().getUserAgent());

                HttpResponse response = httpClient.execute(post);
                HttpEntity responseEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 202) {
                    responseString = EntityUtils.toString(responseEntity);
                    try {
                        JSONObject object = new JSONObject(responseString);
                         responseString = object.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                   responseString = "Failed to upload image ";
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }
    }
    /*

* Populates the form fields from the stored login info

*/

    final void populateFields() {

        // The session is reloaded here, so this method shows what is saved rather than what the
        // form or profile holds.
        if (profile != null) {
            profile = AppController.getInstance().getLoginInfo();
            nameEditText.setText(profile.userName);

            String city = profile.cityName;
            String country = profile.countryName;
            if((city!=null)&&(!city.isEmpty()))
            {
                if(country!=null) {
                    locationAutoComplete.setText(city +
                            ", " + country);

                }
                else {
                    locationAutoComplete.setText(city);

                }
            }
            else {
                if(country!=null){
                    locationAutoComplete.setText(country);

                }
                else {
                    locationAutoComplete.setText("");

                }
            }


            // With no stored email, the field is left empty but made focusable so it can be filled
            // in.
            if (profile.email != null) {
                emailEditText.setText(profile.email);
            } else {
                emailEditText.setFocusable(true);
            }
            userType = profile.userType;
                // A literal "null" string is treated like a missing value, so it is never shown as
                // text.
                if (profile.about != null && !profile.about.equals("null")) {
            aboutEditText.setText(profile.about);
        }
        if (profile.company != null && !profile.company.equals("null")) {
            companyEditText.setText(profile.company);
        }
        if (profile.designation != null && !profile.designation.equals("null")) {
            designationAutoComplete.setText(profile.designation);
        }


        // Shows the stored mobile number without anything up to the first '-'
        if (profile.phone != null && !profile.phone.equals("null")) {
            if (profile.phone.contains("-"))
                mobileEditText.setText(profile.phone.substring(profile.phone.indexOf("-") + 1));
            else {
                mobileEditText.setText(profile.phone);

            }
        } else {
            mobileEditText.setText("");
        }

        // This block can replace the location text set above. With a placeId and a non-null
        // countryCode, it shows city and country name joined by a comma with no space, for example
        // "Pune,India". With no placeId and a null countryCode, the earlier text stays.
        placeId = profile.placeId;
        selectedCity = profile.cityName;
        countryCode = profile.countryCode;
        countryName = profile.countryName;
        if (placeId != null && !placeId.equals("null")) {
            if (countryCode != null) {
                locationAutoComplete.setText(selectedCity + "," +
                        countryName);

            } else {
                locationAutoComplete.setText(selectedCity);
            }
        } else {
            if (countryCode != null) {
                locationAutoComplete.setText(countryName);
            }
        }


        // Picasso rejects an empty path string, so an empty URL is passed as null. The loaded
        // image is cropped to a circle at 100x100, and load errors are ignored.
        Picasso.with(getContext())
                .load("".equals(profile.imageUrl) ? null : profile.imageUrl)
                .transform(new CircleTransform())
                .resize(100, 100)
                .into(profileImageView, new Callback() {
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
        // Reports a screen view named by the package name followed by ",Edit Profile" each time
        // the fragment resumes.
        AppController.getInstance().sendScreenView(   AppController.getInstance().readPackageName("abc")+",Edit Profile");

        super.onResume();
    }

}
