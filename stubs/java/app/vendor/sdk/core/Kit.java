// Stand-in for the crash-reporting kit's core type (vendor SDK, not served): a kit knows the app's context once
// Fabric.with (b.a.a.a.c.a) has run.
package app.vendor.sdk.core;

import android.content.Context;

public abstract class Kit {
    public Context context;
}
