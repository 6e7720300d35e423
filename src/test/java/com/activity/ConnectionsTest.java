/*
 * Robolectric tests that drive the Connections tab of MainActivity and ChatActivity against a
 * backend whose answers come from a JSON seed. Each test builds the seed with seedJson, optionally
 * wraps it with slow, and hands it to seed. It then logs in, launches a screen and polls with
 * waitFor until the views reflect what the backend answered. Several tests call seed again between
 * steps, which changes what the next request gets without touching what is already on screen. The
 * tab helpers look up the FragmentTabHost child by the current tab's tag on every call, so they
 * always reach the tab selected at that moment.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.Fragment.ConnectionTabsFragment;
import com.activity.Fragment.VisitorsFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.events.app.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.model.PendingConnection;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import backend.Backend;
import backend.ConnectionsApi;

/** Connections and requests (a tab of MainActivity), the chat, and opening a chat push. */
public class ConnectionsTest extends AppTestBase {

    /**
     * Every ChatActivity built by openChat(Intent) is recorded here so closeChats can pause, stop
     * and destroy it after the test; a test that tears a chat down itself removes it from this
     * list first so it is not destroyed twice.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

    /**
     * User 1 (logged in) is connected with Asha (2, connection 1, `messages` messages alternating between
     * her and user 1, "Message 1" the oldest); Ravi (3) and Meera (4) sent requests (connections 2 and 3).
     */
    private static String seedJson(boolean connected, boolean requests, int messages, boolean unreachable) {
        // Messages alternate senders: odd i comes from Asha (2) and even i from user 1, with the
        // minute equal to i. For messages = 3 this gives Message 1 from 2 at 10:01, Message 2 from
        // 1 at 10:02 and Message 3 from 2 at 10:03. The comma is only prepended from the second
        // entry on, so 0 messages gives an empty array and any count gives valid JSON.
        StringBuilder m = new StringBuilder();
        for (int i = 1; i <= messages; i++) {
            m.append(i > 1 ? "," : "").append(String.format("{\"connect_id\":\"1\",\"sender\":\"%s\","
                    + "\"message\":\"Message %d\",\"sent_on\":\"2030-01-01 10:%02d:00\"}", i % 2 == 0 ? "1" : "2", i, i));
        }
        // The connections array always ends with connection 9 between Ravi (3) and Meera (4), so
        // each optional entry before it can carry a trailing comma. Because connection 9 does not
        // involve user 1, it must never appear in user 1's lists. Status "1" is an accepted
        // connection and "0" a pending request, as the accept and reject checks on status show.
        return """
                {"users": [
                  {"id": "1", "token": "t1", "name": "Me", "city": "Pune", "country": "India"},
                  {"id": "2", "token": "t2", "name": "Asha Rao", "title": "Buyer at Acme", "company": "Acme"},
                  {"id": "3", "token": "t3", "name": "Ravi Kumar", "title": "Founder"},
                  {"id": "4", "token": "t4", "name": "Meera Iyer", "title": "Designer"}],
                 "events": [{"event_id": "7", "app_id": "52", "event_name": "Expo", "event_city": "Pune",
                   "event_country": "India", "event_start_date": "2030-05-01", "event_end_date": "2030-05-02",
                   "type": "Exhibition", "frequency": "Annual", "industry": "Trade", "wrapper": "expo",
                   "venue": {"venue_name": "Hall A", "venue_address": "Fair Road", "venue_geolat": "18.5",
                             "venue_geolong": "73.7"},
                   "organizer": {"company_id": "5", "name": "Expo Org", "cty": "Pune", "cntry": "India"},
                   "attend_limit": 50, "attendees": ["1", "2", "3", "4"], "agenda": [], "floor_plan": [],
                   "timing": [], "stats": {"exhibitors": "0", "visitors": "4", "area": "1"}}],
                """
                + "\"connections\":["
                + (connected ? "{\"connect_id\":\"1\",\"sender\":\"2\",\"receiver\":\"1\",\"status\":\"1\"}," : "")
                + (requests ? "{\"connect_id\":\"2\",\"sender\":\"3\",\"receiver\":\"1\",\"status\":\"0\",\"message\":\"Let us meet\"},"
                + "{\"connect_id\":\"3\",\"sender\":\"4\",\"receiver\":\"1\",\"status\":\"0\"}," : "")
                + "{\"connect_id\":\"9\",\"sender\":\"3\",\"receiver\":\"4\",\"status\":\"1\"}],"
                + "\"messages\":[" + m + "],\"connections_unreachable\":" + unreachable + "}";
    }

