// Stand-in for the LinkedIn mobile SDK (not served): LISession (a() = getAccessToken, b() = isValid).
package com.h.b;

public final class c_2 {
    b_2 a;

    public b_2 a() {
        return a;
    }

    public boolean b() {
        return a != null && System.currentTimeMillis() <= a.b;
    }
}
