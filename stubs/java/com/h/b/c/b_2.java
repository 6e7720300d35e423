// Stand-in for the LinkedIn mobile SDK (not served): ApiResponse (a() = getResponseDataAsJson).
package com.h.b.c;

import org.json.JSONObject;

public final class b_2 {
    private final JSONObject data;

    public b_2(JSONObject data) {
        this.data = data;
    }

    public JSONObject a() {
        return data;
    }
}
