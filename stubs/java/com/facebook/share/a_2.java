// Stand-in for the Facebook SDK (not served): Sharer, with its Result as a_3.
package com.facebook.share;

public final class a_2 {
    public static final class a_3 {
        public final String a;

        public a_3(String postId) {
            this.a = postId;
        }
    }
}
