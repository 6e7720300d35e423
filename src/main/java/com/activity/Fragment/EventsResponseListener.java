/*
 * Handles the events-list reply. When there is exactly one event, its id goes into the saved
 * session and MainActivity is started at once. Any other count, including zero, builds EventItems
 * into the fragment's shared list and then shows either an empty message or the list.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.activity.MainActivity;
import com.analytics.EventDate;
import com.android.volley.Response;
import com.models.EventItem;
import com.model.UserSession;

import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventsResponseListener implements Response.Listener<JSONObject> {
	final SponsorsFragment fragment;
	EventsResponseListener(SponsorsFragment fragment) {this.fragment = fragment;}

	@Override public void onResponse(@SuppressWarnings("NullableProblems") final JSONObject response) {
		try {
			if (response != null) {
				final JSONArray eventsArray = response.getJSONArray("events");
				if (eventsArray.length() == 1) {
					// A single event is opened directly
					String id =eventsArray.getJSONObject(0). getString("event_id");
					final UserSession session = AppController.getInstance().getLoginInfo();
					session.eventId = id;
					session.eventSelected="1";
					// The session is saved before MainActivity starts, so the new screen can read
					// the selected event from it.
					AppController.getInstance().saveLoginInfo(session);
					final Intent intent = new Intent(fragment.getContext(), MainActivity.class);
					fragment.startActivity(intent);
				}else {
					fragment.toolbar.setTitle("Select Event");
					for (int i = 0; i < eventsArray.length(); ++i) {
						final JSONObject eventJson = eventsArray.optJSONObject(i);
						final EventItem event = new EventItem();
						event.name = eventJson.getString("event_name");
						event.id = eventJson.getString("event_id");
						event.country = eventJson.getString("event_country");
						event.city = eventJson.getString("event_city");
						// The logo is optional: a missing key is only logged, and the item is
						// still added with no logo.
						try {
							event.logo = eventJson.getString("event_logo_450");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						EventDate eventDate = new EventDate(eventJson.getString("event_start_date"),
								eventJson.getString("event_end_date"));
						// Values a, b, c and d for dayNumber, dayText, monthText and year give the
						// text "a-b c d".
						event.date =
								eventDate.dayNumber + "-" + eventDate.dayText + " " + eventDate.monthText + " "
										+ eventDate.year;
						fragment.events.add(event);
					}
					// An empty events array comes through the else branch, since only a length of
					// 1 takes the shortcut.
					if (fragment.events.size() == 0) {
						if (fragment.progressBar.getVisibility() == View.VISIBLE) {
							fragment.progressBar.setVisibility(View.GONE);
						}
						if (fragment.messageView.getVisibility() == View.GONE) {
							fragment.messageView.setVisibility(View.VISIBLE);
						}
						fragment.messageView.setText("No more events found");
					}else{
						if(fragment.refreshLayout.isRefreshing()){
							fragment.refreshLayout.setRefreshing(false);
						}
						// The adapter is attached only here, once at least one event exists.
						fragment.recyclerView.setAdapter(fragment.adapter);
						if (fragment.progressBar.getVisibility() == View.VISIBLE) {
							fragment.progressBar.setVisibility(View.GONE);
						}
						if (fragment.recyclerView.getVisibility() == View.GONE) {
							fragment.recyclerView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} catch (JSONException e) {
			// A missing required field stops the loop; items added before the bad entry stay in
			// fragment.events, but no views are updated.
			e.printStackTrace();
		}
	}
}