    /**
     * Runs after every test so chat activities left resumed do not carry over into the next test.
     */
    @After
    public void closeChats() {
        for (ActivityController<ChatActivity> chat : chats) {
            chat.pause().stop().destroy();
        }
    }

    /** Opens the Connections tab, once the event is shown if eventShown (the visitors screen needs it). */
    private static MainActivity openConnections(boolean eventShown) {
        // Logs in as user 1 with token t1 and event 7 chosen, matching the seed's user and event
        // ids.
        logIn("1", "t1", "7");
        MainActivity activity = launch();
        if (eventShown) {
            waitFor(() -> activity.eventInfo != null);
        }
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabBottom);
        // Index 11 of the bottom bar is the Connections tab; the label check makes the test fail
        // at once if that index names another tab.
        tabs.getTabAt(11).select();
        assertEquals("Connections", tabs.getTabAt(11).getText());
        // The fragment in main_view is polled for rather than read at once after the selection.
        waitFor(() -> screen(activity) instanceof ConnectionTabsFragment);
        return activity;
    }

    /**
     * The fragment shown in main_view; on the Connections tab its root view is the FragmentTabHost
     * that showTab and current cast it to.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    /** The user taps the tab "MY CONNECTIONS" (0) or "REQUEST" (1) (Robolectric's TabHost draws no tabs to tap). */
    private static Fragment showTab(MainActivity activity, int tab) {
        FragmentTabHost host = (FragmentTabHost) screen(activity).getView();
        host.setCurrentTab(tab);
        // Waits both for the index and for the new child fragment to be resumed, so later view
        // lookups hit the newly shown tab and not the one just left.
        waitFor(() -> host.getCurrentTab() == tab && current(activity).isResumed());
        return current(activity);
    }

    private static Fragment current(MainActivity activity) {
        FragmentTabHost host = (FragmentTabHost) screen(activity).getView();
        // The child fragment whose tag is the current tab's tag ("Connection" or "Request", as the
        // first test's getSpecByTag calls show); it can be null before the child is added, which
        // is why the status-false test waits for it.
        return screen(activity).getChildFragmentManager().findFragmentByTag(host.getCurrentTabTag());
    }

    private static ListView list(MainActivity activity) {
        return (ListView) current(activity).getView().findViewById(android.R.id.list);
    }

    private static int rows(ListView list) {
        // Counts data rows only, leaving out header and footer views; for example, a count of 21
        // with one footer gives 20. It gives 0 while no adapter is set yet.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    private static List<String> row(ListView list, int position) {
        // The position is data-relative and is shifted past the headers. A fresh row view is built
        // with a null convertView, so the texts come from the adapter's data even for rows that
        // are off screen.
        return texts(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list));
    }

    private static View rowView(ListView list, int position, int id) {
        // Returns one child of a freshly built row so a test can click it (confirm, cancel, name)
        // or read its visibility.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(id);
    }

    private ChatActivity openChat(Intent intent) {
        // setup takes the activity through create, start and resume before it is returned, and
        // recording the controller lets closeChats end it.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chats.add(controller);
        return controller.get();
    }

    private ChatActivity openChat(String connectionId, String name) {
        // Builds the same extra that the first test reads back from the list's intent, under the
        // key "Connection_Pending_model", so the chat opens as if started from a list row.
        PendingConnection connection = new PendingConnection();
        connection.connectionId = connectionId;
        connection.name = name;
        connection.profilePicture = "http://api.events.example/images/events/user.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        return openChat(intent.putExtra("Connection_Pending_model", connection));
    }

    private static ListView messages(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.listView1);
    }

    /**
     * A chat notification payload: receiver is the user it is meant for, id the connection id, and
     * time the current moment. A receiver other than the logged-in user "1" is used to check that
     * the push does not open the chat.
     */
    private static JSONObject push(String receiver, String message) throws Exception {
        return new JSONObject().put("activity", "chat").put("receiver", receiver).put("id", "1")
                .put("title", "New message from Asha Rao").put("message", message)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** The seed with the connection lists answered only after delayMs (a slow server). */
    private static String slow(String seed, long delayMs) {
        // Adds connections_delay_ms to the parsed seed and serialises it again; the 6000 ms used
        // by the tests is longer than the 3000 ms timeout that quickListTimeouts sets.
        JsonObject slow = JsonParser.parseString(seed).getAsJsonObject();
        slow.addProperty("connections_delay_ms", delayMs);
        return slow.toString();
    }

    /**
     * Until removed, the app gives up on a connection list after 3 s with no second try (not 15 s, then 30 s), so that
     * a slow backend times it out in the test's time.
     */
    private static RequestQueue.RequestEventListener quickListTimeouts() {
        // Only requests whose URL contains "/v2/get?" when queued get DefaultRetryPolicy(3000, 0,
        // 1f): a 3000 ms timeout, zero retries and a backoff multiplier of 1. The listener stays
        // on the app's shared queue until removed, so tests remove it before a retry so that the
        // retry runs with the app's own policy.
        RequestQueue.RequestEventListener quick = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/v2/get?")) {
                request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1f));
            }
        };
        AppController.getInstance().getRequestQueue().addRequestEventListener(quick);
        return quick;
    }

    /** Taps the Retry action of the snackbar shown. */
    private static void retry(MainActivity activity) {
        // Looks through the touchable views under coordinatorLayout and clicks the first TextView
        // reading exactly "Retry"; contentEquals compares the CharSequence without needing a
        // String. If none is found, it fails with an AssertionError.
        for (View v : activity.findViewById(R.id.coordinatorLayout).getTouchables()) {
            if (v instanceof TextView && "Retry".contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no Retry");
    }

    private static String status(String connectId) {
        // Reads the status the backend stored for a connect_id, so a test can check what an
        // accept, reject or report sent, not just what the screen shows.
        return ConnectionsApi.CONNECTIONS.get(connectId).get("status").getAsString();
    }

    @Test
    public void connectionsTabListsConnectionsAndOpensTheirChat() {
        seed(seedJson(true, true, 3, false));
        MainActivity activity = openConnections(false);
        ShadowTabHost tabs = shadowOf((FragmentTabHost) screen(activity).getView());
        assertEquals("MY CONNECTIONS", shadowOf(tabs.getSpecByTag("Connection")).getIndicatorLabel());
        assertEquals("REQUEST", shadowOf(tabs.getSpecByTag("Request")).getIndicatorLabel());

        ListView list = list(activity);
        // Only one row is expected: connections 2 and 3 are pending and belong to the Request tab,
        // and connection 9 does not involve user 1.
        waitFor(() -> rows(list) == 1);
        assertTrue(row(list, 0).containsAll(List.of("Asha Rao", "Message 3", "01 January", "2")));

        // Clicking the row at position 0 must start ChatActivity with the connection's id and name
        // packed in the extra that openChat(String, String) also builds.
        list.performItemClick(rowView(list, 0, R.id.name), 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        PendingConnection connection = (PendingConnection) chat.getSerializableExtra("Connection_Pending_model");
        assertEquals("1", connection.connectionId);
        assertEquals("Asha Rao", connection.name);
    }

    @Test
    public void withoutConnectionsTheEmptyStateLeadsToVisitors() {
        // The seed has no connection, request or message for user 1. The event is awaited because
        // tapping the empty state opens the visitors screen.
        seed(seedJson(false, false, 0, false));
        MainActivity activity = openConnections(true);
        View empty = current(activity).getView().findViewById(R.id.default_connection_msg);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        showTab(activity, 1);
        View noRequests = current(activity).getView().findViewById(R.id.layout_no_request);
        waitFor(() -> noRequests.getVisibility() == View.VISIBLE);
        assertEquals(List.of("No pending requests"), texts(noRequests));

        showTab(activity, 0);
        empty.performClick();
        waitFor(() -> screen(activity) instanceof VisitorsFragment);
    }

    @Test
    public void acceptingARequestMakesAConnectionAndRejectingRemovesIt() {
        // Two pending requests make the event's counters set connectFlags.isPending, which is
        // checked before any request is handled.
        seed(seedJson(false, true, 0, false));
        MainActivity activity = openConnections(true);
        assertTrue("the event's counters hold the pending requests", activity.connectFlags.isPending);
        // The tab 0 fragment and its list are kept before switching away. After returning to tab
        // 0, the test waits on this same ListView, so it relies on the tab keeping its fragment
        // and view.
        Fragment connections = current(activity);
        ListView connectionList = list(activity);
        showTab(activity, 1);
        ListView list = list(activity);
        waitFor(() -> rows(list) == 2);
        assertTrue(row(list, 0).containsAll(List.of("Ravi Kumar", "Founder")));

        // Confirming Ravi's request (connection 2) removes its row, shows the toast and stores
        // status "1"; Meera's request then moves to row 0.
        rowView(list, 0, R.id.confirm).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals("You are now connected with Ravi Kumar", ShadowToast.getTextOfLatestToast());
        assertEquals("1", status("2"));

        // Rejecting the remaining row (Meera, connection 3) stores status "-1", and no connection
        // between users 1 and 4 remains.
        rowView(list, 0, R.id.cancel).performClick();
        waitFor(() -> rows(list) == 0);
        assertEquals("-1", status("3"));
        assertNull(ConnectionsApi.between("1", "4"));

        // Back on tab 0, the refresh is started by calling onRefresh on the fragment directly. The
        // new row shows Ravi with "Let us meet", the message from his request.
        showTab(activity, 0);
        ((SwipeRefreshLayout.OnRefreshListener) connections).onRefresh();
        waitFor(() -> rows(connectionList) == 1);
        assertTrue(row(connectionList, 0).containsAll(List.of("Ravi Kumar", "Let us meet")));
        assertEquals(View.GONE, activity.findViewById(R.id.default_connection_msg).getVisibility());

        ((TabLayout) activity.findViewById(R.id.tabBottom)).getTabAt(0).select();
        // Leaving through bottom tab 0 with no request left pending must clear isPending.
        waitFor(() -> !activity.connectFlags.isPending);
    }

    @Test
    public void acceptOfARequestNoLongerPendingFails() {
        seed(seedJson(false, true, 0, false));
        MainActivity activity = openConnections(false);
        showTab(activity, 1);
        ListView list = list(activity);
        waitFor(() -> rows(list) == 2);
        // The seed is replaced after the list has loaded, so the confirm reaches a backend where
        // connection 2 no longer exists. The expected toast text has no space in "withRavi", and
        // both rows stay.
        seed(seedJson(false, false, 0, false));

        rowView(list, 0, R.id.confirm).performClick();
        waitFor(() -> "Problem while connecting withRavi Kumar".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(list));
        assertNull(ConnectionsApi.between("1", "3"));
    }

    @Test
    public void unreachableListShowsProblemViewThatRetries() {
        // With connections_unreachable true, the list shows the problem view and hides the loading
        // bar. Re-seeding it as reachable lets the tap on the problem view load one row.
        seed(seedJson(true, false, 1, true));
        MainActivity activity = openConnections(false);
        View problem = current(activity).getView().findViewById(R.id.con_problem_view);
        waitFor(() -> problem.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());

        seed(seedJson(true, false, 1, false));
        problem.performClick();
        ListView list = list(activity);
        waitFor(() -> rows(list) == 1);
        assertEquals(View.GONE, problem.getVisibility());
    }

    @Test
    public void pageLoadingWhenTheTabIsLeftLoadsOnReturn() {
        // The list is captured while the first load is still waiting on the 6000 ms delay. The
        // test leaves for tab 1 before the answer comes, then re-seeds without delay so the return
        // to tab 0 gets a quick answer.
        seed(slow(seedJson(true, false, 1, false), 6000));
        MainActivity activity = openConnections(false);
        ListView list = list(activity);
        assertEquals(View.VISIBLE, current(activity).getView().findViewById(R.id.loading_bar).getVisibility());
        showTab(activity, 1);

        seed(seedJson(true, false, 1, false));
        showTab(activity, 0);
        waitFor(() -> rows(list) == 1);
        assertEquals(View.GONE, current(activity).getView().findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void timedOutListOffersRetryInsteadOfAskingAgainAtOnce() {
        // The listener is installed before launch so that the very first list request is queued
        // with the 3000 ms timeout and times out against the 6000 ms delay.
        seed(slow(seedJson(true, false, 1, false), 6000));
        RequestQueue.RequestEventListener quick = quickListTimeouts();
        MainActivity activity = openConnections(false);
        waitFor(() -> texts(activity.findViewById(R.id.coordinatorLayout)).contains("Connection time out.Please try again."));
        assertEquals(View.GONE, current(activity).getView().findViewById(R.id.loading_bar).getVisibility());

        // The listener is removed and the delay dropped before Retry, so the retried request gets
        // a normal answer.
        AppController.getInstance().getRequestQueue().removeRequestEventListener(quick);
        seed(seedJson(true, false, 1, false));
        retry(activity);
        ListView list = list(activity);
        waitFor(() -> rows(list) == 1);
    }

    @Test
    public void requestPageThatTimedOutIsAskedForAgainOnRetry() {
        JsonObject seed = JsonParser.parseString(seedJson(false, false, 0, false)).getAsJsonObject();
        // Adds 25 pending requests, ids 10 to 34, each from its own sender. The Request tab's
        // first page holds 20 of them, leaving 5 for the next page.
        for (int i = 10; i < 35; i++) {
            seed.getAsJsonArray("users").add(JsonParser.parseString(
                    "{\"id\": \"" + i + "\", \"token\": \"t" + i + "\", \"name\": \"Sender " + i + "\"}"));
            seed.getAsJsonArray("connections").add(JsonParser.parseString(
                    "{\"connect_id\": \"" + i + "\", \"sender\": \"" + i + "\", \"receiver\": \"1\", \"status\": \"0\"}"));
        }
        seed(seed.toString());
        MainActivity activity = openConnections(false);
        showTab(activity, 1);
        ListView list = list(activity);
        waitFor(() -> rows(list) == 20);

        // Only the next-page request is slowed and given the short timeout; scrolling to the end
        // asks for it and it times out.
        seed(slow(seed.toString(), 6000));
        RequestQueue.RequestEventListener quick = quickListTimeouts();
        scrollToEnd(list);
        waitFor(() -> texts(activity.findViewById(R.id.coordinatorLayout)).contains("Connection time out.Please try again."));

        AppController.getInstance().getRequestQueue().removeRequestEventListener(quick);
        seed(seed.toString());
        retry(activity);
        // After Retry, the list must reach 20 + 5 = 25 rows. The set of first texts (the names)
        // must also hold 25 entries, which catches a retried page that repeats or skips senders.
        waitFor(() -> rows(list) == 25);
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            names.add(row(list, i).get(0));
        }
        assertEquals(25, names.size());
    }

    @Test
    public void listsRefusedWithStatusFalseShowTheirEmptyMessages() {
        seed(seedJson(true, true, 0, false));
        // The token expired-token matches no seeded user, so the backend refuses the lists;
        // openConnections cannot be used because it always logs in with t1.
        logIn("1", "expired-token", "7");
        MainActivity activity = launch();
        ((TabLayout) activity.findViewById(R.id.tabBottom)).getTabAt(11).select();
        // Waits as well for a child fragment with a view, since the lookups below read from it
        // directly.
        waitFor(() -> screen(activity) instanceof ConnectionTabsFragment && current(activity) != null
                && current(activity).getView() != null);
        View empty = current(activity).getView().findViewById(R.id.default_connection_msg);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, current(activity).getView().findViewById(R.id.loading_bar).getVisibility());

        showTab(activity, 1);
        View noRequests = current(activity).getView().findViewById(R.id.layout_no_request);
        waitFor(() -> noRequests.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, current(activity).getView().findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void refreshThatFailsStopsTheSpinnerInBothTabs() {
        seed(seedJson(true, true, 0, false));
        MainActivity activity = openConnections(false);
        waitFor(() -> rows(list(activity)) == 1);
        showTab(activity, 1);
        waitFor(() -> rows(list(activity)) == 2);

        seed(seedJson(true, true, 0, true));
        // Tab 1 is checked first and then tab 0. In each tab, the spinner is turned on by hand
        // before onRefresh, as a swipe would, and a failed refresh must show the tab's empty or
        // problem view and turn it off.
        for (int tab : new int[] {1, 0}) {
            Fragment screen = showTab(activity, tab);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.getView().findViewById(R.id.refresh_layout);
            View shown = screen.getView().findViewById(tab == 1 ? R.id.layout_no_request : R.id.con_problem_view);
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
            waitFor(() -> shown.getVisibility() == View.VISIBLE);
            assertFalse(refresh.isRefreshing());
        }
    }

    @Test
    public void chatShowsConversationOlderPagesAndSendsMessages() {
        // With 25 messages the first page holds the latest 20, Message 6 to Message 25; row 19 is
        // Message 25 (odd, so from Asha) and row 18 is Message 24 from user 1.
        seed(seedJson(true, false, 25, false));
        logIn("1", "t1", "7");
        ChatActivity chat = openChat("1", "Asha Rao");
        ListView list = messages(chat);
        waitFor(() -> rows(list) == 20);
        assertTrue(texts(chat.findViewById(R.id.toolbar)).contains("Asha Rao"));
        assertEquals(List.of("Message 25", "01 January"), row(list, 19));
        // sender_view is gone on Asha's message in row 19.
        assertEquals(View.GONE, rowView(list, 19, R.id.sender_view).getVisibility());
        assertEquals(List.of("Message 24", "01 January"), row(list, 18));
        // The input form shows because connection 1 is accepted.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.form).getVisibility());

        // Scrolling to the top and reporting an idle scroll state asks for the older page, which
        // adds Message 1 to Message 5 above the rest for 25 rows.
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        chat.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(list) == 25);
        assertEquals(List.of("Message 1", "01 January"), row(list, 0));

        ((EditText) chat.findViewById(R.id.chatText)).setText("  Hello Asha ");
        // The text is sent with its surrounding spaces trimmed. It shows as row 25 right after the
        // click, before the backend has stored it as the 26th message.
        chat.findViewById(R.id.buttonSend).performClick();
        assertEquals("Hello Asha", row(list, 25).get(0));
        waitFor(() -> ConnectionsApi.MESSAGES.size() == 26);
        JsonObject sent = ConnectionsApi.MESSAGES.get(25);
        assertEquals("1", sent.get("sender").getAsString());
        assertEquals("Hello Asha", sent.get("message").getAsString());
    }

    @Test
    public void chatWhoseFirstLoadFailsShowsProblemViewThatRetries() {
        seed(seedJson(true, false, 2, false));
        logIn("1", "t1", "7");
        // Only the next conversation request fails, so the tap on the problem view loads both
        // seeded messages.
        Backend.failNext("/index.php/v2/conversation");
        ChatActivity chat = openChat("1", "Asha Rao");
        View problem = chat.findViewById(R.id.con_problem_view);
        waitFor(() -> problem.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(messages(chat)));

        problem.performClick();
        waitFor(() -> rows(messages(chat)) == 2);
        assertEquals(View.GONE, problem.getVisibility());
    }

    @Test
    public void requestIsAcceptedOrReportedFromItsChat() {
        seed(seedJson(false, true, 0, false));
        logIn("1", "t1", "7");
        // Connection 2 is still pending, so the chat shows the accept, reject and report bar
        // instead of the form.
        ChatActivity chat = openChat("2", "Ravi Kumar");
        View pending = chat.findViewById(R.id.pending_layout);
        waitFor(() -> pending.getVisibility() == View.VISIBLE);

        chat.findViewById(R.id.accept).performClick();
        waitFor(() -> chat.findViewById(R.id.form).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pending.getVisibility());
        assertEquals("You are now connected with Ravi Kumar", ShadowToast.getTextOfLatestToast());
        assertEquals("1", status("2"));

        // Reporting Meera's request (connection 3) finishes the chat with result code 1042 and
        // stores status "-2".
        ChatActivity other = openChat("3", "Meera Iyer");
        waitFor(() -> other.findViewById(R.id.pending_layout).getVisibility() == View.VISIBLE);
        other.findViewById(R.id.report).performClick();
        waitFor(other::isFinishing);
        assertEquals("You reported Meera Iyer as a spam user", ShadowToast.getTextOfLatestToast());
        assertEquals(1042, shadowOf(other).getResultCode());
        assertEquals("-2", status("3"));
    }

    @Test
    public void rejectInChatClosesItAndTheRequestLeavesTheList() {
        seed(seedJson(false, true, 0, false));
        MainActivity activity = openConnections(false);
        showTab(activity, 1);
        ListView list = list(activity);
        waitFor(() -> rows(list) == 2);

        // Row 1 is Meera's request; clicking it starts the chat, which is then built from the
        // captured intent.
        list.performItemClick(rowView(list, 1, R.id.name), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ChatActivity chat = openChat(started);
        waitFor(() -> chat.findViewById(R.id.pending_layout).getVisibility() == View.VISIBLE);
        assertEquals("Meera Iyer", texts(chat.findViewById(R.id.toolbar)).get(0));
        chat.findViewById(R.id.cancel).performClick();
        waitFor(chat::isFinishing);
        assertEquals("You rejected connection with Meera Iyer", ShadowToast.getTextOfLatestToast());
        assertEquals(1042, shadowOf(chat).getResultCode());
        assertEquals("-1", status("3"));

        // Delivering the chat's 1042 result back to MainActivity makes the Request list drop Meera
        // and keep only Ravi.
        shadowOf(activity).receiveResult(started, 1042, shadowOf(chat).getResultIntent());
        waitFor(() -> rows(list) == 1 && row(list, 0).contains("Ravi Kumar"));
    }

    @Test
    public void chatPushOpensTheChatAndAnOpenChatShowsNewMessages() throws Exception {
        seed(seedJson(true, false, 2, false));
        logIn("1", "t1", "7");
        // A chat push for the logged-in user, with no chat open, starts ChatActivity with the
        // connection id as the id extra.
        OneSignal.openNotification(push("1", "Are you at the stall?"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("id"));

        ChatActivity chat = openChat(started);
        ListView list = messages(chat);
        waitFor(() -> rows(list) == 2 && texts(chat.findViewById(R.id.toolbar)).contains("Asha Rao"));

        // While that chat is open and resumed, a second push adds the message as a row from Asha
        // and shows the push title as a toast instead of starting an activity.
        OneSignal.openNotification(push("1", "I am at stall 4"));
        waitFor(() -> rows(list) == 3);
        assertEquals("I am at stall 4", row(list, 2).get(0));
        assertEquals(View.GONE, rowView(list, 2, R.id.sender_view).getVisibility());
        assertEquals("New message from Asha Rao", ShadowToast.getTextOfLatestToast());

        // With the chat paused, a push for another user and a push without "activity" each start
        // MainActivity instead of a chat.
        chats.get(0).pause();
        OneSignal.openNotification(push("2", "Not for you"));
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        assertFalse(other.hasExtra("id"));
        OneSignal.openNotification(new JSONObject().put("receiver", "1").put("title", "Expo opens at 9"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        chats.get(0).resume();

        // Up closes the chat. Once it is destroyed, the next chat push starts a new ChatActivity
        // that stays open and loads the two stored messages.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
        chats.remove(0).pause().stop().destroy();
        OneSignal.openNotification(push("1", "Back at the stall"));
        ChatActivity again = openChat(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> rows(messages(again)) == 2);
        assertFalse(again.isFinishing());
    }
}
