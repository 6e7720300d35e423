// Stand-in for the Facebook SDK (not served): FacebookSdk, under the name Facebook_Login uses (l.a = sdkInitialize).
// Plain: it signs in with the account of its own settings file, assets/facebook_stand_in.json.
package com.facebook;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public final class l {
    static Context context;

    private l() {
    }

    /**
     * This stub keeps only the context and reads no app id.
     */
    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The account this stand-in signs in with. */
    static JSONObject account() throws Exception {
        try (InputStream in = context.getAssets().open("facebook_stand_in.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        }
    }
}
