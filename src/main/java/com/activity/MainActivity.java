/*
 * Picks which screen fills main_view from the saved login session. With no session or with the
 * logout flag set, it shows the login fragment; with no chosen event, the event list; otherwise
 * the bottom tab bar with its first tab selected. A push whose intent carries an event id in the
 * "id" extra chooses that event first, both at creation and for later intents. Tab positions index
 * TABS, whose fragment class is made afresh on each selection, and results of started activities
 * are passed on to the fragments.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.activity.Fragment.AgendaFragment;
import com.activity.Fragment.BadgeFragment;
import com.activity.Fragment.ConnectionTabsFragment;
import com.activity.Fragment.EditProfileFragment2;
import com.activity.Fragment.EventDetailFragment;
import com.activity.Fragment.EventMapFragment;
import com.activity.Fragment.ExhibitorSearchFragment;
import com.activity.Fragment.ExhibitorsFragment;
import com.activity.Fragment.FeedFragment;
import com.activity.Fragment.FloorPlanFragment;
import com.activity.Fragment.LoginFragment;
import com.activity.Fragment.OrganiserFragment;
import com.activity.Fragment.SettingsFragment;
import com.activity.Fragment.SpeakersFragment;
import com.activity.Fragment.SponsorListFragment;
import com.activity.Fragment.SponsorsFragment;
import com.activity.Fragment.VisitorsFragment;
import com.events.app.R;
import com.ixreVex.BaseActivity;
import com.model.AttendeeInfo;
import com.model.ConnectFlags;
import com.model.EventInfo;
import com.model.SocialProfile;
import com.model.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of every screen: the login screen when nobody is logged in, the event list until an event
 * is chosen, then one bottom tab per screen of the chosen event.
 */
public class MainActivity extends BaseActivity {

    /**
     * Each row is {tab title, fragment class}, and its index is the tab position, so moving a row
     * moves both title and screen. The "Change Event" row opens the same fragment as the no-event
     * screen.
     */
    private static final Object[][] TABS = {
            {"Event", EventDetailFragment.class},
            {"Agenda", AgendaFragment.class},
            {"Floor Plan", FloorPlanFragment.class},
            {"Map", EventMapFragment.class},
            {"Speakers", SpeakersFragment.class},
            {"Visitors", VisitorsFragment.class},
            {"Exhibitors", ExhibitorsFragment.class},
            {"Search", ExhibitorSearchFragment.class},
            {"Sponsors", SponsorListFragment.class},
            {"Organiser", OrganiserFragment.class},
            {"Feed", FeedFragment.class},
            {"Connections", ConnectionTabsFragment.class},
            {"Badge", BadgeFragment.class},
            {"Profile", EditProfileFragment2.class},
            {"Settings", SettingsFragment.class},
            {"Change Event", SponsorsFragment.class},
    };

    public EventInfo eventInfo;
    public List<AttendeeInfo> agendaItems = new ArrayList<>();
    public SocialProfile userProfile;
    public ConnectFlags connectFlags;
    private TabLayout tabBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBottom = (TabLayout) findViewById(R.id.tabBottom);
        for (Object[] tab : TABS) {
            // Tabs are added unselected, so the first select() in showScreen counts as a selection
            // and fires the listener.
            tabBottom.addTab(tabBottom.newTab().setText((String) tab[0]), false);
        }
        tabBottom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting shows the screen too, so showScreen's select() of an already
                // selected first tab still brings that screen back.
                showTab(tab.getPosition());
            }
        });
        showScreen();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets showScreen read the new intent's "id" extra.
        setIntent(intent);
        showScreen();
    }

    private void showScreen() {
        UserSession session = AppController.getInstance().getLoginInfo();
        String pushedEvent = getIntent().getStringExtra("id");
        // The pushed event id is saved in the session and marked selected before the checks below,
        // so unless logged out the push opens that event's tabs.
        if (session != null && pushedEvent != null) {
            session.eventId = pushedEvent;
            session.eventSelected = "1";
            AppController.getInstance().saveLoginInfo(session);
        }
        // The logout flag wins over an existing session.
        if (session == null || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("islogout", false)) {
            tabBottom.setVisibility(View.GONE);
            show(new LoginFragment());
        } else if (session.eventId == null || session.eventSelected == null) {
            tabBottom.setVisibility(View.GONE);
            show(new SponsorsFragment());
        } else {
            tabBottom.setVisibility(View.VISIBLE);
            tabBottom.getTabAt(0).select();
        }
    }

    private void showTab(int position) {
        Class<?> fragmentClass = (Class<?>) TABS[position][1];
        if (fragmentClass == OrganiserFragment.class) {
            // The profile or event is put on the activity's own intent just before the fragment is
            // made.
            getIntent().putExtra("organiserModel", userProfile);
        } else if (fragmentClass == EventMapFragment.class) {
            getIntent().putExtra("Event Model", eventInfo);
        }
        // Fragment.instantiate builds the class through its public no-argument constructor, so
        // each selection gives a fresh fragment.
        show(Fragment.instantiate(this, fragmentClass.getName()));
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_view, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Results of activities started on this activity (the LinkedIn app, the photo picker) go to the
     * fragments that asked for them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes that fit in the low 16 bits are passed on, for example 100 but not
        // 0x10064, and they go to every fragment. Null slots in the fragment list are skipped.
        if ((requestCode & 0xffff0000) == 0 && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
