/*
 * Turns dates into short relative display text built from string resources, and adds small
 * calendar utilities. getSimpleDateFormat is the entry point and chooses among a plain date for
 * old dates, "minutes/hours ago" for moments earlier today, a day name with time, or a from–until
 * range. It builds these from getDate, dayOfTheWeek and getTimeOfDate. The static resources field
 * is shared state: getSimpleDateFormat and dayOfTheWeek assign it, and the time-ago branch and
 * getDate read it. Month and weekday names come from the default locale's DateFormatSymbols.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.alvinor.socie.R;

public class DateHelper {
    /**
     * getSimpleDateFormat and dayOfTheWeek assign this from their context. getDate reads it right
     * after calling dayOfTheWeek, which assigns it whenever both the context and the date are
     * non-null.
     */
    private static Resources resources;

    /**
     * Show date in a readable format
     */
    public static String getSimpleDateFormat(Context context, Date dateBegin) {
        return getSimpleDateFormat(context, dateBegin, null);
    }

    /**
     * dateEnd is null for a single moment, and the checks run in a fixed order. Dates more than 30
     * days back in an earlier year get date-only text. Single moments earlier today and under 6
     * hours old get relative text, and other single moments get day plus time. Ranges spanning at
     * least a day on different days get date to date; shorter ranges get day-plus-time to the end
     * time.
     */
    public static String getSimpleDateFormat(Context context, Date dateBegin, Date dateEnd) {
        String result = "";

        if (context != null && dateBegin != null) {
            resources = context.getResources();

            if (longTimeAgo(dateBegin)) {
                if (dateEnd == null) {
                    result = getDateNoTime(context, dateBegin);
                } else {
                    result = context.getString(R.string.common_from_until, getDateNoTime(context, dateBegin), getDateNoTime(context, dateEnd));
                }
            } else {
                // hoursAgo also requires the moment to be in the past and on today's calendar day,
                // so a future time today falls through to the day-plus-time branch.
                if (dateEnd == null && hoursAgo(dateBegin, 6)) {
                    // The millisecond difference is divided in integer math, giving whole minutes.
                    // For example, 135 minutes gives 2 hours, 60 to 119 minutes read as one hour,
                    // and anything under 2 minutes reads as seconds.
                    int minAgo = Math.round((new Date().getTime() - dateBegin.getTime()) / (1000 * 60));
                    if (minAgo < 2) {
                        result = resources.getString(R.string.common_time_ago_seconds);
                    } else if (minAgo < 60) {
                        result = resources.getString(R.string.common_time_ago_minutes, minAgo);
                    } else {
                        int hoursAgo = Math.round(minAgo / 60);
                        if (hoursAgo == 1) {
                            result = resources.getString(R.string.common_time_ago_hour);
                        } else {
                            result = resources.getString(R.string.common_time_ago_hours, hoursAgo);
                        }
                    }
                } else if (dateEnd == null) {
                    result = getDate(context, dateBegin, false, true);
                } else {
                    if (!onSameDay(dateBegin, dateEnd) && moreThenOneDay(dateBegin, dateEnd)) {
                        // Day --> day "1 jan t/m 5 jan".
                        result = context.getString(R.string.common_from_until, getDateNoTime(context, dateBegin), getDateNoTime(context, dateEnd));
                    } else {
                        // Day + time --> time "Morgen om 18:00 t/m 22:00".
                        result = context.getString(R.string.common_from_until, getDate(context, dateBegin, false, true), getTimeOfDate(dateEnd));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Date without time, e.g. "Vandaag", "Morgen", or with the year for dates long ago.
     */
    public static String getDateNoTime(Context context, Date date) {
        return getDateNoTime(context, date, false);
    }

    public static String getDateNoTime(Context context, Date date, boolean alwaysIncludeYear) {
        return getDate(context, date, alwaysIncludeYear, false);
    }

    /**
     * Date, optionally followed by the time, e.g. "Vandaag om 18:55".
     */
    private static String getDate(Context context, Date date, boolean alwaysIncludeYear, boolean alwaysIncludeTime) {
        String resultString = "";


        Calendar calendar = Calendar.getInstance();

        // Midnight today minus one day marks the start of yesterday, and three days later marks
        // the start of the day after tomorrow. Dates between these two points get only the
        // relative day name, while dates outside also get the day number and month.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // One day in the past
        calendar.add(Calendar.DATE, -1);
        Date pastDay = calendar.getTime();

        // Two days in the future
        calendar.add(Calendar.DATE, +3);
        Date futureDay = calendar.getTime();

        // Close to today only the day name is shown, otherwise the day and month are added
        if (alwaysIncludeYear || longTimeAgo(date)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            resultString = date.getDate() + " " + getMonthName(date) + " " + simpleDateFormat.format(date);
        } else {
            String day = dayOfTheWeek(context, date);
            String time = " " + resources.getString(R.string.day_om) + " " + getTimeOfDate(date);

            if (date.before(pastDay) || date.after(futureDay)) {
                if (alwaysIncludeTime) {
                    resultString = day + " " + date.getDate() + " " + getMonthName(date) + time;
                } else {
                    resultString = day + " " + date.getDate() + " " + getMonthName(date);
                }
            } else {
                if (alwaysIncludeTime) {
                    resultString = day + time;
                } else {
                    resultString = day;
                }
            }
        }

        return resultString;
    }

    /**
     * Returns true only when more than 30 days (2,592,000,000 ms) have passed and the year differs
     * from the current one. An old date from this year therefore still counts as recent, and
     * future dates never count as long ago.
     */
    private static boolean longTimeAgo(Date date) {
        if (date == null) {
            return false;
        }

        boolean result = false;
        Date today = new Date();

        if (today.getTime() - date.getTime() > 2592000000L) { // more than 30 days ago
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            if (!simpleDateFormat.format(today).equalsIgnoreCase(simpleDateFormat.format(date))) {
                result = true;
            }
        }

        return result;
    }

    /**
     * True for a moment earlier today within the given hours; with hours 6 the limit is 21,600,000
     * ms. Late yesterday evening fails the same-day test even when it is under 6 hours ago.
     */
    private static boolean hoursAgo(Date date, int hours) {
        Date today = new Date();

        return (today.after(date) && onSameDay(today, date) && (today.getTime() - date.getTime()) < hours * 3600000);
    }

    private static String setEndDate(Date begin, Date end) {
        SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String result = "";

        if (end != null && dayDateFormat.format(begin).equals(dayDateFormat.format(end))) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            result = " - " + simpleDateFormat.format(end);
        }

        return result;
    }

    /**
     * Dates from yesterday's midnight up to and including the midnight that ends tomorrow get the
     * resource words for yesterday, today and tomorrow. Every other date gets the locale's full
     * weekday name.
     */
    public static String dayOfTheWeek(Context context, Date date) {
        if (context == null || date == null) {
            return "";
        }
        resources = context.getResources();
        String result = "";
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date today = calendar.getTime();
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();
        calendar.add(Calendar.DATE, +2);
        Date tomorrow = calendar.getTime();
        calendar.add(Calendar.DATE, +1);
        Date dayTomorrow = calendar.getTime();

        if (!date.before(yesterday) && !date.after(dayTomorrow)) {
            if (date.before(today)) {
                result = resources.getString(R.string.day_gisteren);
            } else if (date.before(tomorrow)) {
                result = resources.getString(R.string.day_vandaag);
            } else {
                result = resources.getString(R.string.day_morgen);
            }
        } else {
            result = getDayName(date);
        }

        return result;
    }

    /**
     * Time
     * <p>
     * 17:25
     */
    public static String getTimeOfDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return simpleDateFormat.format(date);
    }

    public static String getDay(Context context, Date date) {
        if (context == null) {
            return "";
        }
        String result = "";

        // inSameWeek is true for any date less than six days ahead, past dates included. Those
        // dates show a relative or weekday name, and later ones show the day number and short
        // month.
        if (inSameWeek(date)) {
            result = dayOfTheWeek(context, date);
        } else {
            result = date.getDate() + " " + getShortMonthName(date);
        }

        return result;
    }

    /**
     * Compares raw milliseconds, so a span of at least 86,400,000 ms counts as more than a day;
     * dateBegin must be non-null.
     */
    public static boolean moreThenOneDay(Date dateBegin, Date dateEnd) {
        if (dateEnd == null) {
            return false;
        }

        return (dateEnd.getTime() - dateBegin.getTime()) >= 86400000;
    }

    /**
     * Two dates match when year and day-of-year agree in the default time zone; a null on either
     * side gives false.
     */
    public static boolean onSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }

        boolean result = false;
        Calendar calendarB = Calendar.getInstance();
        Calendar calendarE = Calendar.getInstance();

        calendarB.setTime(date1);
        calendarE.setTime(date2);

        if (calendarB.get(Calendar.YEAR) == calendarE.get(Calendar.YEAR)) {
            if (calendarB.get(Calendar.DAY_OF_YEAR) == calendarE.get(Calendar.DAY_OF_YEAR)) {
                result = true;
            }
        }

        return result;
    }

    private static boolean inSameWeek(Date date) {
        // Six days is 518,400,000 ms, which fits in int arithmetic.
        long ticks = 1000 * 60 * 60 * 24 * 6; // 6 days
        Date dateOneWeek = new Date(new Date().getTime() + ticks);

        return dateOneWeek.getTime() > date.getTime();
    }

    public static int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the DateFormatSymbols weekday
     * arrays, whose index 0 is empty.
     */
    public static String getShortDayName(Date date) {
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] weekdays = dfs.getShortWeekdays();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return weekdays[calendar.get(Calendar.DAY_OF_WEEK)];

    }

    private static String getDayName(Date date) {
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] weekdays = dfs.getWeekdays();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return weekdays[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public static String getShortMonthName(Date date) {
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] weekdays = dfs.getShortMonths();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return weekdays[calendar.get(Calendar.MONTH)];
    }

    /**
     * Calendar.MONTH is zero-based, which lines up directly with the months array.
     */
    public static String getMonthName(Date date) {
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] months = dfs.getMonths();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return months[calendar.get(Calendar.MONTH)];
    }

    /**
     * Expects a zero-based month from 0 to 11, like Calendar.MONTH; any other value returns an
     * empty string.
     */
    public static String getMonthName(int month) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();

        if (month >= 0 && month <= 11) {
            return months[month];
        }

        // invalid month input
        return "";
    }

    /**
     * Age is the difference in years, reduced by one when today's month*100+day is still before
     * the birthday's. For example, a birthday at month index 5, day 20 (520) with today at 410
     * gives one year less.
     */
    public static int getAgeInFullYears(Date dob) {
        Calendar dobCal = Calendar.getInstance();
        dobCal.setTime(dob);

        Calendar today = Calendar.getInstance();

        int curYear = today.get(Calendar.YEAR);
        int dobYear = dobCal.get(Calendar.YEAR);

        int age = curYear - dobYear;

        // if the birthday has not been reached yet this year
        // reduce age by 1
        int curDay = today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH);
        int dobDay = dobCal.get(Calendar.MONTH) * 100 + dobCal.get(Calendar.DAY_OF_MONTH);

        if (curDay < dobDay) {// this year has not passed
            age--;
        }

        return age;
    }

    /**
     * True when the date is strictly earlier than this moment one calendar month ago. Calendar
     * clamps the day, so from the 31st the boundary falls on the last day of the previous month.
     */
    public static boolean isMoreThanMonthAgo(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Calendar oneMonthAgo = Calendar.getInstance();
        oneMonthAgo.add(Calendar.MONTH, -1);

        return cal.compareTo(oneMonthAgo) < 0;
    }
}
