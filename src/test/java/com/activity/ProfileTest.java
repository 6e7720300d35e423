/*
 * These tests cover the profile flows against the seeded backend. Each logs user 1 in, starts
 * MainActivity, and then either catches the complete-profile overlay or opens the Profile tab and
 * waits for its refresh toast. Form helpers fill EditTexts and drive suggestion popups through
 * type and pick, and pickGalleryPhoto routes a photo pick through the Gallery content provider
 * registered as the media store. After a save, tests check the server record through Users and
 * EventsApi, the session held by AppController, and the toasts or snackbar texts on screen.
 * Gallery.path is static state that pickGalleryPhoto sets before each pick.
 */
package com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.activity.Fragment.EditProfileFragment;
import com.activity.Fragment.LoginFragment;
import com.events.app.R;
import com.google.gson.JsonObject;
import com.model.UserSession;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.EventsApi;
import backend.Users;

/** The complete-profile overlay, the profile screen (refresh, save, suggestions, photo, logout) and the notification setting. */
public class ProfileTest extends AppTestBase {

    /** User 1 (token t1) and event 7; with knownCity the user has a place (Mumbai, India) and attends the event. */
    private static String seedJson(boolean knownCity) {
        // With knownCity the user carries place id pl_mumbai with its city and country names and
        // attends event 7. Without it, only the country is set and the attendee list is empty,
        // which is the case the overlay tests start from.
        String city = knownCity
                ? "\"city\":\"pl_mumbai\",\"cityName\":\"Mumbai\",\"countryName\":\"India\",\"country\":\"IN\","
                : "\"country\":\"IN\",\"countryName\":\"India\",";
        return "{\"users\":[{\"id\":\"1\",\"token\":\"t1\",\"name\":\"Asha Rao\",\"email\":\"asha@example.com\"," + city
                + "\"userCompany\":\"Acme\",\"designation\":\"Manager\",\"about\":\"Trade fairs\",\"phone\":\"91-9876543210\"}],"
                + "\"events\":[{\"event_id\":\"7\",\"app_id\":\"52\",\"event_name\":\"Expo\","
                + "\"event_start_date\":\"2030-05-01\",\"event_end_date\":\"2030-05-02\",\"attendees\":["
                + (knownCity ? "\"1\"" : "") + "]}],"
                + "\"designations\":[{\"text\":\"Manager\",\"code\":\"MGR\"},{\"text\":\"Product Manager\",\"code\":\"PM\"},"
                + "{\"text\":\"Chief Executive Officer\",\"code\":\"CEO\"}],"
                + "\"places\":[{\"place_id\":\"pl_mumbai\",\"city\":\"Mumbai\",\"country\":\"India\",\"countryCode\":\"IN\"},"
                + "{\"place_id\":\"pl_punta\",\"city\":\"Punta Arenas\",\"country\":\"Chile\",\"countryCode\":\"CL\"},"
                + "{\"place_id\":\"pl_pune\",\"city\":\"Pune\",\"country\":\"India\",\"countryCode\":\"IN\"}]}";
    }

    /** The gallery: every picked image is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider. When it is null,
         * the picked image has no file path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns come from the projection, and it gets one row holding only
            // path. Because MatrixCursor.addRow needs one value per column, the query must ask for
            // exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static JsonObject user() {
        // The user's record as the backend holds it; tests read it and change it in place.
        return Users.find("1");
    }

    /** Starts the app; shown: its window shown and in focus, as suggestion lists need (they show only then). */
    private static MainActivity start(boolean shown) {
        if (!shown) {
            return launch();
        }
        // The property is set only around the build and cleared in finally, even if setup throws,
        // so it does not carry into later launches.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        try {
            // windowFocusChanged(true) gives the window focus after setup, which suggestion popups
            // need as well.
            return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
    }

