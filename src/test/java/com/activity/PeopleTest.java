/*
 * Each test seeds the backend with JSON from seedJson, logs user 1 in on an event, launches
 * MainActivity, selects a bottom tab, and then drives the speaker_and_visitor_list ListView and
 * checks what it shows. The list is read in two ways. rows and row build views through the
 * adapter, so they reach rows that are off screen. connectButton reads the laid-out children, so
 * its position must be on screen. Icons are compared by drawable resource, connection requests are
 * checked through ConnectionsApi, and every check that depends on loading goes through waitFor.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.events.app.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.model.PendingConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.ConnectionsApi;

/** Speakers and visitors of the chosen event, the speaker detail, and connecting with a visitor. */
public class PeopleTest extends AppTestBase {

    /** Users 1..visitors attend event 7 (user 1 is the one logged in); speakers 1..speakers speak at it. */
    private static String seedJson(int visitors, int speakers, boolean myCityKnown) {
        JsonArray users = new JsonArray();
        JsonArray attendees = new JsonArray();
        // The seed always holds at least users 1 and 2, even when visitors is 0 or 1, so the
        // logged-in user and a second person exist. Only users numbered up to visitors are added
        // as attendees.
        for (int i = 1; i <= Math.max(visitors, 2); i++) {
            JsonObject u = new JsonObject();
            u.addProperty("id", String.valueOf(i));
            u.addProperty("token", "t" + i);
            u.addProperty("name", "Visitor " + i);
            u.addProperty("userCompany", "Company " + i);
            // User 3 gets an empty designation, which the visitor list shows as "Individual".
            // Every other user gets "Designer i".
            u.addProperty("designation", i == 3 ? "" : "Designer " + i);
            // With myCityKnown false, only user 1, the logged-in user, has no city. Connecting
            // then asks for a complete profile.
            if (i != 1 || myCityKnown) {
                u.addProperty("city", "Pune");
            }
            u.addProperty("country", "India");
            users.add(u);
            if (i <= visitors) {
                attendees.add(String.valueOf(i));
            }
        }
        JsonObject event = new JsonObject();
        event.addProperty("event_id", "7");
        event.addProperty("app_id", "52");
        event.addProperty("event_name", "Expo");
        event.addProperty("event_start_date", "2030-05-01");
        event.addProperty("event_end_date", "2030-05-02");
        event.add("attendees", attendees);
        event.add("organizer", JsonParser.parseString("{\"company_id\": \"5001\", \"name\": \"Expo Org\","
                + " \"address\": \"2 Main St\", \"cty\": \"Pune\", \"cntry\": \"India\"}"));
        event.add("venue", JsonParser.parseString("{\"venue_name\": \"Hall A\", \"venue_address\": \"1 Fair Road\","
                + " \"venue_geolat\": \"18.5\", \"venue_geolong\": \"73.75\"}"));
        event.add("stats", JsonParser.parseString("{\"exhibitors\": \"0\", \"visitors\": \"25\", \"area\": \"1\"}"));
        event.add("floor_plan", new JsonArray());
        // Each pair becomes a plain string property of the event.
        for (String[] field : new String[][] {{"event_city", "Pune"}, {"event_country", "India"}, {"type", "Exhibition"},
                {"frequency", "Annual"}, {"industry", "Technology"}, {"summary", "Gadgets"},
                {"city_geolat", "18.52"}, {"city_geolong", "73.85"}, {"wrapper", "expo-wrapper"}}) {
            event.addProperty(field[0], field[1]);
        }
        JsonArray events = new JsonArray();
        events.add(event);
        JsonArray speakerList = new JsonArray();
        for (int i = 1; i <= speakers; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("event_id", "7");
            s.addProperty("name", "Speaker " + i);
            s.addProperty("headline", "Headline " + i);
            s.addProperty("location", "City " + i);
            s.addProperty("picture", "speaker-" + i);
            // Only speaker 1 gets a summary and a profile link, so only its row opens the detail
            // dialog.
            if (i == 1) {
                s.addProperty("summary", "Talks about trade fairs");
                s.addProperty("linkedin_url", "https://www.linkedin.com/in/speaker1");
            }
            speakerList.add(s);
        }
        JsonObject seed = new JsonObject();
        seed.add("users", users);
        seed.add("events", events);
        seed.add("speakers", speakerList);
        return seed.toString();
    }

