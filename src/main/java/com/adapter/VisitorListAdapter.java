/*
 * Array adapter that shows one row per Speaker in a visitor list and runs the connect flow from
 * each row's button. getView inflates a row, fills in name, company, designation and a Picasso
 * profile picture, and picks the button icon from the speaker's connectionStatus. A tap opens a
 * chat for friends, shows a toast for pending requests, or sends a ConnectRequest through
 * AppController's queue. Its ConnectResponseListener and ConnectErrorListener close the progress
 * dialog, and the response listener also updates the speaker, this adapter's invalidField and
 * invalidReason, and the list.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.analytics.CircleTransform;
import com.events.app.R;
import com.squareup.picasso.Picasso;
import com.model.PendingConnection;
import com.model.Speaker;
import com.model.UserSession;
import com.network.NetworkUtils;
import com.enums.ConnectionStatus;

import java.util.HashMap;
import java.util.Map;

public final class VisitorListAdapter extends ArrayAdapter<Speaker> {
    /**
     * Holds only the holder of the most recently built row; each getView call replaces it.
     */
    ViewHolder viewHolder = null;
    /**
     * Query string of the last connect request, rebuilt on every tap before the URL is formed.
     */
    String visitorQuery;
    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * Written by ConnectResponseListener from the last invalidData entry of a failed reply, then
     * compared there to pick a dialog.
     */
    String invalidField;
    String invalidReason;

    /**
     * Starts with no items; the row layout must contain the name, profile_pic, company,
     * designation and connect_btn views that getView looks up.
     */
    public VisitorListAdapter(Context context, int rowResourceId) {
        super(context, rowResourceId);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = rowResourceId;


    }

    @Override
    public View getView(final int position, View convertView,final ViewGroup parent) {

        final Speaker speaker = getItem(position);
        // getLoginInfo returns null when no session is saved, and session.userId is read below, so
        // this adapter is for use after login only.
        final UserSession session = AppController.getInstance().getLoginInfo();

        // convertView is ignored and a new row is inflated on each call; false leaves attaching
        // the row to the list itself.
        convertView = inflater.inflate(layoutResId, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
        viewHolder.profilePic = (ImageView) convertView.findViewById(R.id.profile_pic);
        viewHolder.companyView = (TextView) convertView.findViewById(R.id.company);
        viewHolder.designationView = (TextView) convertView.findViewById(R.id.designation);
        viewHolder.connectButton = (ImageView) convertView.findViewById(R.id.connect_btn);
        convertView.setTag(viewHolder);

        viewHolder.nameView.setText(speaker.name);

        // Company is set only when present; because every row is freshly inflated, a null company
        // keeps the layout's default text.
        if (speaker.company != null) {
            viewHolder.companyView.setText(speaker.company);
        }
        viewHolder.designationView.setText(speaker.designation);

        // The picture loads only when both eventName and pictureUrl are set; Picasso shows
        // profile_demo while loading and passes the image through CircleTransform.
        if (speaker.eventName != null) {
            if (speaker.pictureUrl != null) {

                Picasso.with(getContext())
                        .load(speaker.pictureUrl)
                        .placeholder(R.drawable.profile_demo)
                        .transform(new CircleTransform())
                        .into(viewHolder.profilePic, null);
            }
        }

        // The user's own row hides the button.
        if (session.userId == speaker.userId || session.userId.equals(speaker.userId)) {
            viewHolder.connectButton.setVisibility(View.GONE);
        } else {
            if (speaker.connectionStatus != null) {
                // pending shows the pending image, friend the message image, Self hides the
                // button, and any other value or null shows connect.
                switch (speaker.connectionStatus) {

                    case "pending":
                        viewHolder.connectButton.setImageResource(R.drawable.pending);
                        break;
                    case "friend":
                        if (speaker.userId.equals(session.userId)) {
                            viewHolder.connectButton.setVisibility(View.GONE);
                        }else {
                            viewHolder.connectButton.setImageResource(R.drawable.message);
                        }
                        break;
                    case "Self":
                        viewHolder.connectButton.setVisibility(View.GONE);
                        break;
                    default:
                        viewHolder.connectButton.setImageResource(R.drawable.connect);
                        break;
                }
            } else {
                viewHolder.connectButton.setImageResource(R.drawable.connect);
            }
        }
        viewHolder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection nothing is sent and a toast asks the user to enable Internet.
                if (NetworkUtils.isConnected(getContext())) {
                    // FRIEND opens ChatActivity with a PendingConnection built from the speaker's
                    // connection id, user id, picture and name; PENDING only shows a toast.
                    if (speaker.connectionStatus.equals(ConnectionStatus.FRIEND.label)) {

                        PendingConnection pendingConnection = new PendingConnection();
                        pendingConnection.connectionId = speaker.connectionId;
                        pendingConnection.connectionUserId = speaker.userId;
                        pendingConnection.profilePicture = speaker.pictureUrl;
                        pendingConnection.name = speaker.name;
                                Intent intent = new Intent(getContext(), ChatActivity.class);
                                intent.putExtra("Connection_Pending_model", pendingConnection);
                                getContext().startActivity(intent);

                    }else if(speaker.connectionStatus.equals(ConnectionStatus.PENDING.label)){
                        Toast.makeText(getContext(),"Already sent",Toast.LENGTH_SHORT).show();

                    }else {
                        // The session is read again at tap time; userQuery appends AppController's
                        // event, token, user and key parameters after visitorQuery's own, e.g.
                        // ?Screen=Visitor_List&User=7&ReceiverID=9&EventId=3&action=connection&event_id=3...
                        final UserSession session = AppController.getInstance().getLoginInfo();
                        String userQuery = AppController.getInstance().getUserQuery();
                        visitorQuery = "?Screen=Visitor_List&User=" + session.userId + "&ReceiverID=" + speaker.userId + "&EventId=" + speaker.eventId + "&action=connection" + userQuery;

                        String url = "https://api.eventhub.example/index.php/v2/auth/" + visitorQuery;
                        AppController.getInstance().getAppVersion("abc");

                        // Default invitation text: a greeting with speaker.name, a line break,
                        // then a sentence naming speaker.eventName.
                        String message = "Hi " + speaker.name + "\n" + "As both of us are attending " + speaker.eventName + ", I would like to meet you during this event.";

                        // Shown before sending and dismissed by ConnectResponseListener on status
                        // 1 or 0, or by ConnectErrorListener on failure.
                        final ProgressDialog dialog = new ProgressDialog(getContext());
                        dialog.setMessage("Please wait");
                        dialog.show();

                        String source = getContext().getString(R.string.api_user);
                        Map<String, String> params = new HashMap<String, String>();
                        // Combines the session's user id and token in one value, e.g. user 7 with
                        // token t gives encode_7_t.
                        params.put("user", "encode_" + session.userId + "_" + session.token);
                        params.put("key", getContext().getString(R.string.api_key));
                        params.put("meinfo", "YOUR_MEINFO_KEY");
                        params.put("action", "connect");
                        params.put("source", source);
                        params.put("receiver", speaker.userId);
                        params.put("attendFlag", "1");
                        params.put("event_id", speaker.eventId);
                        params.put("connectStatus", "0");
                        params.put("message", message);
                        // The adapter itself is passed so the response listener can set the
                        // speaker's status and the invalid fields and refresh the list.
                        ConnectRequest request = new ConnectRequest(VisitorListAdapter.this,url, params, new ConnectResponseListener(VisitorListAdapter.this,dialog,speaker), new ConnectErrorListener(VisitorListAdapter.this,dialog));

                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(request);
                        // Refreshes rows at once; the speaker's status turns pending only when the
                        // reply arrives and ConnectResponseListener refreshes again.
                        notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(getContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return convertView;
    }


    /**
     * Plain holder of one row's child views, stored as the row's tag.
     */
    static final class ViewHolder {
        TextView nameView;
        ImageView profilePic;
        TextView companyView;
        TextView designationView;
        ImageView connectButton;
    }

}
