/*
 * Robolectric tests for the event picker, the chosen event's detail with attending, and the
 * agenda, floor plan, map and badge tabs, all answered from the SEED JSON. Events 101 and 102
 * belong to app 52 and 201 to app 99, so the picker for app 52 lists two events. Most tests vary
 * SEED with String.replace, which replaces every match; a target that stops matching leaves the
 * seed unchanged without error. Screens are located through the fragment in main_view and read
 * only after waitFor reports the expected state.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.Fragment.EditProfileFragment;
import com.activity.Fragment.EventDetailFragment;
import com.analytics.ZoomImageView;
import com.events.app.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.EventsApi;

/** The event list, the chosen event's detail with attending, and its agenda, floor plan, map and badge. */
public class EventsTest extends AppTestBase {

    /** Users: 1 attends event 102; 2 has no city; 3 has a complete profile. Events 101 and 102 belong to app 52. */
    private static final String SEED = """
            {"users": [
              {"id": "1", "token": "t1", "name": "Asha", "city": "place-pune", "country": "IN"},
              {"id": "2", "token": "t2", "name": "Ben", "country": "IN"},
              {"id": "3", "token": "t3", "name": "Chen", "city": "place-pune", "country": "IN"}],
             "events": [
              {"event_id": "101", "app_id": "52", "event_name": "Startup Summit", "event_city": "Mumbai",
               "event_country": "India", "event_start_date": "2030-04-20", "event_end_date": "2030-04-21",
               "logo": "summit-logo", "wrapper": "summit-wrapper", "city_geolat": "19.07", "city_geolong": "72.87",
               "desc": "<p>Founders meet</p>", "agenda": [{"title": "Pitches", "description": "",
               "days": "2030-04-20", "Start_time": "10:00 AM", "end_time": "1:00 PM"}]},
              {"event_id": "102", "app_id": "52", "event_name": "Tech Expo 2030", "event_city": "Pune",
               "event_country": "India", "event_start_date": "2030-03-12", "event_end_date": "2030-03-14",
               "logo": "expo-logo", "wrapper": "expo-wrapper", "summary": "Gadgets", "type": "Exhibition",
               "frequency": "Annual", "industry": "Technology", "city_geolat": "18.52", "city_geolong": "73.85",
               "venue": {"venue_name": "Hall A", "venue_address": "1 Fair Road, Pune",
                         "venue_geolat": "18.5", "venue_geolong": "73.75"},
               "organizer": {"company_id": "5001", "name": "Expo Org", "address": "2 Main St",
                             "cty": "Pune", "cntry": "India", "logo": "expo-org"},
               "attend_limit": 500, "attendees": ["1"],
               "desc": "<p>The <b>biggest</b> tech fair</p>",
               "agenda": [
                 {"title": "Opening", "description": "A keynote on the next ten years of phones, devices, networks, batteries and chips.",
                  "days": "2030-03-12", "Start_time": "10:00 AM", "end_time": "11:00 AM"},
                 {"title": "Robots", "description": "Demo", "days": "2030-03-12", "Start_time": "12:00 PM", "end_time": "1:00 PM"},
                 {"title": "Awards", "description": "", "days": "2030-03-13", "Start_time": "5:00 PM", "end_time": "6:00 PM"}],
               "floor_plan": [{"title": "Hall A", "image": "hall-a"}, {"title": "Hall B", "image": "hall-b"}],
               "timing": [{"type": "visitors", "Start_time": "10:00 AM", "end_time": "6:00 PM", "days": "all"}],
               "stats": {"exhibitors": "250", "visitors": "10000", "area": "5000 sqm"}},
              {"event_id": "201", "app_id": "99", "event_name": "Other App Fair", "event_city": "Goa",
               "event_country": "India", "event_start_date": "2030-06-01", "event_end_date": "2030-06-02"}]}
            """;

