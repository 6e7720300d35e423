/*
 * Supplies autocomplete suggestions from a list of DesignationItem records, matching the typed
 * text as a case-insensitive substring of each item's name. The filter builds a match list on its
 * worker thread, and publishResults installs it as filteredItems, which getCount, getItem and
 * getView all read. The ArrayAdapter's own contents are cleared and refilled to match each
 * published list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.events.app.R;

import com.model.DesignationItem;

import java.util.ArrayList;
import java.util.List;

public final class AutoCompleteAdapter extends ArrayAdapter
{

	private List<DesignationItem> items;
	/**
	 * Starts empty, so the dropdown has no rows until a filter pass publishes at least one match.
	 */
	private List<DesignationItem> filteredItems = new ArrayList<DesignationItem>();
	private Context context;
	Filter filter = new Filter()
	{
		protected final FilterResults performFiltering(final CharSequence constraint)
		{
			final ArrayList<DesignationItem> matches = new ArrayList<DesignationItem>();
			// With constraint "eng", an item named "Senior Engineer" matches, because its
			// lowercased name contains "eng".
			if (constraint != null)
			{

				// The matches go into a new list, and publishResults makes it filteredItems on the
				// UI thread, so getCount and getItem do not see it change while filtering.
				for (final DesignationItem item : items)
					if (item.name.toLowerCase().contains(constraint.toString().toLowerCase()))
					{
						matches.add(item);
					}
			}

			else
			{
				// A null constraint yields results with null values and a zero count, which
				// publishResults ignores.
				return new FilterResults();
			}

			final FilterResults filterResults = new FilterResults();
			filterResults.values = matches;
			filterResults.count = matches.size();
			return filterResults;
		}

		protected final void publishResults(final CharSequence constraint, final FilterResults results)
		{
			final ArrayList<DesignationItem> filteredList = (ArrayList<DesignationItem>) results.values;
			// Zero matches leave filteredItems as it was, so the last non-empty suggestions stay
			// on screen.
			if (results != null && results.count > 0)
			{
				filteredItems = filteredList;
				clear();
				for (final DesignationItem item : filteredList)
				{
					add(item);
				}
				notifyDataSetChanged();
			}
		}
	};

	public AutoCompleteAdapter(final Context context, final ArrayList<DesignationItem> items)
	{
		// The superclass gets no list; getCount and getItem are overridden to read filteredItems
		// instead.
		super(context, R.layout.app_main_autocomplete);
		this.items = items;
		this.context = context;
	}

	public final Object getItem(final int position)
	{
		return filteredItems.get(position);
	}

	public final int getCount()
	{
		return filteredItems.size();
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.app_main_autocomplete, null);
		}
		((TextView) view.findViewById(R.id.tv_dis)).setText(filteredItems.get(position).toString());
		this.getFilter().convertResultToString(position).toString();
		return view;
	}

	public final Filter getFilter()
	{
		return filter;
	}
}
