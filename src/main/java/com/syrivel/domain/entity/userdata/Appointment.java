/*
 * Plain mutable appointment record with no logic of its own. UserDataProvider fills it from a
 * cursor row and turns it back into column values, and each field has a column of the appointment
 * table.
 */
package com.syrivel.domain.entity.userdata;

import java.util.Date;

/**
 * An appointment of the user's agenda. A meeting's request status is 1 for a callback request,
 * 2 for an appointment request, 3 while pending and 4 once confirmed.
 */
public class Appointment {

    /**
     * Stored and read back by constant name through name() and valueOf, so renaming a constant
     * makes the rows already stored unreadable; the caption is never stored.
     */
    public enum AgendaAppointmentType {
        MEETING("Meeting");

        private final String caption;

        AgendaAppointmentType(String caption) {
            this.caption = caption;
        }

        public String getCaption() {
            return caption;
        }
    }

    private Long id;
    private AgendaAppointmentType type;
    private String subject;
    private Date startDate;
    private int requestStatus;
    /**
     * Boxed so that a NULL target_id survives the round trip as null instead of becoming zero.
     */
    private Long targetID;
    /**
     * Written as a boolean column value and read back as true for any non-zero integer.
     */
    private boolean deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AgendaAppointmentType getType() {
        return type;
    }

    public void setType(AgendaAppointmentType type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public Long getTargetID() {
        return targetID;
    }

    public void setTargetID(Long targetID) {
        this.targetID = targetID;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
