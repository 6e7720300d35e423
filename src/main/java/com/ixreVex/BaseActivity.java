/*
 * Base screen that gives each subclass a Gson instance, a private preferences file and a toolbar
 * installed as the action bar. It also keeps the application-wide foreground flag set while a
 * screen is resumed.
 */
package com.ixreVex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.activity.AppController;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.events.app.R;

public class BaseActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    public Context context;
    public Gson gson;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.context = this;
        gson = new Gson();
        // All subclasses read and write the same private preferences file, opened under this exact
        // name.
        preferences = getSharedPreferences(
                "defualt preferece",
                Context.MODE_PRIVATE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }



    @Override
    public void setContentView(int mlayoutResId) {
        super.setContentView(mlayoutResId);
        // The toolbar can only be looked up after super inflates the layout, and only this int
        // overload installs it.
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home arrow closes the screen rather than navigating up.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Compares exact class names, so subclasses and unlisted error types get the generic message;
     * a TimeoutError, for instance, yields the time-out text.
     */
    public static String errorMessage(VolleyError error) {
        return (error.getClass().getSimpleName().equals("NoConnectionError")) ? "No Internet connection."
                : (error.getClass().getSimpleName().equals("NetworkError")) ? "Connection error.Please try again."
                : (error.getClass().getSimpleName().equals("TimeoutError")) ?
                "Connection time out.Please try again."
                : (error.getClass().getSimpleName().equals("ServerError")) ?
                "Server is not responding.Please try again."

                : "Connection error.Please try again.";


    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().inForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // When one screen opens another, this pause runs before the next screen's resume, so the
        // flag is briefly false and then true again.
        AppController.getInstance().inForeground = false;
    }
}
