/*
 * Signals a QR code that cannot be parsed into a ticket; maps to the invalid_ticket message.
 */
package com.teldeza.aang.ticket;

import com.teldeza.aang.R;

public class InvalidQrCodeFormatException extends TicketException {
    @Override
    public Integer getMessageStringId() {
        return R.string.invalid_ticket;
    }
}
