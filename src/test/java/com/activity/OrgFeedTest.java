/*
 * Robolectric tests for the Sponsors, Organiser and Feed tabs of the chosen event, driven through
 * the real activity. Each test first seeds the backend with JSON from seedJson, sometimes edited
 * first. It then uses openTab to log user 1 into event 7 and select a tab by its label. Next it
 * waits for the screen's views, lists, dialogs or snackbars to reach the expected state. The
 * helpers share one flow: row finds laid-out list rows by text, contactOrganiser and sendMessage
 * drive the organiser dialogs, pull starts a refresh, and rebind rebinds a shown row to another
 * item. Several tests reseed mid-test so that the next load, refresh or retry sees different data.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.Fragment.EditProfileFragment;
import com.activity.Fragment.EditProfileFragment2;
import com.activity.Fragment.FeedFragment;
import com.activity.Fragment.OrganiserFragment;
import com.activity.Fragment.SponsorListFragment;
import com.events.app.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.Backend;
import backend.ConnectionsApi;
import backend.OrgFeedApi;

/** Sponsors, the organiser (contacts, enquiry, stall booking) and the feed of the chosen event. */
@Config(qualifiers = "w360dp-h1000dp")
public class OrgFeedTest extends AppTestBase {

    /**
     * Users 1 (logged in), 2 and 3 attend event 7, organised by company 55; 1 and 3 are connected (connection 9).
     */
    private static String seedJson(boolean sponsors, boolean myCityKnown, boolean unreachable) {
        // Single-quoted keys and values parse because JsonParser.parseString reads leniently. The
        // three flags then edit the parsed tree before it is turned back into a string.
        JsonObject seed = JsonParser.parseString("{"
                + "'users': ["
                + " {'id': '1', 'token': 't1', 'name': 'Nina Patel', 'country': 'India'},"
                + " {'id': '2', 'token': 't2', 'name': 'Asha Rao', 'city': 'Pune', 'country': 'India',"
                + "  'designation': 'Buyer', 'userCompany': 'Rao Textiles',"
                + "  'profilepicture': 'http://api.events.example/images/events/asha.png'},"
                + " {'id': '3', 'token': 't3', 'name': 'Ravi Kumar', 'city': 'Delhi', 'country': 'India'}],"
                + "'events': [{'event_id': '7', 'app_id': '52', 'event_name': 'Expo', 'event_start_date': '2030-05-01',"
                + " 'event_end_date': '2030-05-02', 'event_city': 'Pune', 'event_country': 'India',"
                + " 'wrapper': 'expo', 'city_geolat': '18.52', 'city_geolong': '73.85', 'attendees': ['1', '2', '3'],"
                + " 'venue': {'venue_name': 'Hall A', 'venue_address': '1 Fair Road', 'venue_geolat': '18.5',"
                + "  'venue_geolong': '73.75'},"
                + " 'organizer': {'name': 'Expo Organisers', 'address': '12 Fair Road', 'cty': 'Pune', 'cntry': 'India',"
                + "  'logo': 'organiser', 'company_id': '55'}}],"
                + "'connections': [{'connect_id': '9', 'sender': '3', 'receiver': '1', 'status': '1'}],"
                + "'organizer_contacts': ["
                + " {'company_id': '55', 'name': 'Meera Shah', 'email': 'meera@expo.example', 'phone': '+91 20 5550 0101'},"
                + " {'company_id': '55', 'name': 'Desk', 'email': '', 'phone': '+91 20 5550 0102'},"
                + " {'company_id': '56', 'name': 'Other Org', 'email': 'x@other.example', 'phone': '1'}],"
                + "'feed': [{'event_id': '7', 'user_id': '2', 'title': 'Asha Rao', 'content': 'Our stand is ready',"
                + " 'date': '2030-05-01 10:00', 'image': 'stand'}]}").getAsJsonObject();
        // With myCityKnown false, user 1 has no city, which the enquiry and connect tests use to
        // bring up the complete-profile prompts.
        if (myCityKnown) {
            seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("city", "Mumbai");
        }
        // Two sponsors belong to event 7 and one to event 8, so a correct Sponsors tab shows
        // exactly two rows.
        if (sponsors) {
            seed.add("sponsors", JsonParser.parseString("["
                    + "{'event_id': '7', 'company': 'Acme Looms', 'title': 'Gold Sponsor', 'logo': 'acme'},"
                    + "{'event_id': '7', 'company': 'Daily Trade', 'title': 'Media Partner'},"
                    + "{'event_id': '8', 'company': 'Elsewhere Ltd', 'title': 'Gold Sponsor'}]"));
        }
        // Always written, as true or false. Tests that pass true expect the feed load to fail with
        // the no-connection snackbar.
        seed.addProperty("orgfeed_unreachable", unreachable);
        return seed.toString();
    }

