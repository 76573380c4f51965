/*
 * Builds a GET JsonJWTRequest with a null body and an optional parameter map that getParams
 * creates on first use.
 */
package com.teldeza.mrmeeseeks;

import android.support.annotation.Nullable;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class JsonJWTGetRequest extends JsonJWTRequest {
    private Map<String, String> parameters;

    @Override
    public Map<String, String> getParams() {
        // Created lazily so the map exists whichever constructor ran.
        if(parameters == null) {
            parameters = new HashMap<>();
        }

        return parameters;
    }

    public JsonJWTGetRequest(String url, Map<String, String> parameters, Response.Listener listener, @Nullable Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        // Copies the caller's entries; a null map makes putAll throw NullPointerException.
        this.getParams().putAll(parameters);
    }

    public JsonJWTGetRequest(String url, Response.Listener listener, @Nullable Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }
}
