/*
 * Shows the agenda list that the hosting MainActivity already holds, switching between that list
 * and a default message. onCreateView inflates the layout, takes the activity's agendaItems list
 * by reference, and calls loadAgenda to either show the message or bind an AgendaAdapter. Tapping
 * the connection-problem view hides it; if the network check passes, it shows the list again and
 * reruns loadAgenda, otherwise it shows the problem view again. onResume reports a screen view.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.adapter.AgendaAdapter;
import com.events.app.R;
import com.model.AttendeeInfo;
import com.network.NetworkUtils;

import java.util.List;

public final class AgendaFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private List<AttendeeInfo> agendaItems;
	ListView agendaList;
	private View rootView;
	View connectionProblemView;
	private TextView defaultMessageText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.agenda, container, false);
		agendaList = (ListView) rootView.findViewById(R.id.lv_agenda);
		// The fragment reads the activity's own list field, so it sees whatever the activity has
		// put there; the cast requires the host to be a MainActivity.
		agendaItems = ((MainActivity) getActivity()).agendaItems;
		defaultMessageText = (TextView) rootView.findViewById(R.id.defualt_message);
		connectionProblemView = rootView.findViewById(R.id.con_problem_view);

		loadAgenda();

		NetworkUtils.isNetworkAvailable(getContext());

		connectionProblemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The problem view is hidden first and only brought back by the else branch below
				// when the network check fails.
				if (connectionProblemView.getVisibility() == View.VISIBLE)
					connectionProblemView.setVisibility(View.GONE);
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					if (AgendaFragment.this.connectionProblemView.getVisibility() == View.VISIBLE) {
						AgendaFragment.this.connectionProblemView
								.setVisibility(View.GONE);
					}
					if (agendaList.getVisibility() == View.GONE){
						agendaList.setVisibility(View.VISIBLE);
					}

					loadAgenda();

				} else {
					if (AgendaFragment.this.connectionProblemView
							.getVisibility() == View.GONE)
						AgendaFragment.this.connectionProblemView
								.setVisibility(View.VISIBLE);
				}
			}
		});
		return rootView;
	}

	// On refresh
	@Override
	public void onRefresh() {
	}

	void loadAgenda() {

		// One item or fewer counts as empty: a size of 1 shows the message, while a size of 2
		// binds both rows.
		if (agendaItems.size() <= 1) {
			agendaList.setVisibility(View.GONE);
			defaultMessageText.setVisibility(View.VISIBLE);

		} else {

			// A new adapter is built on every call, so a retry rebinds the list to the list's
			// current contents.
			AgendaAdapter adapter = new AgendaAdapter(getActivity(),
					R.layout.agenda_row, agendaItems);
			agendaList.setAdapter(adapter);
		}

	}

	@Override
	public void onResume() {
		// The screen name is the package name read under "abc", joined to "Agenda" by a comma.
		AppController.getInstance().sendScreenView(
				AppController.getInstance().readPackageName("abc") + "," + "Agenda");
		super.onResume();
	}
}
