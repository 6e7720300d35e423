/*
 * Shows chat messages in a list, inflating chat_message_right for every row; that layout holds
 * both a sent section and a received section, and each message's isRead flag chooses which one
 * stays visible. The message line shows the record's id field and the time line shows its text
 * field, while sentOn supplies the picture address for received-side rows. Items are read by
 * position from the messages list, which the constructor replaces with the caller's list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.analytics.CircleTransform;

import com.events.app.R;

import com.model.MessageRecord;

import java.util.ArrayList;
import java.util.List;

public final class MessageAdapter extends BaseAdapter
{
	public List<MessageRecord> messages = new ArrayList<MessageRecord>();
	private Context context;

	private final class ChatViewHolder
	{
		TextView sendMessageText, sendDateText;
		ImageView senderImage;
		LinearLayout senderLayout;

		TextView receiveMessageText, receiveDateText;
		LinearLayout receiverLayout;
	}

	public final Object getItem(final int position)
	{
		return messages.get(position);
	}

	public MessageAdapter(final Context context, final ArrayList<MessageRecord> messages)
	{
		super();
		this.context = context;
		this.messages = messages;
	}

	public final int getCount()
	{
		return messages.size();
	}

	public final long getItemId(final int position)
	{
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final MessageRecord message = messages.get(position);

		// A new holder and row are built on every call; convertView is not reused.
		final ChatViewHolder holder = new ChatViewHolder();
		final LayoutInflater messageInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = messageInflater.inflate(R.layout.chat_message_right, parent, false);
		

		holder.sendMessageText = (TextView) rowView.findViewById(R.id.send_msg);
		holder.sendDateText = (TextView) rowView.findViewById(R.id.send_date);
		holder.senderImage=(ImageView) rowView.findViewById(R.id.sender_img);
		holder.receiveMessageText = (TextView) rowView.findViewById(R.id.recieve_msg);
		holder.receiveDateText = (TextView) rowView.findViewById(R.id.recieve_date);
		holder.senderLayout = (LinearLayout) rowView.findViewById(R.id.sender_view);
		holder.receiverLayout = (LinearLayout) rowView.findViewById(R.id.recieve_view);

		rowView.setTag(holder);
		// When true, the received section is hidden and the sent section keeps its layout default
		// visibility, filled with id as the message and text as the date.
		if (message.isRead)
		{
			holder.receiverLayout.setVisibility(View.GONE);

			holder.sendMessageText.setText(message.id);

			holder.sendDateText.setText(message.text);
		}
		else
		{
			// Addresses on graph.facebook.com are moved to https and trimmed, then loaded at 100
			// by 100 pixels through CircleTransform.
			String picUrl=message.sentOn;
			if(picUrl.contains("graph.facebook.com")){
				picUrl=picUrl.replace("http://", "https://");
				
				picUrl=picUrl.trim();
			} 
			
			Picasso.with(context)
					.load(picUrl)
					.resize(100,100)
					.transform(new CircleTransform())
					.into(holder.senderImage, null);
			holder.senderLayout.setVisibility(View.GONE);

			holder.receiverLayout.setVisibility(View.VISIBLE);

			holder.receiveMessageText.setText(message.id);

			holder.receiveDateText.setText(message.text);
		}
		return rowView;
	}
}
