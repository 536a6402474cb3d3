package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

/**
 * One cell of the month calendar: a day and the events on it. Blank cells before the first day
 * of the month have a null date and null events. Built on the device, never read from JSON.
 */
public class DayEvents {

    private Date date;
    private List<Event> events;

    public DayEvents(Date date, List<Event> events) {
        this.date = date;
        this.events = events;
    }

    public Date getDate() {
        return date;
    }

    public List<Event> getEvents() {
        return events;
    }
}
