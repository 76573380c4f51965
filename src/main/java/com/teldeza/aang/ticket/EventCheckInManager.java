/*
 * Tracks check-ins for one event in two sets: local ones the backend has not yet confirmed, and
 * ones known to be synchronised. synchroniseCheckIns posts a snapshot of the pending set and then
 * requests check-ins newer than lastSync, and the response callbacks move data between the sets.
 * CheckInStorage stores the class as JSON, and Gson skips transient fields, so after loading,
 * setActivityContext must be called and getConnection rebuilds the connection. Both network calls
 * need the stored user's id token.
 */
package com.teldeza.aang.ticket;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.teldeza.aang.activity.BaseActivity;
import com.teldeza.aang.entity.TicketCheckIn;
import com.teldeza.mrmeeseeks.MrMeeseeksConnection;
import com.teldeza.mrmeeseeks.ResponseHandler;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class EventCheckInManager implements Serializable {
    public static final String KEY_NAME = "EventCheckInManager";

    private Integer eventId;
    private Set<TicketCheckIn> synchronisedCheckIns;
    private Set<TicketCheckIn> checkInsToBeSent;
    private transient MrMeeseeksConnection connection;
    private transient BaseActivity activityContext;
    /**
     * Starts at the epoch (Timestamp 0), so the first request asks for every check-in of the
     * event.
     */
    private Date lastSync;

    public EventCheckInManager(BaseActivity baseActivity, Integer eventId) {
        this.activityContext = baseActivity;
        this.eventId = eventId;
        synchronisedCheckIns = new HashSet<>();
        checkInsToBeSent = new HashSet<>();
        connection = new MrMeeseeksConnection(baseActivity);
        lastSync = new Timestamp(0);
    }

    private MrMeeseeksConnection getConnection() {
        // The new connection is not assigned to the field, so each call made while the field is
        // null builds a fresh one.
        return connection == null ? new MrMeeseeksConnection(activityContext) : connection;
    }

    /**
     * Looks through pending and then synchronised check-ins; ticketId must be non-null because
     * equals is called on it.
     */
    public Boolean containsTicket(Integer ticketId) {
        // only valid check-ins count; those of unreadable codes carry no ticket id
        for (TicketCheckIn checkIn : checkInsToBeSent) {
            if (Boolean.TRUE.equals(checkIn.getValidCode()) && ticketId.equals(checkIn.getTicketId()))
                return true;
        }
        for (TicketCheckIn checkIn : synchronisedCheckIns) {
            if (Boolean.TRUE.equals(checkIn.getValidCode()) && ticketId.equals(checkIn.getTicketId()))
                return true;
        }
        return false;
    }

    public void addCheckIn(TicketCheckIn checkIn) {
        checkInsToBeSent.add(checkIn);
    }

    public void synchroniseCheckIns() {
        // Both requests start without waiting for each other, so their callbacks can run in either
        // order.
        sendCheckIns();
        requestCheckIns();
    }

    private void sendCheckIns() {
        // kept among those to be sent until the backend has them, so that they are stored meanwhile
        final Set<TicketCheckIn> checkIns = new HashSet<>(checkInsToBeSent);

        getConnection().sendCheckIns(eventId, checkIns, getToken(), new ResponseHandler() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error nothing is moved, so these check-ins are sent again on the next
                // synchronisation.
                Log.e("sendTicketCheckIn", "error=" + error.toString());
            }

            @Override
            public void onResponse(Object response) {
                // Only the snapshot is moved; removeAll finds the same objects, since the set
                // holds the instances that were copied.
                checkInsToBeSent.removeAll(checkIns);
                synchronisedCheckIns.addAll(checkIns);
            }
        });
    }

    private String getToken() {
        // Requires a stored user with credentials.
        return activityContext.getUserStorage().getFromStorage().getCredentials().getIdToken();
    }

    private void requestCheckIns() {
        getConnection().getCheckInsAfterDate(eventId, lastSync, getToken(), new ResponseHandler() {
            @Override
            public void onResponse(Object response) {
                Log.e("synchroniseCheckIns", "response=" + response.toString());
                Gson gson = new Gson();

                // Expects the response to be a JSON array string of check-ins.
                TicketCheckIn[] checkInsArray = gson.fromJson((String) response, TicketCheckIn[].class);
                synchroniseCheckIns(new HashSet<>(Arrays.asList(checkInsArray)));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("synchroniseCheckIns", "error=" + error.toString());
            }
        });
    }

    private void synchroniseCheckIns(Set<TicketCheckIn> checkIns) {
        synchronisedCheckIns.addAll(checkIns);
        // lastSync is taken from the device clock when the response arrives, and the next request
        // asks for check-ins after that moment.
        lastSync = new Date();
    }

    public void setActivityContext(BaseActivity activityContext) {
        this.activityContext = activityContext;
    }
}
