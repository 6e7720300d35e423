// Stand-in for Fabric (crash-reporting SDK, not served; obfuscated b.a.a.a.c): `a(context, kits)` = Fabric.with,
// which hands each kit the app's context. Nothing is reported anywhere.
package b.a.a.a;

import android.content.Context;

import app.vendor.sdk.core.Kit;

public final class c {

    private c() {
    }

    public static void a(Context context, Kit... kits) {
        for (Kit kit : kits) {
            // This only sets each kit's context; the real call also initializes the kits.
            kit.context = context.getApplicationContext();
        }
    }
}
