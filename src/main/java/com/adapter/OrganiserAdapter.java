/*
 * List adapter that shows Summary items as rows, putting title, description and date into the
 * name, email and phone text views. The super constructor gets no list, so getCount and getItem
 * read the items list given to the constructor instead of ArrayAdapter's own storage.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.analytics.StringUtils;
import com.events.app.R;
import com.model.Summary;

import java.util.List;

public final class OrganiserAdapter extends ArrayAdapter 
{
	private Context context;

	private List<Summary> items;
	
	private int resourceId;

	/**
	 * Reassigned on every getView call, so this field only holds the holder of the last row built.
	 */
	ViewHolder holder = null;

	private LayoutInflater inflater;

	public final Object getItem(int position) 
	{
		return getSummary(position);
	}

	public OrganiserAdapter(Context context, int resource, List objects) 
	{
		super(context, resource);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = objects;
		resourceId = resource;
		this.context = context;

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh row is inflated on each call and convertView is not reused, so a view hidden
		// with GONE for one item never carries over to another.
		holder = new ViewHolder();
		convertView = inflater.inflate(resourceId, parent, false);

		holder.nameView = (TextView) convertView
				.findViewById(R.id.name);

		holder.emailView = (TextView) convertView
				.findViewById(R.id.email);

		holder.phoneView = (TextView) convertView
				.findViewById(R.id.phone);
		convertView.setTag(holder);

		final Summary summary = getSummary(position);
		
		if(StringUtils.isNotBlank(summary.title))
		{
			holder.nameView.setText(summary.title);
		}
		else
		{
			holder.nameView.setVisibility(View.GONE);
		}
		if(StringUtils.isNotBlank(summary.description))
		{
			holder.emailView.setText(summary.description);
		}
		else
		{
			holder.emailView.setVisibility(View.GONE);
		}
		
		if (StringUtils.isBlank(summary.date)) 
		{
			holder.phoneView.setVisibility(View.GONE);
			
		} else 
		{
			holder.phoneView.setText(summary.date);
		}

		return convertView;
	}

	static final class ViewHolder 
	{
		TextView nameView;
		TextView emailView;
		TextView phoneView;
		
	}

	
	@Override
	public final int getCount()
	
	{
		return items.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the items list.
	 */
	private Summary getSummary(int position) 
	{
		return items.get(position);
	}

}
