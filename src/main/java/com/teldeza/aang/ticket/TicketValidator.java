/*
 * Validates scanned QR codes for one event and records every attempt, valid or not, with the
 * EventCheckInManager. A code is split on "|" into six fields (ticket id, event id, user id, first
 * name, last name, checksum). The checks run in order: format, event, an earlier valid check-in,
 * then an MD5 checksum over the first five fields wrapped in MD5_SALT. Each failure stores an
 * invalid check-in and throws a TicketException subtype; success stores a valid one and triggers a
 * synchronisation.
 */
package com.teldeza.aang.ticket;

import com.google.android.gms.common.util.Hex;
import com.teldeza.aang.entity.Ticket;
import com.teldeza.aang.entity.TicketCheckIn;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class TicketValidator {
    private Integer eventId;
    private EventCheckInManager checkInManager;
    private String thisDeviceId;

    private final static String MD5_SALT = "MD5_SALT_PLACEHOLDER";
    /**
     * Joined into the hash input, and escaped for the split regex, because a bare "|" means
     * alternation.
     */
    private static final String QR_SEPARATOR = "|";

    public TicketValidator(Integer eventId, String thisDeviceId, EventCheckInManager checkInManager) {
        this.eventId = eventId;
        this.checkInManager = checkInManager;
        this.thisDeviceId = thisDeviceId;
    }

    private Ticket getTicketFromQrCode(String qrCode) throws InvalidQrCodeFormatException {
        String[] qrCodeSplitted = splitQrCodeIfValid(qrCode);

        // Non-numeric ids throw NumberFormatException, which checkCodeAndReturnTicket turns into
        // InvalidQrCodeFormatException; for example, "12|5|3|Ann|Lee|AB" gives id 12, event 5 and
        // user 3.
        Integer id = Integer.parseInt(qrCodeSplitted[0]);
        Integer eventId = Integer.parseInt(qrCodeSplitted[1]);
        Integer userId = Integer.parseInt(qrCodeSplitted[2]);
        String firstName = qrCodeSplitted[3];
        String lastName = qrCodeSplitted[4];
        String checksum = qrCodeSplitted[5];

        Ticket ticket = new Ticket();
        ticket.setId(id);
        ticket.setEventId(eventId);
        ticket.setUserId(userId);
        ticket.setFirstName(firstName);
        ticket.setLastName(lastName);
        ticket.setChecksum(checksum);

        return ticket;
    }

    private String[] splitQrCodeIfValid(String qrCode) throws InvalidQrCodeFormatException {
        if (qrCode == null) {
            throw new InvalidQrCodeFormatException();
        }

        // String.split drops trailing empty strings, so "12|5|3|Ann|Lee|" gives five parts and is
        // rejected, and a name containing "|" also changes the count.
        String[] partsSplitted = qrCode.split("\\" + QR_SEPARATOR);
        if (partsSplitted.length != 6) {
            throw new InvalidQrCodeFormatException();
        }

        return partsSplitted;
    }

    public Ticket checkCodeAndReturnTicket(String qrCode) throws NoSuchAlgorithmException, WrongEventException, WrongChecksumException, AlreadyValidatedException, InvalidQrCodeFormatException {
        Ticket ticket = null;

        try {
            ticket = getTicketFromQrCode(qrCode);
        } catch (InvalidQrCodeFormatException e) {
            // Parse failures store the attempt without a ticket id, and containsTicket skips it
            // because it is marked invalid.
            saveInvalidAttempt(qrCode, null);
            throw e;
        } catch (NumberFormatException e) {
            saveInvalidAttempt(qrCode, null);
            throw new InvalidQrCodeFormatException();
        }

        if (!ticket.getEventId().equals(eventId)) {
            saveInvalidAttempt(qrCode, ticket);
            throw new WrongEventException();
        }

        // Checked before the checksum, so a repeated ticket id is reported as already validated
        // even if its checksum would not match.
        if (checkInManager.containsTicket(ticket.getId())) {
            saveInvalidAttempt(qrCode, ticket);
            throw new AlreadyValidatedException(ticket);
        }

        String checksum = getMd5(ticket);
        // The digest is uppercase hex, so upper-casing the scanned checksum makes the comparison
        // case-insensitive.
        if (!checksum.equals(ticket.getChecksum().toUpperCase())) {
            saveInvalidAttempt(qrCode, ticket);
            throw new WrongChecksumException();
        }

        saveValidAttempt(qrCode, ticket);
        // Runs after the valid check-in is added, so that check-in is part of the batch this call
        // sends.
        checkInManager.synchroniseCheckIns();

        return ticket;
    }

    private void saveInvalidAttempt(String qrCode, Ticket ticket) {
        saveAttempt(qrCode, ticket, false);
    }

    private void saveValidAttempt(String qrCode, Ticket ticket) {
        saveAttempt(qrCode, ticket, true);
    }

    private void saveAttempt(String qrCode, Ticket ticket, Boolean valid) {
        TicketCheckIn ticketCheckIn = getTicketCheckIn(qrCode, ticket);
        ticketCheckIn.setValidCode(valid);
        checkInManager.addCheckIn(ticketCheckIn);
    }

    /**
     * Stamps the current time and this device's id; the ticket id stays null when parsing failed.
     */
    private TicketCheckIn getTicketCheckIn(String qrCode, Ticket ticket) {
        TicketCheckIn ticketCheckIn = new TicketCheckIn();
        ticketCheckIn.setCheckInDate(new Date());
        ticketCheckIn.setDeviceId(thisDeviceId);
        ticketCheckIn.setQrCode(qrCode);

        if (ticket != null) {
            ticketCheckIn.setTicketId(ticket.getId());
        }

        return ticketCheckIn;
    }

    private String getMd5(Ticket ticket) throws NoSuchAlgorithmException {
        // Rebuilds the first five fields with a trailing separator, such as "12|5|3|Ann|Lee|"; the
        // ids print from parsed integers, so a scanned "012" hashes as "12".
        String qrCodeData = ticket.getId() + QR_SEPARATOR +
                ticket.getEventId() + QR_SEPARATOR +
                ticket.getUserId() + QR_SEPARATOR +
                ticket.getFirstName() + QR_SEPARATOR +
                ticket.getLastName() + QR_SEPARATOR;

        String qrCodeDataWithSalt = MD5_SALT + qrCodeData + MD5_SALT;

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII names are hashed in that
        // encoding.
        byte[] digest = md5.digest(qrCodeDataWithSalt.getBytes());

        return Hex.bytesToStringUppercase(digest);
    }
}
