/*
 * Autocomplete adapter for place search. Typed text runs the Filter: performFiltering asks
 * PlacesAutocomplete.searchPlaces for matching pairs, and publishResults stores them as the
 * suggestions list. getCount, getItem and getView all read that list, and each row shows a pair's
 * first value above its second. The super constructor gets no list, so all data lives in
 * suggestions.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.analytics.PlacesAutocomplete;
import com.events.app.R;
import com.model.StringPair;

import java.util.ArrayList;
import java.util.List;

public final class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable
{
	Context context;
	
	/**
	 * Starts empty, so getCount returns 0 before the first search completes.
	 */
	List<StringPair> suggestions = new ArrayList<StringPair>();
	
	PlacesAutocomplete searcher = new PlacesAutocomplete();



    public final Object getItem(int position) 
    {
        return getSuggestion(position);
    }

    public PlaceAutocompleteAdapter(Context context)
    {
		super(context, 0);
		
		this.context = context;
	}

    public final int getCount() 
    {
    	return suggestions.size();
    }

    private StringPair getSuggestion(int position) 
    {
        // Returns null instead of throwing when position is past the end of suggestions.
        return suggestions != null && suggestions.size() > position ? suggestions.get(position) : null;
    }

   
    /**
     * A new Filter is built on every call; it reads and replaces this adapter's suggestions field.
     */
    public final Filter getFilter() 
    {
        Filter filter = new Filter() 
        {

            @Override
            protected final FilterResults performFiltering(CharSequence sequence)
            {
                FilterResults filterResults = new FilterResults();
                // A null sequence leaves values null and count 0, so publishResults keeps the old
                // suggestions and invalidates the data set.
                if (sequence != null) 
                {
                	// performFiltering runs on the Filter's worker thread, so the results are
                	// handed to publishResults, which replaces suggestions on the UI thread.
                	List<StringPair> places = PlacesAutocomplete.searchPlaces(sequence.toString());
                    
                    filterResults.values = places;
                    
                    filterResults.count = places.size();
                }
                
                return filterResults;
            }

            @Override
            protected final void publishResults(CharSequence charSequence,FilterResults filterResults)
            {
                // Only non-null results replace suggestions; an empty list from a search still
                // replaces them, giving a count of 0.
                if (filterResults.values != null)
                {
                	suggestions = (List<StringPair>) filterResults.values;
                }
                // With results the rows are redrawn; with none, for example after a search that
                // found zero places, the data set is invalidated.
                if(filterResults != null && filterResults.count > 0)
                {
                	notifyDataSetChanged();
                } else 
                {
                	notifyDataSetInvalidated();
                }
            }
        };
      return filter;
    }
    
    @Override
	public final View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // A new row is inflated on every call and convertView is not reused, so the tag set below
        // is never read here.
        convertView = layoutInflater.inflate(R.layout.app_main_autocomplete, null);

        ViewHolder viewHolder = new ViewHolder();
        
        viewHolder.displayView = (TextView) convertView.findViewById(R.id.tv_dis);
        viewHolder.placeView = (TextView) convertView.findViewById(R.id.tv_place);
        
        convertView.setTag(viewHolder);
        
        StringPair suggestion = getSuggestion(position);
        viewHolder.displayView.setText(suggestion.first);
        viewHolder.placeView.setText(suggestion.second);

        return convertView;
    }
    
    private final class ViewHolder
    {
 		TextView displayView;
        
        TextView placeView;
   }
    
    
}
