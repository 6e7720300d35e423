/*
 * Robolectric tests drive the exhibitor screens: the All Exhibitors and products pages in the main
 * activity's pager, the per-product exhibitor list activity, search suggestions and the connect
 * button. Each test loads a catalogue with seed, logs a user in, opens a screen, then waits until
 * list counts, toasts, snackbar texts or dialogs reach the expected state. The helpers find views
 * in a fixed order: openTab picks the bottom tab, page finds the pager fragment and selects it,
 * list takes its ListView, and row scrolls one position into view. List counts subtract footer
 * views, so a loading footer is never counted as an item.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.Fragment.AllExhibitorsFragment;
import com.activity.Fragment.ExhibitorListFragment;
import com.activity.Fragment.ExhibitorProductList;
import com.events.app.R;
import com.model.Exhibitor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.ExhibitorsApi;

public class ExhibitorsTest extends AppTestBase {

    /** 40 exhibitors of event 5 (Exhibitor 1..40); products 1 (ids 1-4), 2 (5-6), 3 (none), unlisted 4 (7-21). */
    private static void seedCatalogue(String products, String userCity) {
        // The JSON array body is built by hand, one object per exhibitor, and spliced into the
        // seed document below.
        StringBuilder exhibitors = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            // Chooses each exhibitor's product ids by range, e.g. i=6 gives ["2"], i=21 gives
            // ["4"], and i=22 gives an empty array.
            String of = i <= 4 ? "[\"1\"]" : i <= 6 ? "[\"2\"]" : i <= 21 ? "[\"4\"]" : "[]";
            // Only the first object gets no leading comma, so the joined objects form a valid JSON
            // array.
            exhibitors.append(i == 1 ? "" : ",").append("{\"exhibitor_id\":\"").append(i)
                    .append("\",\"event_id\":\"5\",\"exhibitor_name\":\"Exhibitor ").append(i)
                    .append("\",\"exhibitor_city\":\"Pune\",\"exhibitor_country\":\"India\",\"exhibitor_booth_no\":\"B")
                    .append(i).append("\",\"products\":").append(of).append("}");
        }
        // The 41st exhibitor has no city, country or booth; it is the one the search test finds,
        // and it makes the full list 41 long.
        exhibitors.append(",{\"exhibitor_id\":\"41\",\"event_id\":\"5\",\"exhibitor_name\":\"Acme Solar\",\"products\":[]}");
        // The user's city comes from the argument, so an empty city gives the incomplete profile
        // that the connect-dialog test relies on. The products text is inserted as is, so passing
        // "" yields an empty products array.
        seed("{\"users\":[{\"id\":\"7\",\"token\":\"t7\",\"city\":\"" + userCity + "\",\"country\":\"India\"}],"
                + "\"exhibitors\":[" + exhibitors + "],\"products\":[" + products + "]}");
    }

    /**
     * With seedCatalogue these three products list 4, 2 and 0 exhibitors; product 4, which ids 7
     * to 21 carry, is not among them.
     */
    private static final String PRODUCTS = "{\"id\":\"1\",\"event_id\":\"5\",\"name\":\"Solar panels\"},"
            + "{\"id\":\"2\",\"event_id\":\"5\",\"name\":\"Wind turbines\"},{\"id\":\"3\",\"event_id\":\"5\",\"name\":\"Batteries\"}";

    /**
     * Selects every bottom tab whose label equals name; if no label matches, the launched activity
     * is returned on whatever tab it opened with.
     */
    private static MainActivity openTab(String name) {
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabBottom);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        waitFor(() -> true);
        return activity;
    }

    /** The view of the Exhibitors screen's page of the given type, that page chosen in the pager. */
    private static View page(MainActivity activity, Class<?> type) {
        // Looks through the child fragments of every top-level fragment and stops at the first
        // page that is an instance of the type.
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            if (screen == null) continue; // a removed screen's slot
            for (Fragment tab : screen.getChildFragmentManager().getFragments()) {
                if (type.isInstance(tab)) {
                    ((ViewPager) activity.findViewById(R.id.viewpager))
                            .setCurrentItem(type == AllExhibitorsFragment.class ? 0 : 1);
                    waitFor(() -> true);
                    return tab.getView();
                }
            }
        }
        // Fails the test when no screen holds such a page, rather than returning null.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static ListView list(View page) {
        return (ListView) page.findViewById(R.id.speaker_and_visitor_list);
    }

    /**
     * getChildAt indexes only the visible children, so the adapter position is offset by the first
     * visible one; e.g. position 39 with 35 first visible gives child 4.
     */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        waitFor(() -> true);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void tabsFollowThePager() {
        seedCatalogue(PRODUCTS, "Pune");
        logIn("7", "t7", "5");
        MainActivity activity = openTab("Exhibitors");
        // These are the Exhibitors screen's own tabs, not the bottom bar that openTab used.
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals("All Exhibitors", tabs.getTabAt(0).getText());
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        List<Integer> shown = new ArrayList<>();
        // The listener is added only after the switch to page 1, so it records just the move back
        // to 0.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                shown.add(position);
            }
        });
        pager.setCurrentItem(0);
        waitFor(() -> tabs.getSelectedTabPosition() == 0);
        // An exact [0] means the pager reported only the page it was sent to, with no other
        // selection on the way.
        assertEquals("the pager goes straight to the page swiped to", List.of(0), shown);
    }

    @Test
    public void allExhibitorsPageThroughAndConnect() {
        seedCatalogue(PRODUCTS, "Pune");
        logIn("7", "t7", "5");
        ListView list = list(page(openTab("Exhibitors"), AllExhibitorsFragment.class));
        // The first load shows one page of 10 rows.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
        // Each scroll to the end must load another page: 20, 30, 40, then min(41, 50) = 41 once
        // all exhibitors are in.
        for (int pages = 2; pages <= 5; pages++) {
            int expected = Math.min(41, pages * 10);
            scrollToEnd(list);
            waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == expected);
        }
        // Position 39 is the 40th row, Exhibitor 40 with booth B40.
        View row = row(list, 39);
        assertTrue(texts(row).containsAll(List.of("Exhibitor 40", "Pune, India", "Booth# B40")));
        row.findViewById(R.id.connect_btn).performClick();
        waitFor(() -> "Successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        // The connect request is the first one recorded and carries the row's exhibitor id and the
        // logged-in user's id.
        assertEquals("40", ExhibitorsApi.requests().get(0).exhibitorId());
        assertEquals("7", ExhibitorsApi.requests().get(0).userId());
    }

    @Test
    public void productsListFilterAndOpen() {
        seedCatalogue(PRODUCTS, "Pune");
        logIn("7", "t7", "5");
        MainActivity activity = openTab("Exhibitors");
        View products = page(activity, ExhibitorListFragment.class);
        ListView list = list(products);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        // Each product name comes with its exhibitor count: Solar panels 4 (ids 1-4), Wind
        // turbines 2 (ids 5-6), Batteries 0.
        assertTrue(texts(list).containsAll(List.of("Solar panels", "4", "Wind turbines", "2", "Batteries", "0")));
        ((EditText) products.findViewById(R.id.search_exhibitors)).setText("wind");
        // Lowercase "wind" must still keep Wind turbines, so the filter does not depend on case.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Tapping the single remaining row opens the per-product list with that product's id and
        // name as extras.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExhibitorProductList.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("product_id"));
        assertEquals("Wind turbines", started.getStringExtra("product_name"));
    }

    @Test
    public void emptyProductList() {
        // An empty products string seeds "products":[], so the page has nothing to list.
        seedCatalogue("", "Pune");
        logIn("7", "t7", "5");
        View products = page(openTab("Exhibitors"), ExhibitorListFragment.class);
        ListView list = list(products);
        View loading = products.findViewById(R.id.loading_bar_inspeaker);
        // The hidden loading bar marks the end of the load; only then is the empty list checked.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void failedProductListOffersRetryThatListsEachProductOnce() {
        seedCatalogue(PRODUCTS, "Pune");
        // The token "expired" makes the first product load fail, which shows the problem view.
        logIn("7", "expired", "5");
        MainActivity activity = openTab("Exhibitors");
        View products = page(activity, ExhibitorListFragment.class);
        View problem = products.findViewById(R.id.con_problem_view);
        View loading = products.findViewById(R.id.loading_bar_inspeaker);
        waitFor(() -> problem.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, loading.getVisibility());
        products.findViewById(R.id.clearable_button_clear).performClick();

        // A valid login is restored before retrying, so the retry can succeed.
        logIn("7", "t7", "5");
        problem.performClick();
        ListView list = list(products);
        waitFor(() -> loading.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);
        // Exactly 3 rows after the retry shows the reload did not add the products a second time.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the pull-to-refresh below must show the offline snackbar instead
        // of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                products.findViewById(R.id.refresh_layout), "mListener")).onRefresh();
        View coordinator = activity.findViewById(R.id.coordinatorLayout);
        waitFor(() -> texts(coordinator).containsAll(List.of("No Internet connection.", "Retry")));
        // The network comes back before Retry is tapped, so the retry can load.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Clicks each touchable TextView labelled Retry inside the coordinator, which is the
        // snackbar's action.
        for (View v : coordinator.getTouchables()) {
            if (v instanceof TextView && "Retry".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        // The loading bar must be visible right after Retry, before the reload ends.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        // Still 3 rows after the second reload, not 6, so refreshing replaces the list instead of
        // appending.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void exhibitorsOfAProductComeOverHttpsAndOutliveFailedLoads() {
        seedCatalogue(PRODUCTS, "Pune");
        logIn("7", "t7", "5");
        // A CopyOnWriteArrayList lets the request queue's listener add URLs while the test thread
        // reads them.
        List<String> urls = new CopyOnWriteArrayList<>();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> urls.add(request.getUrl()));
        Intent intent = new Intent().putExtra("product_id", "4").putExtra("product_name", "Inverters");
        ExhibitorProductList activity = Robolectric.buildActivity(ExhibitorProductList.class,
                intent.setClassName("com.events.app", ExhibitorProductList.class.getName())).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.speaker_and_visitor_list);
        // Product 4 has 15 exhibitors (ids 7 to 21); the first page holds 10 of them.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
        // Takes the first listing request and requires it to use HTTPS.
        String listing = urls.stream().filter(u -> u.contains("/listing/exhibitors")).findFirst().get();
        assertTrue(listing, listing.startsWith("https://"));

        // Only the next listing call fails, so the scroll below gets an error toast and the scroll
        // after it succeeds.
        Backend.failNext("/index.php/listing/exhibitors");
        scrollToEnd(list);
        waitFor(() -> "Server is not responding.Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed page load must leave the rows already shown on screen.
        assertEquals(View.VISIBLE, list.getVisibility());
        scrollToEnd(list);
        // The retried page adds the last 5 exhibitors, 15 in all.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 15);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
        TextView message = (TextView) activity.findViewById(R.id.defualt_message);
        // A refresh that fails must put the server message in the default text view and stop the
        // refresh spinner.
        Backend.failNext("/index.php/listing/exhibitors");
        refresh.setRefreshing(true); // the user pulls the list down
        activity.onRefresh();
        waitFor(() -> "Server is not responding.Please try again.".contentEquals(message.getText()));
        assertFalse(refresh.isRefreshing());
        seed("{\"users\":[{\"id\":\"7\",\"token\":\"t7\"}]}"); // the product's exhibitors are gone
        refresh.setRefreshing(true);
        activity.onRefresh();
        // When the refresh returns no exhibitors, a separate message is shown and the spinner
        // stops again.
        waitFor(() -> "no exhibitor for this product".contentEquals(message.getText()));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void exhibitorsOfAProductAndConnect() {
        seedCatalogue(PRODUCTS, "Pune");
        logIn("7", "t7", "5");
        Intent intent = new Intent().putExtra("product_id", "1").putExtra("product_name", "Solar panels");
        ExhibitorProductList activity = Robolectric.buildActivity(ExhibitorProductList.class,
                intent.setClassName("com.events.app", ExhibitorProductList.class.getName())).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.speaker_and_visitor_list);
        // Product 1 has exhibitors 1 to 4, so four rows.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 4);
        assertTrue(texts(activity.findViewById(R.id.product_name)).contains("Solar panels"));
        // Position 2 is the third row, Exhibitor 3 with booth B3.
        View row = row(list, 2);
        assertTrue(texts(row).containsAll(List.of("Exhibitor 3", "Pune, India", "Booth# B3")));
        row.findViewById(R.id.connect_btn).performClick();
        waitFor(() -> "Successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", ExhibitorsApi.requests().get(0).exhibitorId());
    }

    @Test
    public void searchSuggestsExhibitorsByName() {
        seedCatalogue(PRODUCTS, "Pune");
        logIn("7", "t7", "5");
        MainActivity activity = openTab("Search");
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.search_exhibitors);
        field.requestFocus();
        field.setText("acm");
        // "acm" matches only Acme Solar, exhibitor 41, so the suggestion adapter holds one item.
        waitFor(() -> field.getAdapter().getCount() == 1);
        assertEquals("Acme Solar", ((Exhibitor) field.getAdapter().getItem(0)).title);
        field.showDropDown(); // the window has no focus under Robolectric, so the list would not open itself
        field.onCommitCompletion(new CompletionInfo(0, 0, null)); // the first suggestion picked
        // Committing the suggestion writes the exhibitor's title into the field.
        assertEquals("Acme Solar", field.getText().toString());
    }

    @Test
    public void connectWithIncompleteProfileAsksToComplete() {
        // An empty user city makes the profile incomplete, so connect must ask for completion
        // instead of sending.
        seedCatalogue(PRODUCTS, "");
        logIn("7", "t7", "5");
        ListView list = list(page(openTab("Exhibitors"), AllExhibitorsFragment.class));
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
        row(list, 0).findViewById(R.id.connect_btn).performClick();
        // Any ProgressDialog is skipped, so the text checks run on the completion prompt itself.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(
                List.of("Please complete your profile!!", "Complete", "Cancel")));
        // No connect request may reach the backend while the profile is incomplete.
        assertTrue(ExhibitorsApi.requests().isEmpty());
    }

    @Test
    public void failedPageRequestShowsSnackbar() {
        seedCatalogue(PRODUCTS, "Pune");
        // An expired token makes the first page request fail.
        logIn("7", "expired", "5");
        MainActivity activity = openTab("Exhibitors");
        View coordinator = activity.findViewById(R.id.coordinatorLayout);
        waitFor(() -> texts(coordinator).contains("Connection error.Please try again."));
        // The failed request must leave the All Exhibitors page without any exhibitor rows.
        assertFalse(texts(page(activity, AllExhibitorsFragment.class)).contains("Exhibitor 1"));
    }

    @Test
    public void rowRecycledFromAnExhibitorWithoutLogoShowsTheNextLogo() {
        // Loomcraft's logo field is set to an empty string, while Solaris has no logo field at
        // all.
        seed("{\"users\":[{\"id\":\"7\",\"token\":\"t7\",\"city\":\"Pune\",\"country\":\"India\"}],\"exhibitors\":["
                + "{\"exhibitor_id\":\"1\",\"event_id\":\"5\",\"exhibitor_name\":\"Loomcraft\",\"exhibitor_logo\":\"\",\"products\":[\"1\"]},"
                + "{\"exhibitor_id\":\"2\",\"event_id\":\"5\",\"exhibitor_name\":\"Solaris\",\"products\":[\"1\"]}],"
                + "\"products\":[" + PRODUCTS + "]}");
        logIn("7", "t7", "5");
        Intent intent = new Intent().putExtra("product_id", "1").putExtra("product_name", "Solar panels");
        ExhibitorProductList activity = Robolectric.buildActivity(ExhibitorProductList.class,
                intent.setClassName("com.events.app", ExhibitorProductList.class.getName())).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.speaker_and_visitor_list);
        // Both seeded exhibitors carry product 1, so the list has two rows.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        View row = row(list, 0);
        View logo = row.findViewById(R.id.exhibitor_logo);
        // Loomcraft's row hides its logo view.
        assertEquals(View.GONE, logo.getVisibility());

        list.getAdapter().getView(1, row, list); // the list recycles Loomcraft's row for Solaris
        assertTrue(texts(row).contains("Solaris"));
        // After reuse the row must show the logo view again, so the adapter has to set visibility
        // on every row rather than keep the hidden state left by Loomcraft.
        assertEquals(View.VISIBLE, logo.getVisibility());
    }
}
