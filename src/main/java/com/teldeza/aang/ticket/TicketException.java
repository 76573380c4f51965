/*
 * Base of the ticket validation errors; each one supplies a string resource id for its message.
 */
package com.teldeza.aang.ticket;

public abstract class TicketException extends Exception {
    public abstract Integer getMessageStringId();
}
