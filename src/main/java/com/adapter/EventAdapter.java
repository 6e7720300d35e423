/*
 * Binds a RecyclerView list of EventItem records to event_list_row views that show a logo, the
 * name, a "city, country" line and the date. The logo is fetched through the application-wide
 * Volley ImageLoader held by AppController. Tapping a row's details area writes the event's id and
 * a selection flag into the stored UserSession, then starts MainActivity with the adapter's
 * context.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.toolbox.NetworkImageView;

import com.events.app.R;

import com.models.EventItem;
import com.model.UserSession;

import java.util.List;

public final class EventAdapter extends RecyclerView.Adapter
{
	private List<EventItem> events;
	Context context;

	



	/**
	 * Looks up the row's views once when created; onBindViewHolder refills them for whatever
	 * position the holder is reused for.
	 */
	public final class EventViewHolder extends RecyclerView.ViewHolder
	{

		protected TextView titleText, contentText, dateText;

		protected NetworkImageView logoImage;
		protected LinearLayout detailsLayout;
		

		public EventViewHolder(final View v)
		{

			super(v);

			logoImage = (NetworkImageView) v.findViewById(R.id.event_logo);
			titleText = (TextView) v.findViewById(R.id.title);
			contentText = (TextView) v.findViewById(R.id.content);
			dateText = (TextView) v.findViewById(R.id.date);
			detailsLayout = (LinearLayout) v.findViewById(R.id.event_details);
		}
	}

	public EventAdapter(final Context context, final List<EventItem> events)
	{
		this.events = events;
		this.context = context;
	}

	@Override
	public final  RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType)
	{
		final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_list_row, null);

		return new EventViewHolder(itemView);
	}
	
	

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder  viewHolder, final int position)
	{
		// The cast holds because onCreateViewHolder only returns EventViewHolder instances.
		final EventViewHolder holder = (EventViewHolder) viewHolder;

		final EventItem details = events.get(position);

		holder.logoImage.setImageUrl(details.logo, AppController.getInstance().getImageLoader());

		holder.titleText.setText(details.name);

		// A record with city Lyon and country France shows "Lyon, France".
		holder.contentText.setText(details.city + ", " + details.country);
		holder.dateText.setText(details.date);

		holder.detailsLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				// The chosen event id and selection flag are saved in the session before the activity
				// starts, so MainActivity can read them.
				UserSession info = AppController.getInstance().getLoginInfo();
				info.eventId = details.id;
				// The flag is stored as a string together with the chosen id, and the session is
				// saved before the activity starts.
				info.eventSelected = "2";
				AppController.getInstance().saveLoginInfo(info);
				final Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
			}
		});

	}


	@Override
	public final int getItemCount()
	{
		
		
		// A null list counts as zero rows instead of throwing.
		int count=0;
		
		if(events!=null)
			count=events.size();
		
			
		
		return count;
	}

}
