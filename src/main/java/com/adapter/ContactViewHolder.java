package com.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Holds the views of a contact row */
final class ContactViewHolder
{
	View itemView;
	ImageView profileImage;
	TextView nameText, messageText, badgeText,dateText;
	
	/**
	 * Stores only the row view; the other fields are filled in later by the adapter.
	 */
	public ContactViewHolder(View holderView)
	{
		this.itemView = holderView;
	}

}
