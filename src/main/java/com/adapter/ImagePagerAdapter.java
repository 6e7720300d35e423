/*
 * ViewPager adapter that shows one zoomable image per URL. Each page is built on demand: a
 * ZoomImageView is created and Picasso loads the URL at that position into it asynchronously. The
 * view is then added to the pager and returned as the page key, and destroyItem later removes it.
 */
package com.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.analytics.ZoomImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter 
{
	Context context;

	private List<String> urls = new ArrayList<String>();

	public ImagePagerAdapter(Context context, List<String> urls) 
	{
		this.context = context;
		// The caller's list replaces the empty initial list, so getCount follows that list's size.
		this.urls = urls;
	}

	@Override
	public final int getCount() 
	{
		return urls.size();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) 
	{
		// Pages are keyed by their own view, so a match is plain identity.
		return view == ((ImageView) object);
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) 
	{

		ZoomImageView imageView = new ZoomImageView(context);

		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		Picasso.with(context)
				.load(urls.get(position))
				.into(imageView, new Callback.EmptyCallback() {
					@Override public final void onError() {
						Toast.makeText(context, "Something went wrong",
								Toast.LENGTH_LONG).show();
					}
				});

		((ViewPager) container).addView(imageView, 0);
		imageView.setMaxZoom(5.0F);

		return imageView;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,Object object) 
	{
		((ViewPager) container).removeView((ZoomImageView) object);
	}
	
}