    /**
     * The fragment currently in main_view, which is the picker, the detail or the selected tab's
     * screen.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    /**
     * Returns the view only when it exists in the shown fragment and isShown reports it and its
     * ancestors visible; otherwise it returns null, so waits can test for presence or absence.
     */
    private static View visible(MainActivity activity, int id) {
        View view = shown(activity).getView().findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs the user in with event 102 chosen and waits until its detail shows. */
    private static MainActivity openDetail(String userId) {
        // User 1 already attends event 102, so the detail opens without the attend step; the wait
        // also needs the loading animation gone.
        seed(SEED);
        logIn(userId, "t" + userId, "102");
        MainActivity activity = launch();
        waitFor(() -> shown(activity) instanceof EventDetailFragment && visible(activity, R.id.ll_detail_view) != null
                && visible(activity, R.id.loadingbar_anim) == null);
        return activity;
    }

    /**
     * Positions used here and in the connections tests: 1 agenda, 2 floor plan, 3 map, 11
     * connections, 12 badge. It waits only until the new fragment has a view, not until it has
     * loaded.
     */
    private static View openTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabBottom)).getTabAt(position).select();
        waitFor(() -> shown(activity).getView() != null);
        return shown(activity).getView();
    }

    @Test
    public void pickerListsTheAppsEventsAndTappingOneOpensItsTabs() {
        seed(SEED);
        // A null event id makes launch show the event picker.
        logIn("1", "t1", null);
        MainActivity picker = launch();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Select Event", ((android.support.v7.widget.Toolbar) shown(picker).getView().findViewById(R.id.toolbar)).getTitle());
        // Child 1 is event 102; its start and end dates in one month are shown as a day range
        // followed by the month and year.
        assertEquals(List.of("Tech Expo 2030", "Pune, India", "12-14 March 2030"), texts(list.getChildAt(1)));
        assertEquals("20-21 April 2030", text(list.getChildAt(0), R.id.date));

        // Tapping the event stores its id in the session and starts MainActivity, which is built
        // from that intent to check the tabs appear.
        list.getChildAt(1).findViewById(R.id.event_details).performClick();
        UserSession session = AppController.getInstance().getLoginInfo();
        assertEquals("102", session.eventId);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity event = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> shown(event) instanceof EventDetailFragment && visible(event, R.id.ll_detail_view) != null);
        assertEquals(View.VISIBLE, event.findViewById(R.id.tabBottom).getVisibility());
        assertEquals("Tech Expo 2030", text(event, R.id.event_name));
    }

    private static String text(MainActivity activity, int id) {
        return text(shown(activity).getView(), id);
    }

    @Test
    public void theOnlyEventOfTheAppOpensDirectly() {
        // Only the first event's app id is changed, moving 101 to app 99 and leaving 102 as the
        // app's only event, which the picker opens without showing a list.
        seed(SEED.replace("\"app_id\": \"52\", \"event_name\": \"Startup", "\"app_id\": \"99\", \"event_name\": \"Startup"));
        logIn("1", "t1", null);
        MainActivity picker = launch();
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals("102", AppController.getInstance().getLoginInfo().eventId);
    }

    @Test
    public void anAppWithoutEventsSaysSo() {
        // Every "app_id": "52" is replaced, so app 52 has no events at all.
        seed(SEED.replace("\"app_id\": \"52\"", "\"app_id\": \"99\""));
        logIn("1", "t1", null);
        MainActivity picker = launch();
        waitFor(() -> visible(picker, R.id.defualt_message) != null);
        assertEquals("No more events found", text(picker, R.id.defualt_message));
    }

    @Test
    public void aFailedEventListShowsTheRetryViewAndRetryLoads() {
        seed(SEED);
        // Only the next app_events request fails; the retry tap gets the normal answer with two
        // events.
        Backend.failNext("/index.php/v2/app_events");
        logIn("1", "t1", null);
        MainActivity picker = launch();
        waitFor(() -> visible(picker, R.id.con_problem_view) != null);
        assertEquals(View.GONE, shown(picker).getView().findViewById(R.id.progress_bar).getVisibility());

        visible(picker, R.id.con_problem_view).performClick();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void detailShowsTheEventAndPublishesItForTheOtherScreens() {
        MainActivity activity = openDetail("1");
        View detail = shown(activity).getView();
        assertEquals("Tech Expo 2030", text(detail, R.id.event_name));
        // The date range and the month are split into two views, with the month text starting with
        // a space.
        assertEquals("12 - 14", text(detail, R.id.event_date));
        assertEquals(" March 2030", text(detail, R.id.event_month));
        assertEquals("Pune, India", text(detail, R.id.vanue_name));
        assertEquals("Pune, India", text(detail, R.id.tv_org_loc));
        // The HTML in desc is shown without its tags.
        assertEquals("The biggest tech fair", text(detail, R.id.tv_event_des).trim());
        assertEquals(List.of("VISITORS", "10:00 AM - 6:00 PM", "All Days"), texts(detail.findViewById(R.id.tl_timing)));
        assertEquals(List.of("250", "Exhibitors", "10000", "Visitors", "5000 sqm", "Area"),
                texts(detail.findViewById(R.id.tl_stats)));
        // The countdown only shows a positive day count while the seeded start date lies ahead of
        // the clock.
        assertTrue(Integer.parseInt(text(detail, R.id.txtTimerDay)) > 0);

        assertEquals("102", activity.eventInfo.id);
        assertEquals("Hall A", activity.eventInfo.venueName);
        // The organizer is published in userProfile, with its company_id held in location.
        assertEquals("Expo Org", activity.userProfile.name);
        assertEquals("5001", activity.userProfile.location);
        assertNotNull(activity.connectFlags);
        assertEquals(4, activity.agendaItems.size()); // three agenda rows and the floor plan holder
    }

    @Test
    public void aNewAttendeeIsRegisteredAndThenSeesTheDetail() {
        seed(SEED);
        // User 3 has a city and does not attend yet, so opening the event registers them before
        // the detail shows.
        logIn("3", "t3", "102");
        MainActivity activity = launch();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("You are Attending this event"));
        assertTrue(EventsApi.attends("102", "3"));
        waitFor(() -> visible(activity, R.id.ll_detail_view) != null);
        assertEquals("Tech Expo 2030", text(activity, R.id.event_name));
    }

    @Test
    public void attendingWithoutACityOpensTheProfileToComplete() {
        seed(SEED);
        // User 2 has no city, so the profile editor opens in add_more_fragment and no attendance
        // is stored.
        logIn("2", "t2", "102");
        MainActivity activity = launch();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.add_more_fragment) instanceof EditProfileFragment);
        assertEquals("Please complete your profile!! \nTo attend this event you need to complete your profile",
                ShadowToast.getTextOfLatestToast());
        assertFalse(EventsApi.attends("102", "2"));
    }

    @Test
    public void attendingAFullEventShowsTheLimit() {
        // A limit of 1 with user 1 already attending leaves no place for user 3. The wait matches
        // the dialog by its exceed-limit text before the limit message is checked.
        seed(SEED.replace("\"attend_limit\": 500", "\"attend_limit\": 1"));
        logIn("3", "t3", "102");
        MainActivity activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("exceed-limit"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("This event has reached its limit of 1 attendees"));
        assertFalse(EventsApi.attends("102", "3"));
    }

    @Test
    public void agendaListsTheSessionsUnderADateHeaderPerDay() {
        MainActivity activity = openDetail("1");
        // Three sessions give three rows: the first two share a day, so only the first shows the
        // date header; the third starts a new day.
        ListView agenda = (ListView) openTab(activity, 1).findViewById(R.id.lv_agenda);
        waitFor(() -> agenda.getChildCount() == 3);
        View opening = agenda.getChildAt(0);
        assertEquals("12-Mar, Tuesday", text(opening, R.id.tv_agenda_date));
        assertEquals("10:00 AM to 11:00 AM", text(opening, R.id.tv_agenda_time));
        // A long description is cut to its first 76 characters followed by ".....Show more", and
        // tapping it shows the full text.
        assertEquals("A keynote on the next ten years of phones, devices, networks, batteries and chips.".substring(0, 76)
                + ".....Show more", text(opening, R.id.tv_agenda_des));
        assertEquals(View.GONE, agenda.getChildAt(1).findViewById(R.id.datelayout).getVisibility());
        assertEquals("13-Mar, Wednesday", text(agenda.getChildAt(2), R.id.tv_agenda_date));

        opening.findViewById(R.id.tv_agenda_des).performClick();
        waitFor(() -> text(agenda.getChildAt(0), R.id.tv_agenda_des).endsWith("chips."));
    }

    @Test
    public void floorPlanPagesThePlansOrSaysComingSoon() {
        MainActivity activity = openDetail("1");
        // Two floor_plan entries give two pages, and the first shows its image in a ZoomImageView.
        ViewPager pager = (ViewPager) openTab(activity, 2).findViewById(R.id.viewPageAndroid);
        assertEquals(2, pager.getAdapter().getCount());
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertTrue(pager.getChildAt(0) instanceof ZoomImageView);

        // Without floor_plan, a second MainActivity launched with the same login shows "Coming
        // soon" on that tab.
        seed(SEED.replace("\"floor_plan\": [{\"title\": \"Hall A\", \"image\": \"hall-a\"}, {\"title\": \"Hall B\", \"image\": \"hall-b\"}],", ""));
        MainActivity other = launch();
        waitFor(() -> shown(other) instanceof EventDetailFragment && visible(other, R.id.loadingbar_anim) == null);
        View plans = openTab(other, 2);
        assertEquals("Coming soon", text(plans, R.id.defualt_message));
        assertTrue(plans.findViewById(R.id.defualt_message).isShown());
    }

    @Test
    public void mapShowsTheVenueWithAMarker() {
        MainActivity activity = openDetail("1");
        View map = openTab(activity, 3);
        assertEquals("Hall A", text(map, R.id.tv_vanue));
        assertEquals("1 Fair Road, Pune", text(map, R.id.tv_vanue_address));
        // The map is obtained through getMapAsync and awaited until a marker exists. The marker
        // carries the event name at the venue's coordinates, and the camera targets the venue at
        // zoom 16.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) shown(activity).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
        waitFor(() -> ready[0] != null && !ready[0].markers.isEmpty());
        assertEquals("Tech Expo 2030", ready[0].markers.get(0).getTitle());
        assertEquals(18.5, ready[0].markers.get(0).getPosition().latitude, 0.001);
        assertEquals(73.75, ready[0].cameraTarget.longitude, 0.001);
        assertEquals(16.0F, ready[0].cameraZoom, 0.0F);
    }

    @Test
    public void badgeShowsTheUsersBadgeForTheEvent() {
        MainActivity activity = openDetail("1");
        List<String> urls = new ArrayList<>();
        // The listener is added after the detail has loaded, so only requests finished from here
        // on are recorded; exactly one of them must be the badge request, sent over https.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        View badge = openTab(activity, 12);
        waitFor(() -> badge.findViewById(R.id.topHeader).isShown());
        assertEquals("EV102-000001", text(badge, R.id.badge_id));
        waitFor(() -> ((ImageView) badge.findViewById(R.id.barcode)).getDrawable() != null);
        List<String> badgeUrls = urls.stream().filter(url -> url.contains("badge=true")).toList();
        assertEquals(1, badgeUrls.size());
        assertTrue("the token goes over https: " + badgeUrls, badgeUrls.get(0).startsWith("https://"));
    }

    @Test
    public void aBadgeAnswerWithoutDataShowsTheMessage() {
        seed(SEED);
        // Event 999 is not in the seed, so the badge answer has no data and only the message
        // shows.
        logIn("1", "t1", "999");
        MainActivity activity = launch();
        View badge = openTab(activity, 12);
        waitFor(() -> badge.findViewById(R.id.defualt_message).isShown());
        assertFalse(badge.findViewById(R.id.badgeLayout).isShown());
    }

    @Test
    public void aFailedDetailRequestShowsTheRetryViewAndRetryLoads() {
        // Giving event 102 the start date "soon" makes its detail load fail, as the problem view
        // shows; re-seeding with SEED lets the retry tap load the detail.
        seed(SEED.replace("\"2030-03-12\", \"event_end_date\"", "\"soon\", \"event_end_date\""));
        logIn("1", "t1", "102");
        MainActivity activity = launch();
        waitFor(() -> shown(activity) instanceof EventDetailFragment && visible(activity, R.id.con_problem_view) != null);
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.ll_detail_view).getVisibility());

        seed(SEED);
        visible(activity, R.id.con_problem_view).performClick();
        waitFor(() -> visible(activity, R.id.ll_detail_view) != null);
        assertEquals("Tech Expo 2030", text(activity, R.id.event_name));
    }

    @Test
    public void aRetryAnsweredWithoutDataSaysNoEventFound() {
        seed(SEED.replace("\"2030-03-12\", \"event_end_date\"", "\"soon\", \"event_end_date\""));
        logIn("1", "t1", "102");
        MainActivity activity = launch();
        waitFor(() -> shown(activity) instanceof EventDetailFragment && visible(activity, R.id.con_problem_view) != null
                && visible(activity, R.id.loadingbar_anim) == null);

        // Removing user 1 from the seed makes the retry's answer carry no event, which shows the
        // "No Event found" toast and keeps the detail hidden.
        seed(SEED.replace("{\"id\": \"1\", \"token\": \"t1\", \"name\": \"Asha\", \"city\": \"place-pune\", \"country\": \"IN\"},", ""));
        visible(activity, R.id.con_problem_view).performClick();
        waitFor(() -> "No Event found for this code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.ll_detail_view).getVisibility());
    }

    @Test
    public void anEventAnsweredWithAPageThatIsNotJsonSaysNoEventFound() {
        // events_maintenance makes the event answer a page that is not JSON; the app must then
        // show the same toast and publish no agenda items.
        seed(SEED.replace("{\"users\": [", "{\"events_maintenance\": true, \"users\": ["));
        logIn("1", "t1", "102");
        MainActivity activity = launch();
        waitFor(() -> "No Event found for this code".equals(ShadowToast.getTextOfLatestToast())
                && visible(activity, R.id.loadingbar_anim) == null);
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.ll_detail_view).getVisibility());
        assertTrue(activity.agendaItems.isEmpty());
    }
}
