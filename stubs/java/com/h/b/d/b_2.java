// Stand-in for the LinkedIn mobile SDK (not served): Scope (a = R_BASICPROFILE, c = R_EMAILADDRESS, f = W_SHARE;
// static a(..) = build, a() = createScope).
package com.h.b.d;

import android.text.TextUtils;

public final class b_2 {
    public static final String a = "r_basicprofile";
    public static final String c = "r_emailaddress";
    public static final String f = "w_share";
    private final String[] permissions;

    private b_2(String[] permissions) {
        this.permissions = permissions;
    }

    public static b_2 a(String... permissions) {
        return new b_2(permissions);
    }

    public String a() {
        return TextUtils.join(" ", permissions);
    }
}
