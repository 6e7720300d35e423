/*
 * Runs on the UI thread after DetailResponseListener stores the parsed response. A batch of at
 * most 30 exhibitors is copied into the fragment's list, and the views are then shown and
 * refreshed. A larger batch adds nothing and marks loading as stopped. Any NullPointerException,
 * such as from a null response, silently abandons the update.
 */
package com.activity.Fragment;

import android.view.View;

import java.util.List;

import com.model.ExhibitorDetails;
import com.model.ExhibitorResponse;

final class UpdateListRunnable implements Runnable {
	final AllExhibitorsFragment fragment;
	UpdateListRunnable(AllExhibitorsFragment fragment) {this.fragment = fragment;}

	@Override public void run() {
		// Update UI
		try {
			final List<ExhibitorResponse.Exhibitor> exhibitors = fragment.exhibitorResponse.exhibitors;
			// A batch of 30 exhibitors is added in full, while a batch of 31 adds none of them.
			if (exhibitors.size() <= 30) {
				for (final ExhibitorResponse.Exhibitor exhibitor : exhibitors) {
					// Loading is reset only when at least one exhibitor is present, so an empty
					// batch leaves the flag as it was.
					fragment.loadingStopped = false;
					final ExhibitorDetails exhibitorItem = new ExhibitorDetails();
					exhibitorItem.id = exhibitor.id;
					exhibitorItem.website = exhibitor.website;
					exhibitorItem.name = exhibitor.name;
					exhibitorItem.city = exhibitor.city;
					exhibitorItem.boothNo = exhibitor.boothNo;
					exhibitorItem.country = exhibitor.country;
					exhibitorItem.logo = exhibitor.logo;
					try {
						// A null status becomes an empty string, so every added item holds a
						// non-null connectStatus.
						if (exhibitor.connectStatus != null) {
							exhibitorItem.connectStatus = exhibitor.connectStatus;
						} else {
							exhibitorItem.connectStatus = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					fragment.exhibitorList.add(exhibitorItem);
				}
				if (fragment.refreshLayout.isRefreshing()) {
					fragment.refreshLayout.setRefreshing(false);
				}
				AllExhibitorsFragment.onExhibitorsLoaded(fragment);
				try {
					// Any failure while removing the footer is logged, and the rest of the update
					// still runs.
					fragment.listView.removeFooterView(fragment.footerView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (fragment.connectionProblemView.getVisibility() == View.VISIBLE) {
					fragment.connectionProblemView.setVisibility(View.GONE);
				}
				if (fragment.contentView.getVisibility() == View.GONE) {
					fragment.contentView.setVisibility(View.VISIBLE);
				}
				if (fragment.listView.getVisibility() == View.GONE) {
					fragment.listView.setVisibility(View.VISIBLE);
				}
				fragment.adapter.notifyDataSetChanged();
			} else {
				// The footer is removed only when the list has at least one footer.
				if (fragment.listView.getFooterViewsCount() != 0) {
					try {
						fragment.listView.removeFooterView(fragment.footerView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (fragment.connectionProblemView.getVisibility() == View.VISIBLE) {
					fragment.connectionProblemView.setVisibility(View.GONE);
				}
				fragment.loadingStopped = true;
			}
		} catch (NullPointerException e) {

		}
	}
}
