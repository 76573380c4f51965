/*
 * A plain mutable bean for a ticket: its own id, the ids of its event and its user, the holder's
 * first and last names, and a checksum string. Each field stays null until it is set.
 */
package com.teldeza.aang.entity;

public class Ticket {
    /**
     * These are boxed Integers, so an unset id reads as null rather than 0; unboxing one before it
     * is set throws.
     */
    private Integer id;
    private Integer eventId;
    private Integer userId;
    private String firstName;
    private String lastName;
    private String checksum;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
