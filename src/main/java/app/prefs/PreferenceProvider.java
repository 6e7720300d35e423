package app.prefs;

import android.content.SharedPreferences;

/**
 * One preferences file: read it, edit it, save an edit.
 */
public interface PreferenceProvider {

    SharedPreferences getPreferences();

    SharedPreferences.Editor edit();

    /**
     * Pass an editor obtained from edit() on the same provider; its changes persist only through
     * this call.
     */
    boolean save(SharedPreferences.Editor editor);
}
