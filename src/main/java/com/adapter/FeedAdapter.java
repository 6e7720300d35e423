/*
 * RecyclerView adapter for the event feed. Each row shows a title, content, timestamp, an optional
 * profile picture and an optional full image, both loaded through AppController's image loader,
 * plus an action label. Items come from the list given to the constructor, and getItemCount treats
 * a null list as empty. Each bind attaches a FeedActionClickListener that reads this adapter's
 * context, fragment and receiverId, while FeedConnectResponse writes invalidField and
 * invalidReason back here.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.Fragment.FeedFragment;
import com.android.volley.toolbox.NetworkImageView;
import com.events.app.R;
import com.model.Feed;

import java.util.List;

public final class FeedAdapter extends RecyclerView.Adapter {
    private List<Feed> feeds;
    /**
     * Set by FeedActionClickListener on each connect tap and read back when it builds that
     * request.
     */
    String receiverId;
    /**
     * Used by the action listener to start ChatActivity and build the progress dialog, and by
     * FeedConnectResponse for its toasts and alert dialogs.
     */
    Context context;
    /**
     * Its activity hosts the profile fragment swap in FeedCompleteClickListener and, as a
     * MainActivity, supplies eventInfo for connect taps.
     */
    FeedFragment fragment;
    /**
     * Written from the last invalidData entry of a failed connect reply, then read to choose the
     * dialog.
     */
    String invalidField;
    String invalidReason;

    public final class FeedViewHolder extends RecyclerView.ViewHolder {
        protected NetworkImageView fullImage;
        protected TextView title;
        protected NetworkImageView profilePic;
        protected TextView action;
        protected TextView content;
        protected TextView timestamp;
        protected LinearLayout actionLayout;

        /**
         * Child views are looked up once when the holder is created, so binding only sets their
         * data.
         */
        public FeedViewHolder(View view) {
            super(view);
            fullImage = (NetworkImageView)view.findViewById(R.id.full_image);
            title = (TextView)view.findViewById(R.id.title);
            profilePic = (NetworkImageView)view.findViewById(R.id.profilePic);
            action = (TextView)view.findViewById(R.id.action);
            content = (TextView)view.findViewById(R.id.content);
            timestamp = (TextView)view.findViewById(R.id.timestamp);
            actionLayout = (LinearLayout)view.findViewById(R.id.action_layout);
        }
    }

    public FeedAdapter(Context context,List<Feed> feeds,FeedFragment fragment) {
        this.feeds = feeds;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feeds_row,null);
        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FeedViewHolder holder = (FeedViewHolder) viewHolder;
        // The string fields are compared with equals, so a null title, content, profilePic,
        // fullImage, timestamp or action throws.
        Feed feed = feeds.get(position);
        // An empty title clears the text, so a recycled holder does not keep the previous item's
        // title; content and timestamp follow the same pattern below.
        if (!feed.title.equals("")){
            holder.title.setText(feed.title);
        }else {
            holder.title.setText("");
        }
        if (!feed.content.equals("")){
            holder.content.setText(feed.content);
        }else {
            holder.content.setText("");
        }
        // A hidden profilePic is shown again when a recycled holder gets an item that has one.
        if (feed.profilePic.equals("")){
            holder.profilePic.setVisibility(View.GONE);
        }else{
            holder.profilePic.setVisibility(View.VISIBLE);
            holder.profilePic.setImageUrl(feed.profilePic, AppController.getInstance().getImageLoader());

        }
        // An empty fullImage hides the image, and any other value shows it and starts loading that
        // URL, as with the profile picture above.
        if (feed.fullImage.equals("")){
            holder.fullImage.setVisibility(View.GONE);
        }else{
            holder.fullImage.setVisibility(View.VISIBLE);
            holder.fullImage.setImageUrl(feed.fullImage,AppController.getInstance().getImageLoader());
        }
        if (!feed.timestamp.equals("")){
            holder.timestamp.setText(feed.timestamp);
        }else {
            holder.timestamp.setText("");
        }
        // Chat and connect are the only action types that are labelled and shown; every other type
        // hides the action layout.
        if (feed.action.equals("")){
            if (holder.actionLayout.getVisibility() == View.VISIBLE){
                holder.actionLayout.setVisibility(View.GONE);
            }
        }else {
            // The label shows actionType itself, for example "connect", while the empty check
            // above uses the separate action field.
            if (feed.actionType.equals("chat") || feed.actionType.equals("connect")){
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.action.setText(feed.actionType);
            }else {
                if (holder.actionLayout.getVisibility() == View.VISIBLE){
                    holder.actionLayout.setVisibility(View.GONE);
                }
            }
        }

        // A new listener is attached on every bind, replacing the one from the holder's previous
        // item, so a tap acts on the feed currently shown.
        holder.action.setOnClickListener(new FeedActionClickListener(this,feed));


    }

    @Override
    public int getItemCount() {
        if (feeds!=null){
            return feeds.size();
        }else {
            return 0;
        }

    }

}
