/*
 * Robolectric tests for how MainActivity picks its first screen from the saved session and the
 * launch intent, and for AppController's session helpers. Each screen test saves a session or none
 * with logIn, launches the activity, then polls until the fragment in main_view has the expected
 * type. Where it matters, the test also checks whether the bottom tab bar is visible. The last
 * test reads the query strings and user agent built from a saved session, then clears it.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.activity.Fragment.EventDetailFragment;
import com.activity.Fragment.LoginFragment;
import com.activity.Fragment.SponsorsFragment;
import com.analytics.AnalyticsTrackers;
import com.events.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /**
     * The fragment now in the main_view container, which every screen test polls on.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    @Test
    public void appStartsOnTheLoginScreenWhenNobodyIsLoggedIn() {
        MainActivity activity = launch();
        // The screen can be swapped in after launch returns, so the test polls rather than
        // checking once; the tab bar must stay hidden on the login screen.
        waitFor(() -> shown(activity) instanceof LoginFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.tabBottom).getVisibility());
        // AppController.onCreate ran with its stand-ins
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    @Test
    public void loggedOutSessionShowsTheLoginScreen() {
        // A full session, event 101 included, is saved first, so the test shows the islogout flag
        // alone sends the user back to the login screen.
        logIn("7", "tok", "101");
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).edit().putBoolean("islogout", true).commit();
        MainActivity activity = launch();
        waitFor(() -> shown(activity) instanceof LoginFragment);
    }

    @Test
    public void withoutAChosenEventTheEventPickerShows() {
        // Logged in but with a null event id, so the activity has no event to open and must show
        // the picker.
        logIn("7", "tok", null);
        MainActivity activity = launch();
        waitFor(() -> shown(activity) instanceof SponsorsFragment);
    }

    @Test
    public void aChosenEventShowsTheTabsWithTheEventFirst() {
        logIn("7", "tok", "101");
        // The activity is only created here, not started, so the lifecycle callback below is
        // registered before any fragment view exists and sees the first detail screen too.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        List<Fragment> details = new ArrayList<>();
        // The false flag limits the callback to fragments of this manager, not fragments nested
        // inside them.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof EventDetailFragment) details.add(f);
            }
        }, false);
        // Finishes the lifecycle the setup call would have run, now with the callback in place.
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> shown(activity) instanceof EventDetailFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBottom).getVisibility());
        // Counts detail views created; a second one would mean the event detail was built, and
        // requested, twice.
        assertEquals("one detail screen, so one detail request", 1, details.size());
    }

    @Test
    public void aPushedEventIdSelectsThatEvent() {
        logIn("7", "tok", null);
        // The session has no event, and the "id" extra carries event 202, as a push message would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppController.getInstance(), MainActivity.class).putExtra("id", "202")).setup().get();
        waitFor(() -> shown(activity) instanceof EventDetailFragment);
        // The chosen event is also written into the saved login info.
        assertEquals("202", AppController.getInstance().getLoginInfo().eventId);
    }

    @Test
    public void sessionHelpersUseTheSavedSession() {
        AppController app = AppController.getInstance();
        logIn("7", "tok", "101");
        String key = app.getString(R.string.api_key);
        // For session 7/tok/101 the event query starts with "?" and the user query with "&", both
        // in the order event_id, ctoken, user_id, authkey.
        assertEquals("?event_id=101&ctoken=tok&user_id=7&authkey=" + key, app.getEventQuery());
        assertEquals("&event_id=101&ctoken=tok&user_id=7&authkey=" + key, app.getUserQuery());
        assertEquals("EventHubEApp(" + app.getString(R.string.app_id) + ",android,1.0)", app.getUserAgent());
        app.clearLoginDetail();
        assertNull(app.getLoginInfo());
        // Any argument, here "abc", gives back the app's own package name.
        assertTrue(app.readPackageName("abc").equals(app.getPackageName()));
    }
}
