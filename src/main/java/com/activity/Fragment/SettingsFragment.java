/*
 * Shows a switch that keeps the notification choice in the app's default shared preferences under
 * PREFRENCE_ON_OFF and passes it to the OneSignal library. On each view creation the stored value,
 * true when never set, picks the label, the switch state and the value handed to the library;
 * toggling stores the new value before passing it on.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.events.app.R;
import com.onesignal.OneSignal;

/**
 * It provides functionality to on-off notificaiton.
 */
public final class SettingsFragment extends Fragment {
    private Switch notificationSwitch;
    private boolean openedFromIndex = false;
    private TextView statusView;
    /**
     * Opened from a separate preferences file; the switch state is not kept here but in the
     * default shared preferences.
     */
    public SharedPreferences preferences;
    /**
     * One static editor shared by every putPreference call and replaced on each call.
     */
    private static SharedPreferences.Editor editor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // layout for this fragment
        View rootView = inflater.inflate(R.layout.settings, container, false);

        preferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);

        notificationSwitch = (Switch) rootView.findViewById(R.id.mySwitch);
        statusView = (TextView) rootView.findViewById(R.id.tv_switch_status);

        OneSignal.a(new OneSignal.c() {
            @Override
            public void a() {
            }
        });

        // Defaults to true, so a user who never touched the switch starts with it on.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("PREFRENCE_ON_OFF", true)) {
            statusView.setText("Turn Notification OFF");
            // The stored choice is applied to the library each time the screen opens and on each
            // toggle of the switch.
            OneSignal.b(true);
            notificationSwitch.setChecked(true);
        } else {
            statusView.setText("Turn Notification ON");
            OneSignal.b(false);
            notificationSwitch.setChecked(false);
        }

        openedFromIndex = getActivity().getIntent().getBooleanExtra("indexed", false);

        // The listener is attached after setChecked above, so restoring the saved state neither
        // fires it nor writes the value back.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    statusView.setText("Turn Notification OFF");
                    // The value is stored before the library call, so the preference always holds
                    // the latest choice.
                    putPreference(getContext(), "PREFRENCE_ON_OFF", true);
                    OneSignal.b(true);
                } else {
                    statusView.setText("Turn Notification ON");
                    putPreference(getContext(), "PREFRENCE_ON_OFF", false);
                    OneSignal.b(false);
                }

            }
        });

        return rootView;
    }


    /**
     * closes the screen when the home button is pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Home closes the host activity; every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public static void putPreference(Context context, String key, boolean value) {
        (editor = PreferenceManager.getDefaultSharedPreferences(context).edit()).putBoolean(key, value);
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }


}
