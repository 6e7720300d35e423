/*
 * Renders rows for a list of PendingConnection records: name, last message, its date, an
 * unseen-message badge and a profile picture loaded by Picasso. The superclass is built without
 * the list, so getCount, getItem and getView all read the contacts field by position. Each getView
 * inflates a new row from itemResource and wraps it in a new ContactViewHolder, whose view fields
 * start null, so every lookup behind a null check runs on each call.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.analytics.CircleTransform;

import com.events.app.R;

import com.model.PendingConnection;

import java.util.ArrayList;

public final class ContactAdapter extends ArrayAdapter
{

	Context context;
	/**
	 * Obtained once in the constructor and reused for every row.
	 */
	private LayoutInflater inflater;
	ArrayList<PendingConnection> contacts;
	private int itemResource;
	

	public final Object getItem(final int position)
	{
		return getContact(position);
	}

	public ContactAdapter(final Context context, final int textViewResourceId, final ArrayList<PendingConnection> objects)
	{
		super(context, textViewResourceId);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.itemResource = textViewResourceId;
		this.contacts = objects;
	}

	public final int getCount()
	{
		return contacts.size();
	}

	private PendingConnection getContact(final int position)
	{
		return contacts.get(position);
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final PendingConnection currentContact = this.getContact(position);

		// A new row is inflated with no parent on every call; convertView is not reused.
		RelativeLayout itemView = (RelativeLayout) inflater.inflate(itemResource, null);

		final ContactViewHolder holder = new ContactViewHolder(itemView);
		itemView.setTag(holder);
		if (holder.nameText == null)
		{

			holder.nameText = (TextView) holder.itemView.findViewById(R.id.name);

		}
		holder.nameText.setText(currentContact.name);
		
		if (holder.messageText == null)
		{

			holder.messageText = (TextView) holder.itemView.findViewById(R.id.message);

		}
		holder.messageText.setText(currentContact.lastMessage);
		if (holder.dateText == null)
		{

			holder.dateText = (TextView) holder.itemView.findViewById(R.id.msg_date);

		}
		holder.dateText.setText(currentContact.lastMessageDate);
		if (holder.badgeText == null)
		{

			holder.badgeText = (TextView) holder.itemView.findViewById(R.id.badgeCountText);

		}
		// Both checks are kept: == catches the same string instance and equals catches an equal
		// value; a null unseenMessage throws.
		if (currentContact.unseenMessage == "0" || currentContact.unseenMessage.equals("0"))
		{

			// A count of "0" hides the badge; any other value, such as "3", is shown as its text.
			holder.badgeText.setVisibility(View.GONE);
		}
		else
			holder.badgeText.setText(currentContact.unseenMessage);

		if (holder.profileImage == null)
		{

			holder.profileImage = (ImageView) holder.itemView.findViewById(R.id.profile_pic);

		}
		String picUrl=currentContact.profilePicture;
		if(picUrl.contains("graph.facebook.com")){
			picUrl=picUrl.replace("http://", "https://");
			
			picUrl=picUrl.trim();
		} 

	  // The image is passed through CircleTransform before display, and no completion callback is
	  // given.
	  Picasso.with(context).load(picUrl).transform(new CircleTransform()).into(holder.profileImage, null);

		return itemView;
	}

	
}
