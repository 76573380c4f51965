/*
 * One object serving as both Volley success and error listener.
 */
package com.teldeza.mrmeeseeks;

import com.android.volley.Response;

public abstract class ResponseHandler<T> implements Response.ErrorListener, Response.Listener<T> {}
