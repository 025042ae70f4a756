package com.syrivel.domain.entity;

import java.util.Date;

/**
 * A day of the agenda: a conference day has a caption ("Day 1"...), a day around the show has none.
 */
public class AgendaDay {

    private final Date dayTime;
    private final String caption;
    private final boolean conferenceDay;

    public AgendaDay(Date dayTime, String caption, boolean conferenceDay) {
        this.dayTime = dayTime;
        this.caption = caption;
        this.conferenceDay = conferenceDay;
    }

    public AgendaDay(Date dayTime) {
        this(dayTime, null, false);
    }

    public Date getDayTime() {
        return dayTime;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isConferenceDay() {
        return conferenceDay;
    }
}
