/*
 * Holds one scan attempt: the ticket id when the code could be parsed, when and on which device it
 * was scanned, the raw QR text, and whether it passed validation. Equality and hashing use all
 * five fields, so two scans of the same code at different times are distinct set members. Changing
 * a field after the object is in a HashSet leaves it under the wrong hash.
 */
package com.teldeza.aang.entity;

import java.util.Date;
import java.util.Objects;

public class TicketCheckIn {
    private Integer ticketId;
    private Date checkInDate;
    private String deviceId;
    private String qrCode;
    /**
     * Boxed, so it can be null, for example for check-ins parsed from a response that omits it;
     * containsTicket counts only Boolean.TRUE as valid.
     */
    private Boolean validCode;

    /**
     * The no-argument form is used by TicketValidator, and Gson can use it when deserialising
     * check-in arrays.
     */
    public TicketCheckIn() {}

    public TicketCheckIn(String qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TicketCheckIn that = (TicketCheckIn) o;
        // Each field is compared null-safely, so a field that is null on both sides counts as
        // equal.
        return Objects.equals(ticketId, that.ticketId) &&
                Objects.equals(checkInDate, that.checkInDate) &&
                Objects.equals(deviceId, that.deviceId) &&
                Objects.equals(qrCode, that.qrCode) &&
                Objects.equals(validCode, that.validCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ticketId, checkInDate, deviceId, qrCode, validCode);
    }

    @Override
    public String toString() {
        return "TicketCheckIn{" +
                "ticketId=" + ticketId +
                ", checkInDate=" + checkInDate +
                ", deviceId='" + deviceId + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", validCode=" + validCode +
                '}';
    }

    public Integer getTicketId() {
        return ticketId;
    }

    public void setTicketId(Integer ticketId) {
        this.ticketId = ticketId;
    }

    public Date getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public Boolean getValidCode() {
        return validCode;
    }

    public void setValidCode(Boolean validCode) {
        this.validCode = validCode;
    }
}
