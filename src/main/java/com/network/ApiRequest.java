/*
 * Fetches a URL with GET and passes the unparsed NetworkResponse to the listener. Volley calls
 * parseNetworkResponse first, which decides the cache entry, and then calls deliverResponse.
 */
package com.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * GET request that hands the raw NetworkResponse to its listener; the response is kept in
 * Volley's cache for cacheMillis (0 keeps only what the server's headers allow).
 */
public class ApiRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;
    private final long cacheMillis;

    public ApiRequest(String url, long cacheMillis, Response.Listener<NetworkResponse> listener,
                      Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.cacheMillis = cacheMillis;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Starts from the entry built from the server's cache headers, which can be null when
        // those headers forbid caching.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (cacheMillis > 0) {
            // With no header entry, a new one is built from the body and headers so that the
            // response can still be cached.
            if (entry == null) {
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = response.headers;
            }
            // Both lifetimes are absolute times: with cacheMillis 60000, a response at time T
            // counts as fresh until T+60000.
            entry.softTtl = entry.ttl = System.currentTimeMillis() + cacheMillis;
        }
        // With cacheMillis 0 and no cacheable headers, the entry is null and Volley stores
        // nothing.
        return Response.success(response, entry);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
