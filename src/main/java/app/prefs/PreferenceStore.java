/*
 * Wraps one named, private SharedPreferences file opened once in the constructor, hands out that
 * file and fresh editors, and writes edits back with apply on API 9 and above or commit below it.
 */
package app.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.vendor.sdk.core.Kit;

public final class PreferenceStore implements PreferenceProvider {
    private final Context context;
    private final SharedPreferences preferences;
    private final String prefName;

    public PreferenceStore(Context context, String prefName) {
        // A null context throws IllegalStateException at once rather than failing later inside
        // getSharedPreferences.
        if (context == null) {
            throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
        }
        this.context = context;
        this.prefName = prefName;
        this.preferences = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
    }

    @Deprecated
    public PreferenceStore(Kit kit) {
        // The Kit subclass's fully qualified class name becomes the file name, so each Kit class
        // gets its own preferences file.
        this(kit.context, kit.getClass().getName());
    }

    @Override
    public final SharedPreferences getPreferences() {
        return this.preferences;
    }

    @Override
    public final SharedPreferences.Editor edit() {
        return this.preferences.edit();
    }

    @Override
    @TargetApi(9)
    public final boolean save(SharedPreferences.Editor editor) {
        // apply writes asynchronously and returns nothing, so true only means the write was
        // queued; commit below API 9 reports the actual write result.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
            return true;
        }
        return editor.commit();
    }
}
