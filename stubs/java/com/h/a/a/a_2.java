// Stand-in for the LinkedIn mobile SDK's resources (not served): its R, with the strings as a_3; the texts are the
// app's resources of the same names (src/main/res/values/login.xml).
package com.h.a.a;

import com.events.app.R;

public final class a_2 {
    public static final class a_3 {
        public static final int update_linkedin_app_message = R.string.update_linkedin_app_message;
        public static final int update_linkedin_app_title = R.string.update_linkedin_app_title;
        public static final int update_linkedin_app_download = R.string.update_linkedin_app_download;
        public static final int update_linkedin_app_cancel = R.string.update_linkedin_app_cancel;
    }
}
