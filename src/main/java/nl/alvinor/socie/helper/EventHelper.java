/*
 * Static helpers that turn calendar events and page ids into display values: a localized time
 * label for an event, a color or circle resource for a page, and the first weekday for a module. A
 * page's color and circle are chosen by its index in its module's page list, taken modulo the
 * five-entry tables, so both methods give matching pairs. A null page id always gets the separate
 * red pair instead. Module lookups go through the DataController singleton, so results depend on
 * the data loaded there.
 */
package nl.alvinor.socie.helper;

import android.content.Context;

import java.util.Calendar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Event;

public class EventHelper {

    /**
     * Red circle and color, used only when the page id is null.
     */
    private static final int personalPageCircle = R.drawable.circle_red;
    private static final int personalPageColor = R.color.bg_label_red;
    /**
     * Parallel tables: the same index gives a matching color and circle. With five entries, a page
     * at index 6 wraps to 6 % 5 = 1, which is yellow.
     */
    private static final int[] pageColors = {R.color.bg_label_blue, R.color.bg_label_yellow, R.color.bg_label_green, R.color.bg_label_terracotta, R.color.bg_label_purple};
    private static final int[] pageCircles = {R.drawable.circle_blue, R.drawable.circle_yellow, R.drawable.circle_green, R.drawable.circle_terracotta, R.drawable.circle_purple};

    /**
     * The first matching case wins. Begin 00:00 on day 1 and end 00:00 on day 3 gives the all-day
     * label. Begin 00:00 and end 17:00 on the same day gives "stops at 17:00". Begin 09:00 and end
     * 17:00 on the same day gives "from 09:00 until 17:00". A missing end date, or a multi-day
     * event not bounded by midnights, falls through to "begins at" with the begin time.
     */
    public static String getBeginTimeOfEvent(Context context, Event event) {
        if (event.getEndDate() != null && DateHelper.getTimeOfDate(event.getBeginDate()).equalsIgnoreCase("00:00") && DateHelper.getTimeOfDate(event.getEndDate()).equalsIgnoreCase("00:00") && !DateHelper.onSameDay(event.getBeginDate(), event.getEndDate())) {
            return context.getString(R.string.events_label_event_all_day);
        }
        else if (event.getEndDate() != null && DateHelper.getTimeOfDate(event.getBeginDate()).equalsIgnoreCase("00:00") && DateHelper.onSameDay(event.getEndDate(), event.getBeginDate())) {
            return context.getString(R.string.events_label_event_stops_at, DateHelper.getTimeOfDate(event.getEndDate()));
        }
        else if (event.getEndDate() != null && DateHelper.onSameDay(event.getBeginDate(), event.getEndDate())) {
            return context.getString(R.string.events_label_event_from_until, DateHelper.getTimeOfDate(event.getBeginDate()), DateHelper.getTimeOfDate(event.getEndDate()));
        }
        return context.getString(R.string.events_label_event_begins_at, DateHelper.getTimeOfDate(event.getBeginDate()));
    }

    /**
     * Returns a resolved color value, not a resource id. A null page gives red. An unknown module,
     * or a page id not found in its module, keeps pageColors[0]. A multi-page module uses the
     * page's index color.
     */
    public static int getCalendarColor(Context context, String page_id) {
        int color = pageColors[0];

        if (page_id == null) {
            color = personalPageColor;
        }
        else {
            nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByPageId(page_id);

            if (module != null) {
                if (module.getPages().size() > 1) {

                    for (int i = 0; i < module.getPages().size(); i++) {
                        if (module.getPages().get(i).get_id().equalsIgnoreCase(page_id)) {
                            color = pageColors[i % pageColors.length];
                        }
                    }
                }
                else if (DataController.getInstance().getAllunitedUserData() != null && DataController.getInstance().getAllunitedUserData().getEvents().size() > 0) {
                    for (int i = 0; i < module.getPages().size(); i++) {
                        if (module.getPages().get(i).get_id().equalsIgnoreCase(page_id)) {
                            color = pageColors[i % pageColors.length];
                        }
                    }
                }
                else {
                    // A single page without other event sources needs no color label
                    return context.getResources().getColor(R.color.transparent);
                }
            }
        }

        return context.getResources().getColor(color);
    }

    /**
     * Returns a drawable resource id. Unlike getCalendarColor, there is no transparent case for
     * single-page modules, and an unknown module or page falls back to the blue circle at index 0.
     */
    public static int getCalendarDrawable(String page_id) {
        if (page_id == null) {
            return personalPageCircle;
        }
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByPageId(page_id);

        if (module != null) {
            for (int i = 0; i < module.getPages().size(); i++) {
                if (module.getPages().get(i).get_id().equalsIgnoreCase(page_id)) {
                    return pageCircles[i % pageCircles.length];
                }
            }
        }
        return pageCircles[0];
    }

    /**
     * Looks the module up with getModule rather than getModuleByPageId. The preference name is
     * matched case-insensitively: "Wednesday" is at index 3, so it returns 4, which equals
     * Calendar.WEDNESDAY. A missing module, preferences or value, or an unrecognized name, yields
     * Monday.
     */
    public static int getFirstDayOfWeek(String page_id) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(page_id);

        if (module != null && module.getPreferences() != null && module.getPreferences().getFirstWeekDay() != null) {
            String[] days = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

            // Calendar day constants start with SUNDAY = 1
            for (int i = 0; i < days.length; i++) {
                if (days[i].equalsIgnoreCase(module.getPreferences().getFirstWeekDay())) {
                    return (i + 1);
                }
            }
        }
        return Calendar.MONDAY;
    }
}
