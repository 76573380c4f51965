/*
 * Stores one EventCheckInManager per event: the key is the manager's KEY_NAME followed by the
 * event id, so eventId 7 gives "EventCheckInManager7", a separate entry in the shared preferences
 * file.
 */
package com.teldeza.aang.storage;

import android.app.Activity;

import com.teldeza.aang.ticket.EventCheckInManager;

import java.io.Serializable;

public class CheckInStorage extends BaseStorage<EventCheckInManager> implements Serializable {
    private Integer eventId;

    public CheckInStorage(Activity activity, Integer eventId) {
        super(activity, EventCheckInManager.class);
        this.eventId = eventId;
    }

    @Override
    protected String getKeyName() {
        return EventCheckInManager.KEY_NAME + eventId;
    }
}