    /** Logs user 1 in with event 7, waits for the event detail to publish the event, then opens the tab. */
    private static MainActivity openTab(String name, Class<? extends Fragment> screen) {
        // The session has event 7 and no islogout flag, so the activity opens the event detail,
        // which fills in eventInfo and userProfile.
        logIn("1", "t1", "7");
        MainActivity activity = launch();
        // The tab screens read these two fields, so the tab is selected only after both are set.
        waitFor(() -> activity.eventInfo != null && activity.userProfile != null);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabBottom);
        // Tabs are matched by their visible label, and contentEquals compares the CharSequence
        // text with the name.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // Waits for both the fragment type and its view, so callers can look up child views as
        // soon as this returns.
        waitFor(() -> screen.isInstance(screen(activity)) && screen(activity).getView() != null);
        return activity;
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    /**
     * Looks only inside the current main_view fragment, so ids shared by several screens resolve
     * to the shown one.
     */
    private static View view(MainActivity activity, int id) {
        return screen(activity).getView().findViewById(id);
    }

    private static List<String> coordinator(MainActivity activity) {
        // Snackbars appear in the activity's coordinator layout, not in the fragment, so their
        // messages and actions are read from there.
        return texts(activity.findViewById(R.id.coordinatorLayout));
    }

    /** The laid-out row of the recycler list whose texts contain text. */
    private static View row(MainActivity activity, String text) {
        // Only rows the list has laid out are searched. The tall screen set by the class's Config
        // keeps every row of these small lists laid out.
        RecyclerView list = (RecyclerView) view(activity, R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists every text of the list, to show what was there instead.
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** Taps the contact button and picks an option (none if -1) of the "Contact Organiser" dialog, then "ok". */
    private static void contactOrganiser(MainActivity activity, int option) {
        // Idling the main looper lets the click's dialog be shown before it is fetched as the
        // latest dialog.
        view(activity, R.id.contact_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice dialog must carry its title and all three options before an option is picked.
        assertTrue(texts(choices.getWindow().getDecorView()).containsAll(
                List.of("Contact Organiser", "Stall Booking Request", "Sponsorship", "Other")));
        ListView options = choices.getListView();
        // As the tests use them, option 0 is the stall booking request, 1 sponsorship and 2 other.
        // A negative option presses OK with nothing picked.
        if (option >= 0) {
            // performItemClick takes the row view, its position and its id; the id here is given
            // the same value as the position.
            options.performItemClick(options.getChildAt(option), option, option);
        }
        // The second idle lets whatever OK starts, a request or a message dialog, show before the
        // caller continues.
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the message into the "Send Message" dialog and sends it. */
    private static void sendMessage(String message) {
        // For sponsorship and other, OK opens the Send Message dialog, which must be the latest
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Send Message"));
        ((EditText) dialog.findViewById(R.id.message_box)).setText(message);
        dialog.findViewById(R.id.send).performClick();
    }

    @Test
    public void sponsorsTabListsTheEventsSponsors() {
        seed(seedJson(true, true, false));
        MainActivity activity = openTab("Sponsors", SponsorListFragment.class);
        waitFor(() -> view(activity, R.id.progress_bar).getVisibility() == View.GONE
                && ((RecyclerView) view(activity, R.id.recycler_view)).getChildCount() == 2);
        List<String> screen = texts(screen(activity).getView());
        assertTrue(screen.containsAll(List.of("Media Partner & Sponsors",
                "Acme Looms", "Gold Sponsor", "Daily Trade", "Media Partner")));
        // The sponsor of event 8 must be filtered out.
        assertTrue(!screen.contains("Elsewhere Ltd"));
    }

    @Test
    public void eventWithoutSponsorsSaysNoSponsorsFound() {
        seed(seedJson(false, true, false));
        MainActivity activity = openTab("Sponsors", SponsorListFragment.class);
        // The id is spelled as it is in the layout.
        TextView message = (TextView) view(activity, R.id.defualt_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No Sponsors found", message.getText().toString());
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());
    }

    /** The user pulls the list down. */
    private static void pull(MainActivity activity) {
        ((SwipeRefreshLayout) view(activity, R.id.refresh_layout)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen(activity)).onRefresh();
    }

    @Test
    public void refreshingSponsorsEndsOnAFailedOrEmptyAnswer() {
        seed(seedJson(true, true, false));
        MainActivity activity = openTab("Sponsors", SponsorListFragment.class);
        // The first load must finish before the refresh, or the refresh result could not be told
        // apart from it.
        waitFor(() -> ((RecyclerView) view(activity, R.id.recycler_view)).getChildCount() == 2);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(activity, R.id.refresh_layout);
        // failNext is set on the v2 listing path before the pull, and the test expects the
        // server-error snackbar from that refresh.
        Backend.failNext("/index.php/v2/listing");
        pull(activity);
        waitFor(() -> coordinator(activity).contains("Server is not responding.Please try again."));
        // The refresh spinner must stop on a failed answer too, not only on success.
        assertFalse(refresh.isRefreshing());

        // Reseeded without sponsors, so the next pull gets an empty list and must show the empty
        // message and stop the spinner.
        seed(seedJson(false, true, false));
        pull(activity);
        TextView message = (TextView) view(activity, R.id.defualt_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No Sponsors found", message.getText().toString());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void unreadableSponsorsAnswerSaysTryAgainAndASponsorWithoutTitleIsStillListed() {
        JsonObject seed = JsonParser.parseString(seedJson(true, true, false)).getAsJsonObject();
        // With this flag set in the seed, the sponsors load is expected to end in the try-again
        // message, not a list or an error snackbar.
        seed.addProperty("sponsors_error_page", true);
        seed(seed.toString());
        MainActivity activity = openTab("Sponsors", SponsorListFragment.class);
        TextView message = (TextView) view(activity, R.id.defualt_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Please try again later", message.getText().toString());
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());

        // The flag is removed and the first sponsor loses its title. The pull must still list both
        // sponsors, the untitled one by its company alone.
        seed.remove("sponsors_error_page");
        seed.getAsJsonArray("sponsors").get(0).getAsJsonObject().remove("title");
        seed(seed.toString());
        pull(activity);
        waitFor(() -> ((RecyclerView) view(activity, R.id.recycler_view)).getChildCount() == 2);
        assertTrue(texts(screen(activity).getView()).containsAll(List.of("Acme Looms", "Daily Trade", "Media Partner")));
    }

    @Test
    public void organiserTabShowsTheEventsOrganiserAndContacts() {
        seed(seedJson(false, true, false));
        MainActivity activity = openTab("Organiser", OrganiserFragment.class);
        // The list only shows once the contacts have loaded.
        ListView contacts = (ListView) view(activity, R.id.organiser_contact_list);
        waitFor(() -> contacts.getVisibility() == View.VISIBLE);
        // The header shows the organiser's name, address and city plus country joined as "Pune,
        // India".
        assertTrue(texts(view(activity, R.id.ll_org_detail)).containsAll(
                List.of("Expo Organisers", "12 Fair Road", "Pune, India")));
        // Three contacts are seeded, but only the two of company 55, the event organiser's
        // company, are listed.
        assertEquals(2, contacts.getCount());
        assertEquals(List.of("Meera Shah", "meera@expo.example", "+91 20 5550 0101"),
                texts(contacts.getAdapter().getView(0, null, contacts)));
        // The second contact's e-mail is empty, so its row shows only name and phone.
        assertEquals("blank e-mail hidden", List.of("Desk", "+91 20 5550 0102"),
                texts(contacts.getAdapter().getView(1, null, contacts)));
    }

    @Test
    public void sponsorshipEnquiryIsConfirmedAndStored() {
        seed(seedJson(false, true, false));
        MainActivity activity = openTab("Organiser", OrganiserFragment.class);
        // Option 1 is sponsorship, which asks for a message before sending.
        contactOrganiser(activity, 1);
        sendMessage("Gold package, please");
        waitFor(() -> coordinator(activity).contains("Successfully sent"));
        // ENQUIRIES holds what the enquiry endpoint received; exactly one entry proves a single
        // send.
        assertEquals(1, OrgFeedApi.ENQUIRIES.size());
        JsonObject enquiry = OrgFeedApi.ENQUIRIES.get(0);
        assertEquals("1", enquiry.get("user_id").getAsString());
        // The enquiry is addressed to the organiser's company 55 as an entity of type company.
        assertEquals("55", enquiry.get("entity_id").getAsString());
        assertEquals("company", enquiry.get("entity_type").getAsString());
        // The typed text is sent with the sponsorship marker appended directly after it.
        assertEquals("Gold package, please/*Sponsorship request*/", enquiry.get("message").getAsString());
    }

    @Test
    public void stallBookingRequestIsConfirmedAndStored() {
        seed(seedJson(false, true, false));
        MainActivity activity = openTab("Organiser", OrganiserFragment.class);
        // Option 0, stall booking, sends at once with no message dialog. Its confirmation reads
        // "Successfully send", unlike the enquiry's "Successfully sent".
        contactOrganiser(activity, 0);
        waitFor(() -> coordinator(activity).contains("Successfully send"));
        assertEquals(1, OrgFeedApi.STALLS.size());
        JsonObject stall = OrgFeedApi.STALLS.get(0);
        // The stall request carries the user, the event and the organiser's company.
        assertEquals(List.of("1", "7", "55"), List.of(stall.get("user_id").getAsString(),
                stall.get("event_id").getAsString(), stall.get("company_id").getAsString()));
    }

    @Test
    public void okWithoutChoosingAnOptionSendsNothing() {
        seed(seedJson(false, true, false));
        MainActivity activity = openTab("Organiser", OrganiserFragment.class);
        // With nothing picked, OK must start no request: no progress dialog appears and the choice
        // dialog closes.
        contactOrganiser(activity, -1);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(OrgFeedApi.STALLS.isEmpty());
    }

    @Test
    public void contactsServerErrorStopsTheProgressAndSaysSo() {
        seed(seedJson(false, true, false));
        // Set before opening the tab, so the very first contacts load is the one that fails.
        Backend.failNext("/index.php/listing/organizer_contacts");
        MainActivity activity = openTab("Organiser", OrganiserFragment.class);
        waitFor(() -> coordinator(activity).contains("Server is not responding.Please try again."));
        // The progress bar must be hidden after the failure as well as after success.
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());
    }

    @Test
    public void enquiryWithoutCityOpensCompleteProfileOverlay() {
        // User 1 has no city in this seed.
        seed(seedJson(false, false, false));
        MainActivity activity = openTab("Organiser", OrganiserFragment.class);
        // Option 2, other, also goes through the message dialog.
        contactOrganiser(activity, 2);
        sendMessage("Where is hall B?");
        // Sending without a city opens the profile editor in the add_more_fragment overlay, not in
        // main_view, and no enquiry is stored.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.add_more_fragment)
                instanceof EditProfileFragment);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please complete your profile!!"));
        assertTrue(OrgFeedApi.ENQUIRIES.isEmpty());
    }

    @Test
    public void feedListsItemsAndConnectRecordsRequestToThatUser() {
        seed(seedJson(false, true, false));
        MainActivity activity = openTab("Feed", FeedFragment.class);
        // Three rows: the one feed post plus an attending row for each of users 2 and 3. The
        // logged-in user 1 gets no row, as the empty-feed test shows.
        waitFor(() -> ((RecyclerView) view(activity, R.id.recycler_view)).getChildCount() == 3);
        View post = row(activity, "Our stand is ready");
        // Post by user 2, who is not connected to user 1, so its action reads connect.
        assertTrue(texts(post).containsAll(List.of("Asha Rao", "2030-05-01 10:00", "connect")));
        // User 3 shares connection 9 with user 1, so that row offers chat.
        assertTrue(texts(row(activity, "Ravi Kumar is attending Expo")).contains("chat"));
        View attending = row(activity, "Asha Rao is attending Expo");
        // The attending row joins designation and company with a comma.
        assertTrue(texts(attending).contains("Buyer, Rao Textiles"));
        assertEquals("http://api.events.example/images/events/asha.png",
                ReflectionHelpers.getField(attending.findViewById(R.id.profilePic), "mUrl"));

        // Tapping connect on user 2's row must send a connection request.
        attending.findViewById(R.id.action).performClick();
        waitFor(() -> "Successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject request = ConnectionsApi.between("1", "2");
        // The new request goes from 1 to 2 with status 0, while the seeded connection 9 has status
        // 1.
        assertEquals(List.of("1", "2", "0"), List.of(request.get("sender").getAsString(),
                request.get("receiver").getAsString(), request.get("status").getAsString()));
        // The request message greets the receiver by name and names the shared event.
        assertTrue(request.get("message").getAsString().startsWith("Hi Asha Rao\nAs both of us are attending Expo"));
    }

    @Test
    public void chatActionOpensTheConnectionsChat() {
        seed(seedJson(false, true, false));
        MainActivity activity = openTab("Feed", FeedFragment.class);
        waitFor(() -> ((RecyclerView) view(activity, R.id.recycler_view)).getChildCount() == 3);
        row(activity, "Ravi Kumar is attending Expo").findViewById(R.id.action).performClick();
        // The tap starts ChatActivity directly, so the intent is taken from the activity's started
        // intents.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened by the connection's id, 9, not by the other user's id.
        assertEquals("9", chat.getStringExtra("id"));
    }

    @Test
    public void connectWithoutCityOffersTheProfileScreen() {
        // User 1 has no city, so connecting must first ask for a complete profile.
        seed(seedJson(false, false, false));
        MainActivity activity = openTab("Feed", FeedFragment.class);
        waitFor(() -> ((RecyclerView) view(activity, R.id.recycler_view)).getChildCount() == 3);
        row(activity, "Our stand is ready").findViewById(R.id.action).performClick();
        // The prompt is an AlertDialog shown on top; the test waits until it is both the latest
        // dialog and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please complete your profile!!"));
        // The dialog's positive button leads to EditProfileFragment2 in main_view, and no request
        // between users 1 and 2 may exist.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(activity) instanceof EditProfileFragment2);
        assertEquals(null, ConnectionsApi.between("1", "2"));
    }

    @Test
    public void emptyFeedSaysNoFeeds() {
        JsonObject seed = JsonParser.parseString(seedJson(false, true, false)).getAsJsonObject();
        // No posts and user 1 as the only attendee leave nothing to list, so the screen must say
        // so.
        seed.add("feed", new JsonArray());
        seed.getAsJsonArray("events").get(0).getAsJsonObject().add("attendees", JsonParser.parseString("['1']"));
        seed(seed.toString());
        MainActivity activity = openTab("Feed", FeedFragment.class);
        TextView message = (TextView) view(activity, R.id.defualt_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No feeds", message.getText().toString());
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());
    }

    @Test
    public void refreshThatFailsStopsTheRefreshSpinner() {
        seed(seedJson(false, true, false));
        MainActivity activity = openTab("Feed", FeedFragment.class);
        // A first successful load comes before the failing refresh.
        waitFor(() -> ((RecyclerView) view(activity, R.id.recycler_view)).getChildCount() == 3);

        // Reseeded as unreachable, so the refresh below fails.
        seed(seedJson(false, true, true));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(activity, R.id.refresh_layout);
        // The spinner is set by hand, as a pull would show it, so the test can check that the
        // failure clears it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen(activity)).onRefresh();
        // The Retry action of the failure snackbar shows that the refresh failed.
        waitFor(() -> coordinator(activity).contains("Retry"));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void unreachableFeedOffersRetryThatLoadsIt() {
        // Unreachable from the first load, so the tab opens straight into the failure.
        seed(seedJson(false, true, true));
        MainActivity activity = openTab("Feed", FeedFragment.class);
        waitFor(() -> coordinator(activity).contains("Retry"));
        assertTrue(coordinator(activity).contains("No Internet connection."));
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());

        // Reseeded reachable before Retry, so that Retry loads the feed.
        seed(seedJson(false, true, false));
        TextView retry = null;
        // The Retry action is a touchable TextView inside the snackbar; the last match found is
        // the one clicked.
        for (View v : activity.findViewById(R.id.coordinatorLayout).getTouchables()) {
            if (v instanceof TextView && "Retry".contentEquals(((TextView) v).getText())) {
                retry = (TextView) v;
            }
        }
        retry.performClick();
        // Three rows after the retry show that Retry reloaded the feed.
        waitFor(() -> ((RecyclerView) view(activity, R.id.recycler_view)).getChildCount() == 3);
    }

    /** The list's own adapter binds the holder of a shown row to another item, as the list does when it recycles it. */
    private static void rebind(MainActivity activity, View row, int position) {
        RecyclerView list = (RecyclerView) view(activity, R.id.recycler_view);
        // Binds through the adapter's own bindViewHolder, so the row's old views are reused
        // exactly as on recycling.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
    }

    @Test
    public void sponsorWithoutLogoShowsItsNameAndItsRecycledRowTheNextLogo() {
        JsonObject seed = JsonParser.parseString(seedJson(true, true, false)).getAsJsonObject();
        // A third sponsor of event 7 with an empty logo.
        seed.getAsJsonArray("sponsors").add(JsonParser.parseString(
                "{'event_id': '7', 'company': 'Loom Weekly', 'title': 'Media Partner', 'logo': ''}"));
        seed(seed.toString());
        MainActivity activity = openTab("Sponsors", SponsorListFragment.class);
        RecyclerView list = (RecyclerView) view(activity, R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        View row = row(activity, "Loom Weekly");
        assertTrue(texts(row).contains("Media Partner"));
        // With an empty logo, the row hides the image and keeps the company name and title.
        assertEquals(View.GONE, row.findViewById(R.id.sponser_image).getVisibility());

        // The no-logo row is rebound to the sponsor that has a logo.
        rebind(activity, row, list.getChildAdapterPosition(row(activity, "Acme Looms")));
        assertTrue(texts(row).containsAll(List.of("Acme Looms", "Gold Sponsor")));
        // The image must become visible again, so binding has to reset the visibility left by the
        // earlier item.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sponser_image).getVisibility());
    }

    @Test
    public void recycledFeedRowShowsTheNextItemsPictureActionAndDate() {
        JsonObject seed = JsonParser.parseString(seedJson(false, true, false)).getAsJsonObject();
        // A post from user 99, who does not attend the event, and with no image.
        seed.getAsJsonArray("feed").add(JsonParser.parseString("{'event_id': '7', 'user_id': '99',"
                + " 'title': 'Expo Organisers', 'content': 'Doors open at 9', 'date': '2030-05-02 08:00'}"));
        seed(seed.toString());
        MainActivity activity = openTab("Feed", FeedFragment.class);
        RecyclerView list = (RecyclerView) view(activity, R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 4);
        View row = row(activity, "Doors open at 9");
        // Such a post shows neither a profile picture nor an action.
        assertEquals(View.GONE, row.findViewById(R.id.profilePic).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.action_layout).getVisibility());

        // The row is then rebound to user 2's attending item.
        rebind(activity, row, list.getChildAdapterPosition(row(activity, "Asha Rao is attending Expo")));
        // An exact match: none of the post's content or date may remain in the rebound row.
        assertEquals(List.of("Asha Rao is attending Expo", "Buyer, Rao Textiles", "connect"), texts(row));
        // The picture hidden for the earlier post must be shown again for the attendee.
        assertEquals(View.VISIBLE, row.findViewById(R.id.profilePic).getVisibility());
    }
}
