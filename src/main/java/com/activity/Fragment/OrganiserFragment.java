/*
 * Shows an event organiser's details and contact list, and lets the user reach the organiser
 * through a floating button. The view is inflated once and cached, and loadOrganiser fills the
 * details from the activity's intent and queues a contact list request whose listeners write back
 * into this fragment's package-private fields. The button opens a three-choice dialog: the first
 * choice sends an attend request, the other two open a message box whose SendClickListener sends
 * an enquiry. The requestSuffix field is shared state: set at view creation, replaced by an attend
 * request, and read by every later enquiry.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.adapter.OrganiserAdapter;
import com.analytics.StringUtils;
import com.events.app.R;
import com.squareup.picasso.Picasso;
import com.model.SocialProfile;
import com.model.Summary;
import com.model.UserSession;
import com.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class to show Organiser info
 */
public final class OrganiserFragment extends Fragment {
    /**
     * Rows of the contact list; filled by ContactsResponseListener and checked for emptiness by
     * ContactsErrorListener to choose between the retry view and a snackbar.
     */
    List<Summary> contacts;
    ProgressBar progressBar;
    /**
     * Logged-in user from AppController; it supplies the event id and the user id and token used
     * by every request this screen builds.
     */
    UserSession user;
    /**
     * Organiser from the organiserModel intent extra, null when absent; SendClickListener sends
     * its location field as the enquiry's entity_id.
     */
    SocialProfile organiser;
    /**
     * Retry view shown by ContactsErrorListener when offline with no contacts; a click reloads
     * once a connection is back.
     */
    View problemView;
    TextView defaultMessage;
    LinearLayout detailLayout;
    private ImageView logoView;
    private TextView nameView;
    private TextView addressView;
    private TextView locationView;
    ListView contactList;
    private FloatingActionButton contactFab;
    /**
     * Snackbar anchor taken from the host activity, not from this fragment's own layout.
     */
    CoordinatorLayout coordinatorLayout;
    OrganiserAdapter contactAdapter;
    /**
     * errorWhat and errorWhy are written by the attend and enquiry listeners for each invalid
     * entry they handle.
     */
    String errorWhat;
    String errorWhy;
    /**
     * Kept across onCreateView calls so the layout and its listeners are built once and the same
     * view is returned again.
     */
    private View rootView;
    /**
     * Index of the option picked in the contact dialog, -1 while none is picked.
     */
    private int selectedOption;
    /**
     * Decoded text of the last contact list reply, set by ContactsResponseListener.
     */
    String responseBody;
    /**
     * Query string that SendClickListener appends to the enquiry URL; starts as AppController's
     * event query and is replaced when the stall booking choice sends an attend request.
     */
    String requestSuffix;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout for this fragment
        if (rootView != null) {
            // A view can have only one parent, so the cached view is detached from the container
            // before being returned again.
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.organiser, container, false);
            // Starts empty, which is how ContactsErrorListener sees that nothing has loaded yet.
            contacts = new ArrayList<>();

            TextView title = (TextView) rootView.findViewById(R.id.title);
            title.setText("Organiser");

