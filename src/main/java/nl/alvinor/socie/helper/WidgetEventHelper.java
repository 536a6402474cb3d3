package nl.alvinor.socie.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Event;

/**
 * Helper class for determining the correct event for the events widget on the overview of events.
 */
public class WidgetEventHelper {

    /**
     * Get an ongoing multiday event if it is available.
     */
    public static Event getOngoingEvent () {
        // Picks the ongoing multi-day event with the latest begin date. Events without an end date
        // are never chosen.
        Date now = new Date();
        Event result = null;
        List<Event> events = DataController.getInstance().getFirstModuleEvents();
        if (events != null) {
            for (Event event : events) {
                // An event is considered only if it begins later than the current pick, so among
                // ongoing events the latest start wins.
                if (event.getEndDate() != null && event.getBeginDate() != null && (result == null || result.getBeginDate().getTime() < event.getBeginDate().getTime())) {
                    if (event.getBeginDate().getTime() < now.getTime() && event.getEndDate().getTime() > now.getTime() && DateHelper.moreThenOneDay(event.getBeginDate(), event.getEndDate())) {
                        // Event lasts longer than 1 day.
                        result = event;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get all events that can be shown in the upcoming events widget.
     */
    public static List<Event> getUpcomingEvents() {
        // This is midnight at the start of today in local time.
        Calendar startOfToday = new GregorianCalendar();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE,0);
        startOfToday.set(Calendar.SECOND,0);
        startOfToday.set(Calendar.MILLISECOND,0);

        List<Event> result = new ArrayList<>();
        List<Event> events = DataController.getInstance().getFirstModuleEvents();
        if (events != null) {
            for (Event event : events) {
                // Events lasting at most a day are kept if they end after midnight today, even
                // when already over. Multi-day events are kept only if they begin after midnight,
                // because running ones belong to getOngoingEvent.
                if (event.getEndDate() != null && event.getBeginDate() != null) {
                    // Event has an end date
                    if (event.getEndDate().getTime() > startOfToday.getTimeInMillis()) {
                        // Event ends today or later
                        if (!DateHelper.moreThenOneDay(event.getBeginDate(), event.getEndDate())) {
                            // Event last maximal 1 day.
                            result.add(event);
                        } else if (DateHelper.moreThenOneDay(event.getBeginDate(), event.getEndDate()) && event.getBeginDate().after(startOfToday.getTime())) {
                            // Event lasts longer, but does not start yet.
                            result.add(event);
                        }
                    }
                } else if (event.getBeginDate() != null && event.getBeginDate().getTime() > startOfToday.getTimeInMillis()) {
                    // Event does not have an end date specified, but does start in the future.
                    result.add(event);
                }
            }
        }

        return sortEvents(result);
    }

    /**
     * Sort the events on starting date.
     */
    private static List<Event> sortEvents(List<Event> events) {
        // Sorts the given list in place and returns that same list. Every event must have a begin
        // date.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                // Sorted ascending, so the earliest start comes first.
                return o1.getBeginDate().compareTo(o2.getBeginDate());
            }
        });
        return events;
    }

}
