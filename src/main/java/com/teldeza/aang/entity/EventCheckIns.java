/*
 * Pairs an event id with a set of check-ins; both are set only by the constructor and have no
 * accessors.
 */
package com.teldeza.aang.entity;

import java.util.Set;

public class EventCheckIns {
    private Integer eventId;
    private Set<TicketCheckIn> checkIns;

    public EventCheckIns(Integer eventId, Set<TicketCheckIn> checkIns) {
        this.eventId = eventId;
        this.checkIns = checkIns;
    }
}
