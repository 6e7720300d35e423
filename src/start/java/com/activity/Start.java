/*
 * Resolves the launcher activity through the package manager, the same way the system does. It
 * then drives that activity through its full setup lifecycle and lets the main looper run briefly.
 * Finally it walks the window's view tree and prints what is visible. AppTestBase's @Before has
 * already started and seeded the backend.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: launches the manifest's launcher activity under Robolectric, as Android would,
 * with the backend replacement running, and prints what the first screen shows.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visibility, so its first
        // layout exists.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Because the condition is already true, this idles the main looper for a single 50 ms
        // step, letting posted work run before the tree is read.
        waitFor(() -> true);
        System.out.println("Screen: " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first, and an invisible view hides its whole subtree. A TextView with
     * text is printed as its text. Otherwise, a clickable view with a content description is
     * printed in brackets, so an image button described "Menu" prints "  [Menu]".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
