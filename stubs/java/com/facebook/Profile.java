// Stand-in for the Facebook SDK (not served): Profile (a() = getCurrentProfile; this stand-in keeps none).
package com.facebook;

public final class Profile {
    /**
     * Always null here, unlike the SDK's getCurrentProfile, which gives the signed-in profile once
     * it is loaded.
     */
    public static Profile a() {
        return null;
    }
}
