/*
 * Lists exhibitors with just their title and city. It starts with no rows, because the constructor
 * passes no list, so rows appear only after a filter run returns matches.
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

import com.activity.ExhibitorSearcher;
import com.events.app.R;
import com.model.Exhibitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple adapter whose filter reads into items, which publishResults hands to the ArrayAdapter's own
 * storage that getView reads through getItem.
 */
public final class ExhibitorSimpleAdapter extends ArrayAdapter<Exhibitor> implements Filterable {

    /**
     * Holds the latest search result; performFiltering reassigns it on each non-null query.
     */
    List<Exhibitor> items = new ArrayList<Exhibitor>();
    Context context;
    ExhibitorSearcher searcher = new ExhibitorSearcher();
    private final class SimpleViewHolder{
        TextView title;
        TextView content;
    }

    public ExhibitorSimpleAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;

    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                final FilterResults results = new FilterResults();

                // A null query gives count 0, so the current rows stay and only an invalidation is
                // sent.
                if (text != null) {
                    items = searcher.search(text.toString());
                    results.values = items;
                    results.count = items.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // clear and addAll replace the ArrayAdapter's storage, so getCount and getItem
                // follow the new matches. An empty result keeps the earlier rows.
                if (results != null && results.count > 0) {
                    clear();
                    addAll((List<Exhibitor>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        return filter;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new exhibitors_row view without a parent and binds it from
        // getItem; convertView is not reused.
        SimpleViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.exhibitors_row, null);
        holder = new SimpleViewHolder();
        holder.title = (TextView)convertView.findViewById
                (R.id.title);
        holder.content = (TextView) convertView.findViewById
                (R.id.content);
        convertView.setTag(holder);
        Exhibitor item = getItem(position);
        holder.title.setText(item.title);
        // Only the city goes into the content view, unlike ExhibitorAdapter's city-and-country
        // text.
        holder.content.setText(item.city);

        return convertView;
    }

}
