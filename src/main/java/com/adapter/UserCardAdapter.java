/*
 * Adapter that renders Speaker items as cards with name, location, designation and a profile
 * picture passed through CircleTransform. Rows are recycled through a ViewHolder kept in the
 * view's tag, so each call rewrites every field for the current speaker. The super constructor
 * gets no list, so items are held by ArrayAdapter.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.CircleTransform;
import com.events.app.R;
import com.squareup.picasso.Picasso;
import com.model.Speaker;

public final class UserCardAdapter extends ArrayAdapter<Speaker>
{
	private LayoutInflater inflater;
	
	private int resourceId;
	
	private static final class ViewHolder
	{
		TextView titleView;
		
		ImageView profileImage;
		TextView locationView;
		
		TextView contentView;
	}
	
	public UserCardAdapter(Context context, int rowResourceId) 
	{
		super(context, rowResourceId);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		resourceId = rowResourceId;
	}
	
	@Override 
	public final View getView(int position, View convertView, ViewGroup parent ) 
	{
		final Speaker speaker = getItem(position);
		
		ViewHolder holder;
		
		// A new row and holder are built only when there is no recycled view to reuse.
		if ( convertView == null ) 
		{
			convertView = inflater.inflate(resourceId, parent, false);
			
			holder = new ViewHolder();

			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_pic);
			holder.locationView = (TextView) convertView.findViewById(R.id.location);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Text views are set unconditionally, so a null field clears the old text of a recycled
		// row.
		holder.titleView.setText(speaker.name);
		holder.locationView.setText(speaker.location);
		holder.contentView.setText(speaker.designation);
	
		// Any exception while setting the picture is caught, so the row is still returned with its
		// text already set.
		try 
		{
			// A null or empty pictureUrl shows the placeholder, so a recycled image view does not
			// keep its previous picture.
			if (speaker.pictureUrl == null || speaker.pictureUrl.isEmpty())
			{
				holder.profileImage.setImageResource(R.drawable.profile_demo);
			} 
			else 
			{
				Picasso.with(getContext()).load(speaker.pictureUrl).placeholder(R.drawable.profile_demo).transform(new CircleTransform()).into(holder.profileImage, null);
			}
		} 
		catch (Exception e) 
		{
		}
		
		return convertView;
	}
}
