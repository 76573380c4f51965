/*
 * Signals a ticket whose checksum does not match the recomputed hash; maps to the wrong_checksum
 * message.
 */
package com.teldeza.aang.ticket;

import com.teldeza.aang.R;

public class WrongChecksumException extends TicketException {
    @Override
    public Integer getMessageStringId() {
        return R.string.wrong_checksum;
    }
}
