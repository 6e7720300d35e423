/*
 * Shows a list of sponsors in a RecyclerView. Each row inflates sponsors_row, and its
 * SponsorViewHolder caches one image and two text views. Binding copies a sponsor's title and
 * content into those views and loads its image through Picasso. The list is kept by reference, not
 * copied.
 */
package com.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.events.app.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class SponsorsAdapter extends RecyclerView.Adapter {

    public final class SponsorViewHolder extends RecyclerView.ViewHolder {

        protected ImageView image;
        protected TextView titleView;
        protected TextView contentView;

        public SponsorViewHolder(View itemView) {

            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.sponser_image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
        }
    }

    private Context context;

    private List<Sponsor> sponsors;

    public SponsorsAdapter(Context context, List<Sponsor> data) {

        this.sponsors = data;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflating with a null parent drops the layout parameters declared on the row's root, so
        // sizing falls back to the RecyclerView's defaults.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sponsors_row, null);
        RecyclerView.ViewHolder holder = new SponsorViewHolder(view);
        return holder;
    }

    /**
     * An image that cannot be loaded (an empty address) hides the image; title and content are
     * set before it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SponsorViewHolder sponsorViewHolder = (SponsorViewHolder) holder;

        final Sponsor sponsor = sponsors.get(position);


        sponsorViewHolder.titleView.setText(sponsor.title);
        sponsorViewHolder.contentView.setText(sponsor.content);
        try {
            // A recycled row hidden for an empty address shows the image again.
            sponsorViewHolder.image.setVisibility(View.VISIBLE);
            // The null callback means load failures after the request starts are not reported;
            // only exceptions thrown while building the request reach the catch.
            Picasso.with(context).load(sponsor.imageUrl).placeholder(R.drawable.profile_demo).into(sponsorViewHolder.image, null);
        } catch (Exception ignored) {
            sponsorViewHolder.image.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows instead of throwing.
        return null != sponsors ? sponsors.size() : 0;
    }
}
