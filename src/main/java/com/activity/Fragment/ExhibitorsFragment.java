/*
 * Shows two tabs, "All Exhibitors" and "Products", over a ViewPager. Swiping the pager moves the
 * tab indicator through TabLayoutOnPageChangeListener. Tapping a tab moves the pager, which keeps
 * the two in step in both directions. TabPagerAdapter creates the page fragments on demand.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.events.app.R;

public final class ExhibitorsFragment extends Fragment {
	TabLayout tabLayout;
	ViewPager viewPager;
	PagerAdapter pagerAdapter;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.exhibitors_fragment, container, false);
		// The fragment instance is retained across configuration changes rather than being
		// recreated.
		setRetainInstance(true);
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		tabLayout.addTab(tabLayout.newTab().setText("All Exhibitors"));
		tabLayout.addTab(tabLayout.newTab().setText("Products"));
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		pagerAdapter =
			new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		// Selecting or reselecting a tab moves the pager to that tab's position; unselecting leaves it.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override public void onTabReselected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}
		});
		return view;
	}

	/**
	 * Only passes the result on to the default Fragment handling.
	 */
	@Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}


		@Override
		public final Fragment getItem(int position) {
			// Positions other than 0 and 1 return null, but getCount limits the pager to those two
			// positions.
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = new AllExhibitorsFragment();
					saveState();
					break;
				case 1:
					fragment = new ExhibitorListFragment();
					saveState();
					break;
			}
			return fragment;
		}

		@Override
		public final int getCount() {
			// This count must match the two tabs added above and the two switch cases.
			return 2;
		}
	}
}