            user = AppController.getInstance().getLoginInfo();

            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            detailLayout = (LinearLayout) rootView.findViewById(R.id.ll_org_detail);
            nameView = (TextView) rootView.findViewById(R.id.tv_org_name);
            addressView = (TextView) rootView.findViewById(R.id.tv_org_add);
            locationView = (TextView) rootView.findViewById(R.id.tv_org_loc);
            defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);
            problemView = rootView.findViewById(R.id.con_problem_view);
            contactList = (ListView) rootView.findViewById(R.id.organiser_contact_list);
            logoView = (ImageView) rootView.findViewById(R.id.logo);
            contactFab = (FloatingActionButton) rootView.findViewById(R.id.contact_option);
            // Looked up in the activity's layout, so the host activity must contain a view with
            // this id for snackbars to have an anchor.
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);

            requestSuffix = AppController.getInstance().getEventQuery();

            // Runs only when the view is first built; later calls to onCreateView skip this whole
            // block.
            loadOrganiser();

            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying without a connection would only fail again, so the problem view
                    // stays and no request is made.
                    if(NetworkUtils.isConnected(getContext()))
                    {
                        if (problemView.getVisibility() == View.VISIBLE) {
                            problemView.setVisibility(View.GONE);
                        }
                        if (detailLayout.getVisibility() == View.GONE) {
                            detailLayout.setVisibility(View.VISIBLE);
                        }
                        loadOrganiser();
                    }
                    else
                    {
                        if (problemView.getVisibility() == View.GONE) {
                            problemView.setVisibility(View.VISIBLE);
                        }
                    }
            }
        });

            // Positions here are the values selectedOption takes: 0 sends an attend request, 1 and
            // 2 open the message box.
            final CharSequence[] options = {"Stall Booking Request","Sponsorship","Other"};
            /*
            Shows list of options on organiser fragment
            */
            contactFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens with nothing chosen, and so does selectedOption.
                    selectedOption = -1;
                    new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                            .setTitle("Contact Organiser")
                            .setIcon(R.drawable.message_alert)
                            .setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the last tapped index is kept.
                                    selectedOption = which;
                                }
                            })
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(NetworkUtils.isConnected(getContext()))
                                    {
                                        // With no choice made, selectedOption is -1, so pressing
                                        // ok sends nothing.
                                        if (selectedOption == 2) {
                                            LayoutInflater li = LayoutInflater.from(getContext());
                                            View promptsView = li.inflate(R.layout.message_box, null);
                                            final EditText messageText = (EditText) promptsView.findViewById(R.id.message_box);
                                            Button sendButton = (Button) promptsView.findViewById(R.id.send);

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                                            alertDialogBuilder.setTitle("Send Message");
                                            alertDialogBuilder.setView(promptsView);

                                            final AlertDialog alertDialog = alertDialogBuilder.create();
                                            alertDialog.show();

                                            // Other sends the typed message unchanged, as its
                                            // suffix is empty.
                                            sendButton.setOnClickListener(new SendClickListener(OrganiserFragment.this, messageText,alertDialog,""));
                                        } else if (selectedOption == 1){
                                            LayoutInflater li = LayoutInflater.from(getContext());
                                            View promptsView = li.inflate(R.layout.message_box, null);
                                            final EditText messageText = (EditText) promptsView.findViewById(R.id.message_box);
                                            Button sendButton = (Button) promptsView.findViewById(R.id.send);

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                                            alertDialogBuilder.setTitle("Send Message");
                                            alertDialogBuilder.setView(promptsView);

                                            final AlertDialog alertDialog = alertDialogBuilder.create();
                                            alertDialog.show();

                                            // This suffix is appended to the typed text, so
                                            // Sponsorship messages end with this marker.
                                            sendButton.setOnClickListener(new SendClickListener(OrganiserFragment.this, messageText,alertDialog,"/*Sponsorship request*/"));
                                        } else if(selectedOption == 0){

                                            String eventId = user.eventId;
                                            // This replaces requestSuffix for good, so enquiries
                                            // sent after an attend request use this attend query
                                            // in their URL too.
                                            requestSuffix = "?Screen=Event_Detail" +
                                                    "&user_id=" + user.userId +
                                                    "&event_id="+ eventId +
                                                    "&action=attend" +
                                                    "&c_token=" + user.token;
                                            String attendUrl = "https://api.eventsite.example/index.php/v2/auth/" + requestSuffix;

                                            // Not cancelable, so it stays until
                                            // AttendResponseListener or
                                            // OrganiserAttendErrorListener dismisses it; both get
                                            // this same instance.
                                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                            progressDialog.setMessage("Please Wait.....");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);
                                            Map<String, String> attendParam = new HashMap<>();
                                            // The user field joins a prefix, the user id and the
                                            // token with underscores; user id 42 with token ab
                                            // gives encode_42_ab.
                                            attendParam.put("user", "encode_" + user.userId + "_" + user.token);
                                            attendParam.put("key", getString(R.string.api_key));
                                            attendParam.put("meinfo", "YOUR_MEINFO_SECRET");
                                            attendParam.put("event_id", eventId);
                                            attendParam.put("action", "attend");
                                            attendParam.put("source", "stall");
                                            OrganiserAttendRequest attendRequest = new OrganiserAttendRequest(OrganiserFragment.this,
                                                    attendUrl,
                                                    attendParam,
                                                    new AttendResponseListener(OrganiserFragment.this, progressDialog, eventId),
                                                    new OrganiserAttendErrorListener(OrganiserFragment.this, progressDialog));
                                            // Queued without waiting; the listeners update the
                                            // screen when the reply arrives.
                                            AppController.getInstance().addToRequestQueue(attendRequest);
                                        }
                                    }
                                    else
                                    {
                                        // Offline, nothing is sent.
                                        Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
        }

        return rootView;
    }

    /**
     * fetch organiser information and displaying it to user
     * getting contact info for the organiser
     */
    void loadOrganiser() {
        organiser = new SocialProfile();
        // The intent extra replaces the new instance at once, and is null when the activity
        // carried no organiserModel extra.
        organiser = (SocialProfile) getActivity().getIntent().getSerializableExtra("organiserModel");
        // With no organiser the details are hidden and an empty default message shown, but the
        // contact list is still requested below.
        if (organiser == null) {
            if (detailLayout.getVisibility() == View.VISIBLE) {
                detailLayout.setVisibility(View.GONE);
            }
            if (defaultMessage.getVisibility() == View.GONE) {
                defaultMessage.setVisibility(View.VISIBLE);
            }
            defaultMessage.setText("");
        } else {
            nameView.setText(organiser.name);
            addressView.setText(organiser.headline);
            // pictureUrl and summary are shown as city and country in the location line.
            String city = organiser.pictureUrl;
            String country = organiser.summary;
            // Both present gives, for example, Paris, France; with one null only the other is
            // shown, and with both null the location ends up empty.
            if((city != null) && (country != null)) {
                locationView.setText(city + ", " + country);
            }
            else
            {
                if(city == null)
                    locationView.setText(country);

                if(country == null)
                    locationView.setText(city);
            }
            // A logo is loaded from linkedinUrl when it is not blank; otherwise the image view is
            // hidden.
            if(StringUtils.isNotBlank(organiser.linkedinUrl)) {
                Picasso.with(getContext()).load(organiser.linkedinUrl).into(logoView, null);
            }
            else
            {
                logoView.setVisibility(View.GONE);
            }

        }


           /*
           creating contact list for the organiser by calling contact api and get the information
           like name, email_id, phone_number from contacts json array.
           */

        String userQuery = AppController.getInstance().getUserQuery();
        // The user query is appended as it is after the event id and auth key parameters.
        String contactUrl = "https://api.eventsite.example/index.php/listing/organizer_contacts" +
                "?event=" + user.eventId +
                "&authkey=" + getString(R.string.api_user) +
                userQuery;

        //Clearing Cache
        if (NetworkUtils.isConnected(getContext())) {
            // Dropping the cached entry makes the queue fetch a fresh list from the server;
            // offline the entry is left in place.
            AppController.getInstance().getRequestQueue().getCache().remove(contactUrl);
        }

        // Read once here and fixed into the request, unlike the attend and enquiry requests, which
        // read it when headers are built.
        String useragent = AppController.getInstance().getUserAgent();

        ContactsRequest contactRequest = new ContactsRequest(this,
                contactUrl,
                new ContactsResponseListener(this),
                new ContactsErrorListener(this),
                useragent);
        // Replies go to ContactsResponseListener and failures to ContactsErrorListener, both of
        // which change this fragment's views.
        AppController.getInstance().addToRequestQueue(contactRequest);
    }

    /**
     * reports the screen view each time the fragment is shown
     **/
    @Override
    public void onResume() {
        // The screen name joins the value from readPackageName with a comma and Organiser.
        String packageName = AppController.getInstance().readPackageName("abc");
        String screenName = packageName + ",Organiser";
        AppController.getInstance().sendScreenView(screenName);
        super.onResume();
    }

}
