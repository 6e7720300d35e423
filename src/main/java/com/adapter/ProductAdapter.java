/*
 * Adapter that lists Link items, showing each url as a title and its type in a count badge, with
 * text filtering. The list passed in is both handed to ArrayAdapter and kept as products, which
 * getView, getCount and getItem read. A copy taken at construction, allProducts, is the source
 * that filter rebuilds products from.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.StringUtils;
import com.events.app.R;
import com.model.Link;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ProductAdapter extends ArrayAdapter
{
	private int resourceId;

	ViewHolder holder = null;

	private Context context;

	private List<Link> products;

	private ArrayList<Link> allProducts;

	public final Object getItem(int position)
	{
		return products.get(position);
	}

	public ProductAdapter(Context context, int resource, List objects)
	{
		super(context, resource, objects);
		
		this.context = context;
		this.products = objects;
		
		// Snapshot of the items at construction; items added to products later are lost on the
		// next filter call.
		allProducts = new ArrayList<Link>();
		allProducts.addAll(objects);
		
		this.resourceId = resource;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		convertView = inflater.inflate(R.layout.product_row, null);
		
		holder = new ViewHolder();
		
		holder.countView = (TextView) convertView.findViewById(R.id.exhibitorCountText);
		holder.countContainer = (RelativeLayout) convertView.findViewById(R.id.productCount);
		holder.titleView = (TextView) convertView.findViewById(R.id.title);
		
		convertView.setTag(holder);

		final Link product = products.get(position);
		
		if (StringUtils.isNotBlank(product.url))
		{
			 holder.titleView.setText(product.url);
		}
		else
		{
			holder.titleView.setText("");
		}
		
		if (StringUtils.isNotBlank(product.type))
		{
			holder.countView.setText(product.type);
		}
		else
		{
			// A blank type hides the whole badge container, not just its text.
			holder.countContainer.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public final int getCount()
	{
		return products.size();
	}

	static final class ViewHolder
	{
		TextView titleView;
		
		RelativeLayout countContainer;
		TextView countView;
	}

	/**
	 * Case-insensitive substring match on url that rewrites products in place, and products is the
	 * caller's own list. For example, the query "Shoe" becomes "shoe" and keeps a link whose url
	 * is "Blue Shoes". An empty query restores every item from allProducts.
	 */
	public final void filter(String query) 
	{
		query = query.toLowerCase(Locale.getDefault());
		
		products.clear();
		
		if (query.length() == 0) 
		{
			products.addAll(allProducts);
		}
		else 
		{
			for (Link link : allProducts) 
			{
				if (link.url.toLowerCase(Locale.getDefault()).contains(
						query)) {
					products.add(link);
				}
			}
		}
		notifyDataSetChanged();
	}
}
