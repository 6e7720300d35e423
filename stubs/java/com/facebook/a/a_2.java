// Stand-in for the Facebook SDK (not served): AppEventsLogger (a = activateApp, b = deactivateApp); logs nothing.
package com.facebook.a;

import android.content.Context;

public final class a_2 {
    /**
     * Empty here, while the SDK logs an app-activation event.
     */
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
