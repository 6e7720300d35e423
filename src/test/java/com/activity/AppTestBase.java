package com.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.model.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend replacement once, seeds it per test and drives the app's main looper. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startBackend() throws ClassNotFoundException {
        // The support library's SnackbarManager is a static singleton that outlives the test (the looper reset drops
        // its timeouts, the activity is never destroyed): a Snackbar left current would queue this test's first one,
        // which the manager holds only weakly while it waits, so a GC could drop it unseen. Start with none, as an app does.
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        // Every test begins from the default seed, or from the file named by the backend.seed
        // system property. A test loads its own seed over it with seed().
        Backend.start();
        Backend.seed(System.getProperty("backend.seed", "stubs/backend/seed.json"));
    }

    /** Stops the test's requests, so that none still in flight reaches the next test's backend state. */
    @After
    public void stopRequests() throws InterruptedException {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // The filter matches every request, so all of them are cancelled. stop() then halts the
        // dispatchers, and the pause lets a dispatch already running end before the next test
        // seeds the backend.
        queue.cancelAll(request -> true);
        queue.stop();
        Thread.sleep(300);
    }

    /** Loads the test's own seed (a JSON object) into the backend. */
    protected static void seed(String json) {
        Backend.seedJson(json);
    }

    /** Saves a session as the app does after a login, with the given event chosen (null: none). */
    protected static UserSession logIn(String userId, String token, String eventId) {
        UserSession session = new UserSession();
        session.userId = userId;
        session.token = token;
        session.userName = "User " + userId;
        session.eventId = eventId;
        // eventSelected is "1" only when an event is given, so a null eventId leaves the session
        // with no chosen event.
        session.eventSelected = eventId == null ? null : "1";
        AppController.getInstance().saveLoginInfo(session);
        return session;
    }

    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time. Each round moves the main looper's clock on by 50 ms,
        // and the real 20 ms sleep gives background threads time to deliver their answers.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after idling, so even a condition that already holds
            // runs the looper once.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // waitFor declares no checked exception, so an interrupt fails the test instead.
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** The user scrolls to the end of the list and lets go. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        // Once the last row is laid out, the list's own scroll listener is called with IDLE, as a
        // user letting go would trigger it. The listener is read from AbsListView's
        // mOnScrollListener field.
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The texts of the visible TextViews (buttons included) under a view. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree. The walk is depth-first, so texts come in child
        // order.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
