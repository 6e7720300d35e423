/*
 * Handles a tap on a feed item's action label according to the feed's action type. For "chat" it
 * opens ChatActivity with the receiver id as the "id" extra. For "connect" it builds a connect
 * request to the auth endpoint, using the user, the receiver and the event from the host
 * MainActivity's eventInfo. It then shows a progress dialog and queues the request;
 * FeedConnectResponse and FeedConnectError dismiss that dialog. Any other type does nothing.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.activity.MainActivity;
import com.events.app.R;
import com.model.EventInfo;
import com.model.Feed;
import com.model.UserSession;

import java.util.HashMap;
import java.util.Map;

final class FeedActionClickListener implements View.OnClickListener {
    final FeedAdapter feedAdapter;
    final Feed feed;

    FeedActionClickListener(FeedAdapter feedAdapter, Feed feed) {
        this.feedAdapter = feedAdapter;
        this.feed = feed;
    }

    @Override
    public final void onClick(View view) {
        // actionType is compared with equals, so it must be non-null here.
        if (feed.actionType.equals("chat")) {
            // Any exception from building the intent or starting the activity is printed, and the
            // tap ends with no further effect.
            try {
                String receiverId = feed.receiverId;
                Intent intent = new Intent(feedAdapter.context, ChatActivity.class);
                intent.putExtra("id", receiverId);
                feedAdapter.context.startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (feed.actionType.equals("connect")) {
            // The fragment's activity must be a MainActivity, or the cast throws. Its eventInfo
            // supplies the event id and name used in the URL, the parameters and the message.
            EventInfo eventInfo = ((MainActivity) feedAdapter.fragment.getActivity()).eventInfo;
            // The receiver id is stored on the adapter, and the query string and the receiver
            // parameter read it back from there.
            this.feedAdapter.receiverId = feed.receiverId;
            FeedAdapter adapter = this.feedAdapter;
            UserSession loginInfo = AppController.getInstance().getLoginInfo();
            String eventId = eventInfo.id;
            String eventName = eventInfo.name;
            String queryString = "?Screen=Event_Detail_Visitor&User=" + loginInfo.userId + "&ReceiverID=" + adapter.receiverId + "&EventId=" + eventId + "&action=connection";
            String url = "https://serve.events.example/index.php/v2/auth/" + queryString;
            String appVersion = AppController.getInstance().getAppVersion("abc");
            String message = "Hi " + feed.receiverName + "\nAs both of us are attending " + eventName + ", I would like to meet you during this event.";
            final ProgressDialog progressDialog = new ProgressDialog(adapter.context);
            progressDialog.setMessage("Please wait");
            progressDialog.show();
            Map params = new HashMap();
            // The user value joins a fixed prefix, the user id and the token with underscores, in
            // the same form as the exhibitor connect request.
            params.put("user", "encode_" + loginInfo.userId + "_" + loginInfo.token);
            params.put("key", adapter.context.getString(R.string.api_key));
            params.put("meinfo", "YOUR_MEINFO_KEY");
            params.put("action", "connect");
            params.put("source", "android");
            params.put("receiver", adapter.receiverId);
            params.put("attendFlag", "1");
            params.put("event_id", eventId);
            params.put("connectStatus", "0");
            params.put("message", message);
            // The app version fetched above is passed to the request, which puts it into its
            // User-Agent header.
            FeedConnectRequest request = new FeedConnectRequest(adapter, url, params, new FeedConnectResponse(adapter, progressDialog), new FeedConnectError(adapter, progressDialog), appVersion);
            AppController.getInstance().addToRequestQueue(request);
        }
    }
}
