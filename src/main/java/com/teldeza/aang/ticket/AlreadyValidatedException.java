/*
 * Thrown when a scanned ticket already has a valid check-in; it maps to the
 * ticket_already_validated message and carries the parsed ticket, returned by getTicket.
 */
package com.teldeza.aang.ticket;

import com.teldeza.aang.R;
import com.teldeza.aang.entity.Ticket;

public class AlreadyValidatedException extends TicketException {
    private Ticket ticket;

    public AlreadyValidatedException(Ticket ticket) {
        this.ticket = ticket;
    }

    @Override
    public Integer getMessageStringId() {
        return R.string.ticket_already_validated;
    }

    public Ticket getTicket() {
        return ticket;
    }
}
