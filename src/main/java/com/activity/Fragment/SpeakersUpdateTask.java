/*
 * Runs on the UI thread: it appends the last parsed page, fragment.speakers, to the adapter as
 * Speaker rows, then stops the refresh spinner, removes the loading footer, shows the list and
 * reopens paging.
 */
package com.activity.Fragment;

import android.view.View;

import com.model.LinkedInProfile;
import com.model.Speaker;

final class SpeakersUpdateTask implements Runnable {
    final SpeakersFragment fragment;

    SpeakersUpdateTask(SpeakersFragment speakersFragment) {
        fragment = speakersFragment;
    }

    @Override
    public void run() {
        // Rows are appended, not replaced; onRefresh empties the adapter before reloading page 1.
        for (LinkedInProfile singleSpeaker : fragment.speakers) {
            Speaker speaker = new Speaker();

            speaker.name = singleSpeaker.name;

            try {

                speaker.designation = singleSpeaker.headline;

            } catch (Exception ignored) {
            }

            try {

                // A profile without a location throws here, and the catch leaves speaker.location
                // unset, the same as for any other field that fails.
                String value = singleSpeaker.location.name;

                if (value != null) {

                    speaker.location = value;

                }
            } catch (Exception ignored) {
            }
            try {

                String value = singleSpeaker.summary;

                if (value != null) {

                    speaker.summary = value;
                }

            } catch (Exception ignored) {
            }

            try {

                String value = singleSpeaker.linkedinUrl;

                // An empty LinkedIn URL counts as missing, which stops onItemClick from opening
                // the detail dialog for that speaker.
                if (value != null && !value.isEmpty()) {

                    speaker.linkedinUrl = value;
                }

            } catch (Exception ignored) {
            }

            try {

                String value = singleSpeaker.pictureUrl;

                if (value != null) {

                    speaker.pictureUrl = value;

                }
            } catch (Exception ignored) {
            }

            fragment.adapter.add(speaker);
        }

        if (fragment.refreshLayout.isRefreshing()) {
            fragment.refreshLayout.setRefreshing(false);
        }

        // Reopens the paging gate that onScrollStateChanged closed when it requested this page.
        fragment.canLoadMore = true;

        fragment.listView.removeFooterView(fragment.loadingFooter);
        fragment.loadingBar.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);

        fragment.adapter.notifyDataSetChanged();

        // The adapter count excludes list footers, so this catches an empty first load and shows a
        // text message instead of rows.
        if (fragment.adapter.getCount() == 0) {
            if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                fragment.loadingBar.setVisibility(View.GONE);
            }
            fragment.defaultMessage.setVisibility(View.VISIBLE);
            fragment.defaultMessage.setText("No Speakers Found");
        }
    }
}
