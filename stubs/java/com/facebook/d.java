// Stand-in for the Facebook SDK (not served): CallbackManager (d.a = onActivityResult).
package com.facebook;

import android.content.Intent;

public interface d {
    boolean a(int requestCode, int resultCode, Intent data);
}
