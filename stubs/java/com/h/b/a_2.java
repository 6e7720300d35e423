// Stand-in for the LinkedIn mobile SDK (not served): APIHelper (a = getInstance). getRequest GETs a LinkedIn API
// URL with the session's token through the SDK's own Volley queue (the SDK's QueueManager).
package com.h.b;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class a_2 {
    private static final String TAG = a_2.class.getName();
    private static a_2 instance;
    private final RequestQueue queue;

    private a_2(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    public void getRequest(Context context, String url, final com.h.b.c.a_2 listener) {
        c_2 session = d_2.a(context.getApplicationContext()).b;
        if (!session.b()) {
            listener.a(new com.h.b.a.b_2("access toke is not set"));
            return;
        }
        final String accessToken = session.a().a;
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.a(new com.h.b.c.b_2(response));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The SDK builds its error from the Volley error's response; here only the
                        // error's string form is kept, with no status code or response body.
                        listener.a(new com.h.b.a.b_2(String.valueOf(error)));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("x-li-format", "json");
                headers.put("x-li-src", "msdk");
                return headers;
            }
        };
        request.setTag(context == null ? TAG : context);
        queue.add(request);
    }
}
