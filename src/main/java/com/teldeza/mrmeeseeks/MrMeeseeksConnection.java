/*
 * Turns event, user and ticket check-in calls into JWT-bearing Volley requests against a base URI
 * taken from the activity's string resources. Each public method builds its URL from the base plus
 * fixed path segments, creates a request that uses one ResponseHandler as both success and error
 * listener, sets the token, then adds the request to a static queue shared by every instance.
 */
package com.teldeza.mrmeeseeks;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.teldeza.aang.R;
import com.teldeza.aang.Serializer;
import com.teldeza.aang.activity.BaseActivity;
import com.teldeza.aang.entity.EventCheckIns;
import com.teldeza.aang.entity.TicketCheckIn;

import java.util.Date;
import java.util.Set;

public class MrMeeseeksConnection extends Serializer {
    private static final String URL_ENCODE_TYPE = "UTF-8";

    private static final String PATH_EVENT = "/event";
    private static final String PATH_USER  = "/user";
    private static final String PATH_TICKET = "/ticket";
    private static final String PATH_TICKET_PLURAL = "/tickets";

    private static RequestQueue requestQueue;

    private String url;
    private BaseActivity activityContext;

    public MrMeeseeksConnection(BaseActivity activityContext) {
        // Paths are appended straight after this value, so a trailing slash here would give
        // doubled slashes.
        this.url = activityContext.getString(R.string.mrmeeseeks_uri);
        this.activityContext = activityContext;
    }

    public void requestEventsByUser(final Integer userId, String jwtToken, ResponseHandler handler)
    {
        final String urlQuery = getUrlEventsByUser(userId);
        final JsonJWTRequest eventRequest = new JsonJWTRequest(Request.Method.GET,
                urlQuery, handler, handler);
        eventRequest.setJwtToken(jwtToken);
        getRequestQueue().add(eventRequest);
    }

    public void sendCheckIns(Integer eventId, Set<TicketCheckIn> checkIns, String jwt, ResponseHandler handler) {
        final String urlQuery = this.getUrlTicketCheckIn();
        // The event ID and check-ins are wrapped in one EventCheckIns and serialised by the
        // inherited toJsonString to form the PATCH body.
        final String jsonBody = this.toJsonString(new EventCheckIns(eventId, checkIns));

        final JsonJWTRequest ticketCheckInRequest = new JsonJWTRequest(Request.Method.PATCH,
                urlQuery, jsonBody, handler, handler);
        ticketCheckInRequest.setJwtToken(jwt);
        getRequestQueue().add(ticketCheckInRequest);
    }

    public void getCheckInsAfterDate(Integer eventId, Date date, String jwt, ResponseHandler handler) {
        final String urlQuery = this.getUrlTicketCheckIn(eventId, date);
        // No query parameters: the event and date travel in the path built above.
        final JsonJWTGetRequest eventCheckInRequest = new JsonJWTGetRequest(urlQuery,
                handler, handler);
        eventCheckInRequest.setJwtToken(jwt);
        getRequestQueue().add(eventCheckInRequest);
    }

    private RequestQueue getRequestQueue() {
        // One queue for the whole app, so its dispatcher threads are started once.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.activityContext.getApplicationContext());
        }
        return requestQueue;
    }

    private String getUrlTicketCheckIn(Integer eventId, Date date) {
        String query = this.getUrlTicketCheckIn();
        // For event 5 this gives base + "/tickets/check-in/5/" followed by the inherited
        // dateToISOFormat text, inserted without URL encoding; a null eventId becomes "null".
        query += "/" + eventId + "/" + this.dateToISOFormat(date);
        return query;
    }

    private String getUrlTicketCheckIn() {
        return this.url + PATH_TICKET_PLURAL + "/check-in";
    }

    private String getUrlEventsByUser(final Integer userId) {
        // For user 7 this gives base + "/user/7/events".
        return this.url + PATH_USER + "/" + userId + PATH_EVENT + "s";
    }
}
