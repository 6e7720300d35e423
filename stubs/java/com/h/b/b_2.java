// Stand-in for the LinkedIn mobile SDK (not served): AccessToken (a = value, b = expiresOn in ms).
package com.h.b;

public final class b_2 {
    public final String a;
    public final long b;

    public b_2(String value, long expiresOn) {
        this.a = value;
        this.b = expiresOn;
    }
}