    /**
     * Finds the tab by its label rather than a fixed index and waits until main_view holds the
     * matching fragment class; for example "Speakers" waits for SpeakersFragment. It does not wait
     * for any rows.
     */
    private static MainActivity openTab(String name, String token) {
        logIn("1", token, "7");
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabBottom);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        waitFor(() -> screen(activity).getClass().getSimpleName().equals(name + "Fragment"));
        return activity;
    }

    /** Waits for the chosen event's detail (the visitor tab connects within that event), then opens the tab. */
    private static MainActivity openTabOfLoadedEvent(String name) {
        logIn("1", "t1", "7");
        MainActivity activity = launch();
        waitFor(() -> activity.eventInfo != null);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabBottom);
        // Tab 5 is chosen by index and its label is then asserted, so a reordered tab bar fails
        // here rather than later. The wait for eventInfo comes first because the connect request's
        // message names the event.
        tabs.getTabAt(5).select();
        assertEquals(name, tabs.getTabAt(5).getText());
        waitFor(() -> rows(list(activity)) > 0);
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.speaker_and_visitor_list);
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    /**
     * getCount includes footer views such as the "No More Result" row, so they are subtracted to
     * count data rows only.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /**
     * Asking the adapter for a fresh view with no convertView works for any position, including
     * rows scrolled off screen such as 24.
     */
    private static List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The visible TextView (or Button) under root showing text, or null. */
    private static TextView find(View root, String text) {
        // Hidden subtrees are skipped entirely, so a gone view with matching text is never
        // returned. The search is depth-first and returns the first match, and contentEquals
        // compares the text whatever its CharSequence type.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View connectButton(MainActivity activity, int position) {
        ListView list = list(activity);
        // A ListView's children are only its laid-out rows, indexed from the first visible
        // position, so position must be on screen; otherwise getChildAt gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.connect_btn);
    }

    private static boolean shows(ImageView view, int drawable) {
        // Drawables loaded from the same resource share one constant state, so comparing states
        // tells which resource the view shows. A view with no drawable never matches.
        return view.getDrawable() != null && view.getDrawable().getConstantState()
                == view.getContext().getDrawable(drawable).getConstantState();
    }

    @Test
    public void speakersShowFirstPageThenTheRestOnScrolling() {
        seed(seedJson(2, 25, true));
        MainActivity activity = openTab("Speakers", "t1");
        ListView list = list(activity);
        // Speakers arrive 10 per page: 10 after loading, then 20 and 25 after each scroll to the
        // end. Once the last page is in, the loading bar is hidden.
        waitFor(() -> rows(list) == 10);
        assertTrue(row(list, 0).containsAll(List.of("Speaker 1", "Headline 1", "City 1")));

        scrollToEnd(list(activity));
        waitFor(() -> rows(list) == 20);
        scrollToEnd(list(activity));
        waitFor(() -> rows(list) == 25);
        assertTrue(row(list, 24).contains("Speaker 25"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar_inspeaker).getVisibility());
    }

    @Test
    public void speakerWithSummaryOpensDetailAndLinkedInProfile() {
        seed(seedJson(2, 2, true));
        MainActivity activity = openTab("Speakers", "t1");
        ListView list = list(activity);
        waitFor(() -> rows(list) == 2);

        // The row's position is passed as both position and id. Speaker 2 has no summary, so no
        // dialog opens.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull("no summary, no detail", ShadowAlertDialog.getLatestAlertDialog());

        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View detail = dialog.findViewById(R.id.layout_root);
        assertTrue(texts(detail).containsAll(
                List.of("Speaker 1", "Headline 1", "Talks about trade fairs", "City 1")));

        // The profile icon opens the speaker's link with ACTION_VIEW.
        detail.findViewById(R.id.iv_linkedin).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.linkedin.com/in/speaker1", opened.getDataString());

        detail.findViewById(R.id.btn_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eventWithoutSpeakersSaysNoSpeakersFound() {
        seed(seedJson(2, 0, true));
        MainActivity activity = openTab("Speakers", "t1");
        TextView message = (TextView) activity.findViewById(R.id.defualt_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No Speakers Found", message.getText().toString());
    }

    @Test
    public void offlineRefreshOffersRetryThatReloadsOnceOnline() {
        seed(seedJson(2, 3, true));
        MainActivity activity = openTab("Speakers", "t1");
        waitFor(() -> rows(list(activity)) == 3);
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is kept so that it can be restored before Retry; setting it to null
        // makes the app see no connection. The refresh listener is then called directly on the
        // fragment instead of through a swipe gesture.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ((SwipeRefreshLayout.OnRefreshListener) screen(activity)).onRefresh();
        View coordinator = activity.findViewById(R.id.coordinatorLayout);
        waitFor(() -> find(coordinator, "No Internet connection.") != null);

        // Restoring the network before tapping Retry lets the reload succeed. The loading bar
        // shows at once and hides when the rows are back.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        find(coordinator, "Retry").performClick();
        View loading = activity.findViewById(R.id.loading_bar_inspeaker);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertTrue(row(list(activity), 0).contains("Speaker 1"));
    }

    @Test
    public void visitorsPageUntilNextPageIsEmptyThenSayNoMoreResult() {
        seed(seedJson(25, 0, true));
        MainActivity activity = openTab("Visitors", "t1");
        ListView list = list(activity);
        waitFor(() -> rows(list) == 10);
        // Row 1 is Visitor 2. Row 2 is Visitor 3, whose empty designation shows as "Individual".
        // Row 0 is user 1 itself, so its connect button is gone.
        assertTrue(row(list, 1).containsAll(List.of("Visitor 2", "Company 2", "Designer 2")));
        assertTrue(row(list, 2).containsAll(List.of("Visitor 3", "Individual")));
        assertTrue(shows((ImageView) connectButton(activity, 1), R.drawable.connect));
        assertEquals("own row has no connect button", View.GONE, connectButton(activity, 0).getVisibility());

        scrollToEnd(list(activity));
        waitFor(() -> rows(list) == 20);
        scrollToEnd(list(activity));
        waitFor(() -> rows(list) == 25);
        // The third scroll asks for a fourth page, which is empty. The list then adds the "No More
        // Result" footer as its last adapter item, and the data rows stay at 25.
        scrollToEnd(list(activity));
        assertEquals(List.of("No More Result"), texts(list.getAdapter().getView(list.getCount() - 1, null, list)));
        assertEquals(25, rows(list));
    }

    @Test
    public void eventWithoutVisitorsSaysNoVisitorFound() {
        // Users 1 and 2 still exist, but none of them attends, so the visitor list is empty.
        seed(seedJson(0, 0, false));
        MainActivity activity = openTab("Visitors", "t1");
        TextView message = (TextView) activity.findViewById(R.id.defualt_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No Visitor Found", message.getText().toString());
    }

    @Test
    public void rejectedVisitorListShowsErrorSnackbar() {
        seed(seedJson(3, 0, true));
        // The backend does not know this token, so the visitor request is rejected. The error
        // shows in a snackbar and the loading bar is hidden.
        MainActivity activity = openTab("Visitors", "expired-token");
        View coordinator = activity.findViewById(R.id.coordinatorLayout);
        waitFor(() -> find(coordinator, "Connection error.Please try again.") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar_inspeaker).getVisibility());
    }

    @Test
    public void connectTurnsRowPendingAndBackendHoldsRequest() {
        seed(seedJson(3, 0, true));
        MainActivity activity = openTabOfLoadedEvent("Visitors");

        connectButton(activity, 1).performClick();
        waitFor(() -> shows((ImageView) connectButton(activity, 1), R.drawable.pending));
        // The request is stored with sender 1, status "0" and a message naming the event. A second
        // tap on the pending row only shows a toast.
        JsonObject request = ConnectionsApi.between("1", "2");
        assertEquals("1", request.get("sender").getAsString());
        assertEquals("0", request.get("status").getAsString());
        assertTrue(request.get("message").getAsString().contains("attending Expo"));

        connectButton(activity, 1).performClick();
        assertEquals("Already sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendRowOpensTheChatOfThatConnection() {
        JsonObject seed = JsonParser.parseString(seedJson(3, 0, true)).getAsJsonObject();
        // A connection with status "1" between users 2 and 1 makes Visitor 2 a friend, so that row
        // shows the message icon instead of connect.
        seed.add("connections", JsonParser.parseString(
                "[{\"connect_id\": \"9\", \"sender\": \"2\", \"receiver\": \"1\", \"status\": \"1\"}]"));
        seed(seed.toString());
        MainActivity activity = openTab("Visitors", "t1");
        waitFor(() -> rows(list(activity)) == 3);
        assertTrue(shows((ImageView) connectButton(activity, 1), R.drawable.message));

        connectButton(activity, 1).performClick();
        // A friend's button opens ChatActivity with the connection as a serializable extra
        // carrying connect_id 9 and the friend's name.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        PendingConnection connection = (PendingConnection) chat.getSerializableExtra("Connection_Pending_model");
        assertEquals("9", connection.connectionId);
        assertEquals("Visitor 2", connection.name);
    }

    @Test
    public void tappingAVisitorRowOpensAFriendsChatOrSaysItIsYou() {
        JsonObject seed = JsonParser.parseString(seedJson(3, 0, true)).getAsJsonObject();
        seed.add("connections", JsonParser.parseString(
                "[{\"connect_id\": \"9\", \"sender\": \"2\", \"receiver\": \"1\", \"status\": \"1\"}]"));
        seed(seed.toString());
        MainActivity activity = openTab("Visitors", "t1");
        ListView list = list(activity);
        waitFor(() -> rows(list) == 3);

        // A row click, unlike the button, passes the connection id as the "id" string extra. User
        // 1's own row only shows a toast.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9", chat.getStringExtra("id"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("This is you.Connect to people from the visitor list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyVisitorAnswerSaysNoVisitorFound() {
        seed(seedJson(3, 0, true));
        // Event 8 is not in the seed, so the visitor answer is empty. Here the Visitors tab is
        // chosen by its index, 5.
        logIn("1", "t1", "8");
        MainActivity activity = launch();
        ((TabLayout) activity.findViewById(R.id.tabBottom)).getTabAt(5).select();
        waitFor(() -> screen(activity).getClass().getSimpleName().equals("VisitorsFragment"));
        TextView message = (TextView) activity.findViewById(R.id.defualt_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No Visitor Found", message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar_inspeaker).getVisibility());
    }

    @Test
    public void connectWithoutCityAsksToCompleteProfile() {
        seed(seedJson(3, 0, false));
        MainActivity activity = openTabOfLoadedEvent("Visitors");

        // User 1 has no city in this seed, so connecting shows a dialog asking to complete the
        // profile. Cancel closes it without creating a request, and the row keeps its connect
        // icon.
        connectButton(activity, 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Please complete your profile!!"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "Complete"));
        find(dialog.getWindow().getDecorView(), "Cancel").performClick();
        waitFor(() -> !dialog.isShowing());
        assertNull(ConnectionsApi.between("1", "2"));
        assertTrue(shows((ImageView) connectButton(activity, 1), R.drawable.connect));
    }

    @Test
    public void speakerWithoutPictureShowsThePlaceholderInARecycledRow() {
        JsonObject seed = JsonParser.parseString(seedJson(2, 2, true)).getAsJsonObject();
        // Only speaker 2 loses its picture, so speaker 1's row loads a bitmap first.
        seed.getAsJsonArray("speakers").get(1).getAsJsonObject().remove("picture");
        seed(seed.toString());
        MainActivity activity = openTab("Speakers", "t1");
        ListView list = list(activity);
        waitFor(() -> rows(list) == 2);
        View row = list.getChildAt(0);
        ImageView picture = (ImageView) row.findViewById(R.id.profile_pic);
        // Waiting for speaker 1's bitmap ensures that the reused view holds a real picture, which
        // binding Speaker 2 must replace.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

        list.getAdapter().getView(1, row, list); // the list recycles Speaker 1's row for Speaker 2
        assertTrue(texts(row).contains("Speaker 2"));
        assertTrue("placeholder, not Speaker 1's picture", shows(picture, R.drawable.profile_demo));
    }
}
