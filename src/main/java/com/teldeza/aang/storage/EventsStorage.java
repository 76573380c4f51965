/*
 * Stores the event list as an Event array under the fixed key "events" and reads it back with
 * Event[].class.
 */
package com.teldeza.aang.storage;

import android.app.Activity;

import com.teldeza.aang.entity.Event;

public class EventsStorage extends BaseStorage<Event[]> {
    public EventsStorage(Activity activity) {
        super(activity, Event[].class);
    }

    @Override
    protected String getKeyName() {
        return "events";
    }
}
