/*
 * Shows floor plan images in a ViewPager, built from the attendee data list held by MainActivity,
 * or a message when there is none. onCreateView builds the view once and calls loadPlans. A tap on
 * the problem view repeats loadPlans when connected. loadPlans turns the chosen entry's KeyValue
 * items into a list of value strings and hands them to an ImagePagerAdapter.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.adapter.ImagePagerAdapter;
import com.events.app.R;
import com.model.AttendeeInfo;
import com.model.KeyValue;
import com.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public final class FloorPlanFragment extends Fragment {
    private View rootView;
    private List<AttendeeInfo> floors;
    private ViewPager planPager;
    private List<KeyValue> planItems;
    private List<String> planNames=new ArrayList<>();
    private TextView messageText;
    View problemView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        if (rootView != null) {
            viewGroup.removeView(rootView);
            return rootView;
        } else {
            rootView = layoutInflater.inflate(R.layout.floor_plan, viewGroup, false);
            // Read once from the host activity, which must be a MainActivity; every later
            // loadPlans call uses this same list reference.
            floors = ((MainActivity) getActivity()).agendaItems;
            messageText= (TextView) rootView.findViewById(R.id.defualt_message);

            problemView = rootView.findViewById(R.id.con_problem_view);
            planPager = (ViewPager) rootView.findViewById(R.id.viewPageAndroid);
            loadPlans();

            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, a tap leaves the problem view showing; online, it hides the view
                    // and rebuilds the pager.
                    if (NetworkUtils.isConnected(getContext())) {
                        if (problemView.getVisibility() == View.VISIBLE) {
                            problemView.setVisibility(View.GONE);
                        }

                        loadPlans();
                    } else {
                        if (problemView.getVisibility() == View.GONE) {
                            problemView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            return rootView;
        }


    }

    void loadPlans() {
        // With no entries, the pager gets no adapter and the message reads "Coming soon".
        if (floors == null || floors.size() == 0) {
            if (messageText.getVisibility()==View.GONE){
                messageText.setVisibility(View.VISIBLE);
            }
            messageText.setText("Coming soon");
        } else {

            // Only the last entry's plans are kept
            for (int i = 0; i < floors.size(); i++) {
                AttendeeInfo floor = floors.get(i);
                planItems = floor.interests;
            }
            // When the last entry has no plans, the message is made visible but no text is set
            // here, so it shows whatever text it already had.
            if (planItems.size() == 0) {
                if (messageText.getVisibility()==View.GONE){
                    messageText.setVisibility(View.VISIBLE);
                }
                return;
            }
            // planNames is a field, so it is cleared first and a retry does not append the same
            // names again.
            planNames.clear();
            for (int i=0;i<planItems.size();i++) {
                KeyValue planInfo = planItems.get(i);
                planNames.add(planInfo.value);
            }
            // Each value string becomes one page, and a new adapter is set on every call.
            ImagePagerAdapter customPagerAdapter=  new ImagePagerAdapter(getContext(), planNames);
            planPager.setAdapter(customPagerAdapter);

        }
    }

    @Override
    public void onResume() {
        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc") + ",Floor Plan");
        super.onResume();
    }
}
