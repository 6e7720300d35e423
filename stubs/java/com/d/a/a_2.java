// Stand-in for the Crashlytics kit (not served; obfuscated com.d.a.a_2): a plain kit handed to Fabric.
package com.d.a;

import app.vendor.sdk.core.Kit;

public class a_2 extends Kit {
}