    /**
     * Selects the tab whose label matches name. It does not wait for the tab's fragment, so
     * callers wait for what they need.
     */
    private static MainActivity openTab(String name, boolean shown) {
        MainActivity activity = start(shown);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabBottom);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        return activity;
    }

    /** Logs user 1 in with event 7 chosen and opens the profile tab, waiting for its refresh. */
    private static View openProfile(boolean shown) {
        logIn("1", "t1", "7");
        MainActivity activity = openTab("Profile", shown);
        // The refresh toast marks that the server's profile has been loaded into the form. The
        // returned view is that of the fragment in main_view.
        waitFor(() -> "Profile Refreshed".equals(ShadowToast.getTextOfLatestToast()));
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view).getView();
    }

    private static EditText field(View root, int id) {
        return (EditText) root.findViewById(id);
    }

    /** Focuses a suggestion field and types (again, while the list the focus asked for is loading) until suggestions show. */
    private static ListAdapter type(AutoCompleteTextView field, String text) {
        field.requestFocus();
        // The first text may be typed while the suggestion data is still loading, so filtering
        // finds nothing. Setting the text again on each pass while the popup is closed refilters
        // once the data is there, and the wait ends only when the popup shows at least one
        // suggestion.
        waitFor(() -> {
            if (!field.isPopupShowing()) {
                field.setText(text);
            }
            return field.isPopupShowing() && field.getAdapter().getCount() > 0;
        });
        return field.getAdapter();
    }

    /** Taps the suggestion row showing text. */
    private static void pick(AutoCompleteTextView field, String text) {
        // mPopup is the field's private popup, read through reflection to reach its list. Waiting
        // until the list has one laid-out child per adapter item lets the loop check every
        // suggestion; if none shows text, an AssertionError names it.
        ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
        waitFor(() -> popup.getListView() != null && popup.getListView().getChildCount() == field.getAdapter().getCount());
        for (int i = 0; i < popup.getListView().getChildCount(); i++) {
            if (texts(popup.getListView().getChildAt(i)).contains(text)) {
                popup.performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no suggestion " + text);
    }

    private static void save(View root) {
        root.findViewById(R.id.btn_submit).performClick();
    }

    /** Picks a gallery photo for the profile image and waits until it shows; unless image, one the gallery gives no file path for. */
    private static void pickGalleryPhoto(Activity activity, View root, boolean image) throws Exception {
        // A real 400 by 300 JPEG file gives the upload real bytes; it is deleted when the JVM
        // exits.
        File picture = File.createTempFile("gallery", ".jpg");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Gallery.path = image ? picture.getPath() : null;
        // Registering Gallery under the media store authority makes any lookup of the picked URI
        // answer with Gallery.path. Granting the storage permission avoids a permission request.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        root.findViewById(R.id.profileEditImage).performClick();
        // Tapping the profile image shows a chooser, and its item 1 starts the pick intent checked
        // below. The result returns image id 5 under the external images URI, and Gallery answers
        // for any id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5")));
        ImageView photo = (ImageView) root.findViewById(R.id.profileEditImage);
        // With image false there is no picture to show, so the wait ends at once.
        waitFor(() -> !image || photo.getDrawable() instanceof BitmapDrawable);
    }

    private static boolean shows(View root, String text) {
        return texts(root).contains(text);
    }

    @Test
    public void attendWithoutCityOpensOverlayWhoseSaveLetsTheAttendGoThrough() {
        seed(seedJson(false));
        logIn("1", "t1", "7");
        MainActivity activity = start(true);
        // The overlay fragment sits in add_more_fragment, and the bottom tabs and toolbar are
        // hidden while it covers the app. Waiting for the name field shows that the profile has
        // loaded into it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.add_more_fragment) != null);
        Fragment overlay = activity.getSupportFragmentManager().findFragmentById(R.id.add_more_fragment);
        assertTrue(overlay instanceof EditProfileFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.tabBottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        View root = overlay.getView();
        waitFor(() -> "Asha Rao".equals(field(root, R.id.user_name).getText().toString()));

        AutoCompleteTextView city = (AutoCompleteTextView) root.findViewById(R.id.actv_loaction);
        type(city, "Pun");
        pick(city, "Pune, India");
        save(root);

        // Saving finishes the activity and starts MainActivity again. The user now has place
        // pl_pune with city name Pune.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("pl_pune", user().get("city").getAsString());
        assertEquals("Pune", user().get("cityName").getAsString());

        // A new start, now with a city, lets the attend for event 7 go through, and no overlay
        // appears.
        MainActivity again = start(false);
        waitFor(() -> EventsApi.attends("7", "1"));
        assertNull(again.getSupportFragmentManager().findFragmentById(R.id.add_more_fragment));
    }

    @Test
    public void profileScreenRefreshesAndSaves() {
        seed(seedJson(true));
        // Changing about on the server after seeding shows that the form is filled from the
        // refreshed server profile. The phone 91-9876543210 shows only the part after the dash,
        // and the location shows as city and country joined by a comma.
        user().addProperty("about", "Fairs and expos");
        View root = openProfile(false);
        assertEquals("Asha Rao", field(root, R.id.user_name).getText().toString());
        assertEquals("Mumbai,India", field(root, R.id.actv_loaction).getText().toString());
        assertEquals("9876543210", field(root, R.id.user_mobile_number).getText().toString());
        assertEquals("Fairs and expos", field(root, R.id.user_about_edit).getText().toString());

        field(root, R.id.user_company).setText("Globex");
        save(root);
        waitFor(() -> "Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Globex", user().get("userCompany").getAsString());
        // After the save, the session holds the new company and keeps event 7 and token t1.
        UserSession session = AppController.getInstance().getLoginInfo();
        assertEquals("Globex", session.company);
        assertEquals("refresh and save keep the chosen event", "7", session.eventId);
        assertEquals("t1", session.token);
    }

    @Test
    public void designationSuggestionsAreFilteredByTheTypedText() {
        seed(seedJson(true));
        View root = openProfile(true);
        AutoCompleteTextView designation = (AutoCompleteTextView) root.findViewById(R.id.actv_designation);
        // "man" matches Manager and Product Manager but not Chief Executive Officer.
        ListAdapter suggestions = type(designation, "man");
        assertEquals(2, suggestions.getCount());
        pick(designation, "Product Manager");
        assertEquals("Product Manager", designation.getText().toString());
    }

    @Test
    public void pickedPlaceSetsCityAndPlaceId() {
        seed(seedJson(true));
        View root = openProfile(true);
        AutoCompleteTextView city = (AutoCompleteTextView) root.findViewById(R.id.actv_loaction);
        // "Pun" matches Punta Arenas and Pune but not Mumbai.
        ListAdapter suggestions = type(city, "Pun");
        assertEquals(2, suggestions.getCount());
        pick(city, "Pune, India");
        assertEquals("Pune, India", city.getText().toString());

        // The saved city is the picked place's id, and the session takes both the place id and the
        // city name.
        save(root);
        waitFor(() -> "Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pl_pune", user().get("city").getAsString());
        assertEquals("pl_pune", AppController.getInstance().getLoginInfo().placeId);
        assertEquals("Pune", AppController.getInstance().getLoginInfo().cityName);
    }

    @Test
    public void pickedGalleryPhotoIsUploadedAndServedAtTheUsersPicture() throws Exception {
        seed(seedJson(true));
        View root = openProfile(false);
        MainActivity activity = (MainActivity) root.getContext();
        pickGalleryPhoto(activity, root, true);

        save(root);
        waitFor(() -> "Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        String picture = user().get("profilepicture").getAsString();
        assertEquals(picture, AppController.getInstance().getLoginInfo().imageUrl);
        // The uploaded photo is the only file in the eApp folder of external storage, and the URL
        // saved on the user serves exactly its bytes.
        File[] uploaded = new File(Environment.getExternalStorageDirectory(), "eApp").listFiles();
        assertEquals(1, uploaded.length);
        try (InputStream served = new URL(picture).openStream()) {
            assertArrayEquals(Files.readAllBytes(uploaded[0].toPath()), served.readAllBytes());
        }
    }

    @Test
    public void uploadNotAnswered202KeepsTheProfileUnsent() throws Exception {
        seed(seedJson(true));
        View root = openProfile(false);
        pickGalleryPhoto((MainActivity) root.getContext(), root, true);
        field(root, R.id.user_company).setText("Globex");
        // The token changes after the profile has loaded, so the backend rejects the upload. The
        // save then stops before the update, leaving no picture and the old company.
        user().addProperty("token", "expired");

        save(root);
        waitFor(() -> shows(root, "Failed to upload Image"));
        assertFalse(user().has("profilepicture"));
        assertEquals("Acme", user().get("userCompany").getAsString());
    }

    @Test
    public void galleryPickWithoutAFilePathLeavesNoPhotoToUpload() throws Exception {
        seed(seedJson(true));
        View root = openProfile(false);
        // Gallery gives a null path, so there is no photo file, and the save sends only the
        // details.
        pickGalleryPhoto((MainActivity) root.getContext(), root, false);
        field(root, R.id.user_company).setText("Globex");

        save(root);
        waitFor(() -> "Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Globex", user().get("userCompany").getAsString());
        assertFalse(user().has("profilepicture"));
    }

    @Test
    public void updateTheServerRefusesIsNotSaved() {
        seed(seedJson(true));
        user().addProperty("city", "pl_gone"); // a place the server no longer knows
        View root = openProfile(false);
        field(root, R.id.user_company).setText("Globex");

        save(root);
        // The refused update leaves both the session and the server on the old company, and no
        // success toast appears.
        waitFor(() -> shows(root, "Could not update details"));
        assertFalse("Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Acme", AppController.getInstance().getLoginInfo().company);
        assertEquals("Acme", user().get("userCompany").getAsString());
    }

    @Test
    public void overlayShowsARefusedUpdateAndUploadsNoPhotoWithoutAFilePath() throws Exception {
        seed(seedJson(false));
        user().addProperty("city", "pl_gone"); // a place the server no longer knows, and no country: attend asks for it
        user().addProperty("cityName", "Atlantis");
        user().remove("country");
        user().remove("countryName");
        logIn("1", "t1", "7");
        MainActivity activity = launch();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.add_more_fragment) != null);
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.add_more_fragment).getView();
        // The location field shows the city name followed by an empty country, "Atlantis,". The
        // photo has no file path, so only the refused update remains.
        waitFor(() -> "Atlantis,".equals(field(root, R.id.actv_loaction).getText().toString()));
        pickGalleryPhoto(activity, root, false);
        field(root, R.id.user_company).setText("Globex");
        // The overlay's hint goes first: the support library holds a snackbar queued behind another only weakly, so a GC could lose it.
        waitFor(() -> !shows(root, "Please complete your profile to attend event & access app"));

        save(root);
        waitFor(() -> shows(root, "Could not update details"));
        // A refused update keeps the overlay's activity running, whereas a successful overlay save
        // finishes it.
        assertFalse(activity.isFinishing());
        assertEquals("Acme", user().get("userCompany").getAsString());
    }

    @Test
    public void failedUpdateOffersRetry() {
        seed(seedJson(true));
        View root = openProfile(false);
        field(root, R.id.user_company).setText("Globex");
        // The token is made invalid after the profile has loaded, so the first update fails.
        user().addProperty("token", "expired");

        save(root);
        waitFor(() -> shows(root, "Could not update details"));
        assertEquals("Acme", user().get("userCompany").getAsString());

        user().addProperty("token", "t1");
        // Resetting toasts means the wait below sees only a toast shown after Retry. Retry is the
        // snackbar action labelled RETRY among the touchable views; if several match, the last one
        // is used.
        ShadowToast.reset();
        TextView retry = null;
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && "RETRY".contentEquals(((TextView) v).getText())) {
                retry = (TextView) v;
            }
        }
        retry.performClick();
        waitFor(() -> "Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Globex", user().get("userCompany").getAsString());
    }

    @Test
    public void emptyAboutIsRefusedByTheForm() {
        seed(seedJson(true));
        View root = openProfile(false);
        // The form rejects an empty about: the field gets an error and the company is not saved.
        field(root, R.id.user_about_edit).setText("");
        field(root, R.id.user_company).setText("Globex");
        save(root);
        waitFor(() -> true);
        assertEquals("Please enter about yourself", field(root, R.id.user_about_edit).getError().toString());
        assertEquals("Acme", user().get("userCompany").getAsString());
    }

    @Test
    public void logoutShowsTheLoginScreenOnTheNextStart() {
        seed(seedJson(true));
        View root = openProfile(false);
        MainActivity activity = (MainActivity) root.getContext();
        // The hjd view is the logout control. Tapping it ends the session, finishes the activity
        // and restarts MainActivity. The login_value tag must be present and false, since a
        // missing tag reads as true and fails the check.
        root.findViewById(R.id.hjd).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppController.getInstance().getLoginInfo());
        assertFalse(OneSignal.getTags().optBoolean("login_value", true));
        // A new launch with no session shows LoginFragment.
        MainActivity next = launch();
        waitFor(() -> true);
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof LoginFragment);
    }

    @Test
    public void notificationSwitchStoresTheChoiceAndAppliesIt() {
        // No seed is needed here. The switch starts on, with the OneSignal subscription on too;
        // tapping it turns both off and changes the status text.
        logIn("1", "t1", "7");
        MainActivity activity = openTab("Settings", false);
        waitFor(() -> activity.findViewById(R.id.mySwitch) != null);
        Switch toggle = (Switch) activity.findViewById(R.id.mySwitch);
        assertTrue(toggle.isChecked());
        assertTrue(OneSignal.isSubscribed());

        toggle.performClick();
        assertEquals("Turn Notification ON", ((TextView) activity.findViewById(R.id.tv_switch_status)).getText().toString());
        assertFalse(OneSignal.isSubscribed());

        // A new activity reads the stored choice, so both the switch and the subscription stay
        // off.
        MainActivity again = openTab("Settings", false);
        waitFor(() -> again.findViewById(R.id.mySwitch) != null);
        assertFalse(((Switch) again.findViewById(R.id.mySwitch)).isChecked());
        assertFalse(OneSignal.isSubscribed());
    }
}
