// Stand-in for the Facebook SDK (not served): ShareLinkContent; its Builder is a_2 (a = contentUrl,
// e = contentDescription, f = contentTitle, g = imageUrl), built by the (builder, byte) constructor.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public final Uri a;
    public final String e;
    public final String f;
    public final Uri g;

    public ShareLinkContent(a_2 builder, byte unused) {
        a = builder.a;
        e = builder.e;
        f = builder.f;
        g = builder.g;
    }

    public static final class a_2 {
        public Uri a;
        public String e;
        public String f;
        public Uri g;
    }
}
