/*
 * Runs on the UI thread after a parsed visitors response and turns each attendee entry into a
 * Speaker row appended to the fragment's adapter, so pages accumulate until onRefresh clears them.
 * It then sets the fragment's hasMore flag from the response's next-page value and restores the
 * views hidden during loading. A missing or empty attendee list only hides the loading bar and
 * shows No Visitor Found.
 */
package com.activity.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.enums.ConnectionStatus;
import com.model.AttendeeResponse;
import com.model.Speaker;

import java.util.List;

final class VisitorsUpdater implements Runnable {
    final VisitorsFragment fragment;
    private final AttendeeResponse attendeeResponse;

    VisitorsUpdater(VisitorsFragment visitorsFragment, AttendeeResponse attendeeResponse) {
        this.fragment = visitorsFragment;
        this.attendeeResponse = attendeeResponse;
    }

    @Override
    public void run() {
        // Rows come from the fragment's last stored response, while the paging flag below comes
        // from the response passed in; both are set together by the response listener. An empty
        // body (no response) is shown like an empty list.
        List<AttendeeResponse.AttendeeEntry> visitorList = fragment.visitorResponse == null ? null : fragment.visitorResponse.attendees;
        if (visitorList != null && visitorList.size() != 0) {
            for (AttendeeResponse.AttendeeEntry visitorEntry : visitorList) {
                AttendeeResponse.AttendeeEntry.User visitor = visitorEntry.user;
                Speaker visitorModel = new Speaker();
                visitorModel.name = visitor.name;
                visitorModel.title = visitor.title;
                visitorModel.userId = visitor.userId;
                visitorModel.city = visitor.city;
                // currentUser must be non-null here, because this line is outside any try. The
                // event id and name below are skipped if eventInfo is missing.
                visitorModel.sessionKey = fragment.currentUser.sessionKey;
                try {
                    visitorModel.eventId = fragment.eventInfo.id;
                    visitorModel.eventName = fragment.eventInfo.name;
                } catch (Exception e) {
                }
                visitorModel.country = visitor.country;
                String companyName = visitor.company;
                try {
                    // The PENDING check comes first, so a status containing both labels counts as
                    // pending. Any other text without the FRIEND label becomes CONNECT.
                    if (visitor.connectStatus.contains(ConnectionStatus.PENDING.label)) {
                        visitorModel.connectionStatus = ConnectionStatus.PENDING.label;
                    } else if (!visitor.connectStatus.contains(ConnectionStatus.FRIEND.label)) {
                        visitorModel.connectionStatus = ConnectionStatus.CONNECT.label;
                    } else {
                        visitorModel.connectionStatus = ConnectionStatus.FRIEND.label;

                        // Only friends carry a connection id
                        try {
                            visitorModel.connectionId = visitor.connectId;

                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    // A null connect status, or any other failure in the checks, falls back to
                    // CONNECT.
                    visitorModel.connectionStatus = ConnectionStatus.CONNECT.label;
                }

                // Company is trimmed, so "  Studio  " becomes "Studio" and a value of only spaces
                // becomes empty.
                if (companyName.trim().equals("")) {
                    visitorModel.company = "";
                } else {
                    visitorModel.company = companyName.trim();
                }
                String designation = visitor.designation;

                // An empty designation shows as Individual. It is not trimmed, so a single space
                // is kept as it is.
                if (designation.equals("")) {
                    visitorModel.designation = "Individual";

                } else {
                    visitorModel.designation = designation;
                }
                visitorModel.pictureUrl = visitor.pictureUrl;
                fragment.visitorAdapter.add(visitorModel);
            }
            // An empty next-page value ends paging. Any other value lets the next idle scroll at
            // the bottom load page + 1; for example, after page 1 it requests page 2.
            if (attendeeResponse.stats.nextPage.equals("")) {
                fragment.hasMore = false;
            } else {
                fragment.hasMore = true;
            }

            // The spinner, loading footer and loading bar are cleared. The list, which onRefresh
            // hides before reloading, is then shown again together with the main view.
            if (fragment.refreshLayout.isRefreshing()) {
                fragment.refreshLayout.setRefreshing(false);

            }
            fragment.listView.removeFooterView(fragment.footerLoading);
            fragment.loadingBar.setVisibility(LinearLayout.GONE);
                                        fragment.mainView.setVisibility(RelativeLayout.VISIBLE);
                                        fragment.listView.setVisibility(android.widget.ListView.VISIBLE);

            fragment.visitorAdapter.notifyDataSetChanged();

            if (fragment.visitorAdapter.getCount() == 0) {
                if (fragment.loadingBar.getVisibility() == LinearLayout.VISIBLE) {

                    fragment.loadingBar.setVisibility(LinearLayout.GONE);
                }
                fragment.defaultMessage.setVisibility(View.VISIBLE);
                fragment.defaultMessage.setText("No Visitor Found");
            }
        } else {
            // With no rows, the loading bar is hidden and the message is shown, while the list and
            // footers stay as they were.
            if (fragment.loadingBar.getVisibility() == LinearLayout.VISIBLE) {

                fragment.loadingBar.setVisibility(LinearLayout.GONE);
            }
            fragment.defaultMessage.setVisibility(View.VISIBLE);
            fragment.defaultMessage.setText("No Visitor Found");

        }
    }
}
