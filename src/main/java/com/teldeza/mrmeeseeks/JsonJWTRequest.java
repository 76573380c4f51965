/*
 * A Volley request that carries a bearer token and gives back the raw response text. Create it and
 * call setJwtToken before it is queued, because the token is read only when Volley asks for
 * headers. The response body is decoded with the charset named in the response headers, or UTF-8
 * if none is named, and its cache headers are kept for Volley's cache.
 */
package com.teldeza.mrmeeseeks;

import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that sends its JSON body, if any, as application/json with the JWT as bearer token,
 * and hands the response body to the listener as a String.
 */
public class JsonJWTRequest extends JsonRequest<String> {
    private String jwtToken;

    public JsonJWTRequest(int method, String url, Response.Listener listener, @Nullable Response.ErrorListener errorListener) {
        // Passes a null body, so the request sends no content.
        this(method, url, null, listener, errorListener);
    }

    public JsonJWTRequest(int method, String url, @Nullable String jsonBody, Response.Listener listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, jsonBody, listener, errorListener);
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The map is built fresh on every call and holds only this header; without an earlier
        // setJwtToken call, string concatenation makes the value "Bearer null".
        headers.put("Authorization", "Bearer " + jwtToken);
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes a ParseError, which Volley hands to the error
            // listener instead of the listener.
            return Response.error(new ParseError(e));
        }
    }
}
