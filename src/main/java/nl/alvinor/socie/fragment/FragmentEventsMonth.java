/*
 * Shows one month of a module's events as a calendar grid, with a list of the tapped day's events
 * below it. readBundle resolves the module and parses the month start from the arguments. The
 * first onResume requests events for that month. onEventsResult merges them with the user's own
 * events, splits them into one DayEvents per grid cell and hands the cells to the grid adapter.
 * The dayEvents list is kept between resumes so a later resume only redraws. Tapping a day fills
 * the list view, and tapping it again clears it.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.alvinor.socie.ActDetailEvent;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterEventsList;
import nl.alvinor.socie.adapter.AdapterEventsMonth;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.DayEvents;
import nl.alvinor.socie.model.Event;

public class FragmentEventsMonth extends Fragment {

    private nl.alvinor.socie.model.Module module;
    private LoadingViewHelper loadingViewHelper;
    /**
     * Start of the shown month as parsed from the arguments; every interval in this class is
     * counted from it.
     */
    private Date date;
    private GridView gridView;
    private AdapterEventsMonth adapterEventsMonth;
    private ListView listView;
    /**
     * Grid cells: leading blank cells with a null date, then one entry per day. Null until the
     * first result, which is how onResume tells whether to load.
     */
    private ArrayList<DayEvents> dayEvents;

    public FragmentEventsMonth() {
    }

    public static FragmentEventsMonth newInstance(String module_id, String date) {
        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("date", date);

        FragmentEventsMonth fragment = new FragmentEventsMonth();
        fragment.setArguments(args);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);

            try {
                // The trailing Z is matched as literal text and the zone is the device default, so
                // the string is read as local time. A parse failure is only logged and date stays
                // null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getDefault());
                date = sdf.parse(bundle.getString("date"));
            } catch (Exception ex) {
                Log.e(getClass().getCanonicalName(), ex.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events_month, container, false);
        readBundle(getArguments());

        if (module == null)
            return rootView;

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), rootView, module);
        loadingViewHelper.loading();

        initDayNames(rootView);

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> gridView, View view, int position, long id) {
                // Padding cells at the start of the grid carry a null date, so taps on them do
                // nothing. A tap on a new day selects it, tells DataController and shows that
                // day's events; a second tap on the selected day clears it.
                DayEvents dayEvent = (DayEvents) gridView.getItemAtPosition(position);

                // is de dag wel daadwerkelijk in de maand
                if (dayEvent.getDate() != null) {
                    // als er niet eerder op deze Datum gedrukt was
                    if (((AdapterEventsMonth)gridView.getAdapter()).getSelected() != position) {
                        ((AdapterEventsMonth)gridView.getAdapter()).setSelected(position);
                        DataController.getInstance().selectDayOnMonthView(FragmentEventsMonth.this);
                        // The list shows the events already split for that day, with begin dates
                        // clamped to the day's start.
                        listView.setAdapter(new AdapterEventsList(getContext(), dayEvent.getEvents()));
                    } else {
                        clearSelectedDay();
                    }
                }
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                Event item = (Event) listView.getItemAtPosition(position);

                // is het item niet een event maar gewoon een lege dag
                if (!item.getName().equalsIgnoreCase("NO_EVENTS"))
                    onEventClicked(item);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dayEvents == null) {
            // Asks for the whole month, from date to one month later minus one millisecond. For
            // example, 1 March 00:00 gives 31 March 23:59:59.999, so the next month's start is
            // excluded. Later resumes skip the request and redraw from the cached days.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // get interval
            cal.add(Calendar.DAY_OF_WEEK, 0);
            Date fromDate = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.MILLISECOND, -1);
            Date toDate = cal.getTime();

            new VolleyFeedLoader(this, getContext()).getEvents(module.get_id(), fromDate, toDate);
        } else {
            updateGridView();
        }
    }

    public void onEventsResult(List<Event> events){
        // Copies the result before adding the user's own events from DataController, so the list
        // passed in is not changed.
        ArrayList<Event> clonedEvents = new ArrayList<>(events);
        if(DataController.getInstance().getAllunitedUserData() != null && DataController.getInstance().getAllunitedUserData().getEvents() != null)
            clonedEvents.addAll(DataController.getInstance().getAllunitedUserData().getEvents());

        setEventsForMonth(clonedEvents);
        updateGridView();
    }

    private void updateGridView() {
        // als de fragment niet meer zichtbaar is dan moeten we geen UI wijzigingen meer doorvoeren
        if (!isFragmentUIActive())
            return;

        if (dayEvents.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();

            // reuse the existing adapter if there is one
            if (adapterEventsMonth == null || listView.getAdapter() == null) {
                adapterEventsMonth = new AdapterEventsMonth(getContext(), dayEvents);
                gridView.setAdapter(adapterEventsMonth);
            } else {
                // Reuse works because setEventsForMonth clears and refills the same dayEvents list
                // object the adapter was given.
                adapterEventsMonth.notifyDataSetChanged();
            }
        }
    }

    private void setEventsForMonth(ArrayList<Event> events) {
        // Clears the existing list instead of making a new one, keeping the object the grid
        // adapter already holds.
        if (dayEvents == null)
            dayEvents = new ArrayList<>();
        else
            dayEvents.clear();

        // get calendar for the start of the month
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTime(date);

        // calculate the amount of empty grids at the beginning of this months grid
        int gridEmpty = (cal.get(Calendar.DAY_OF_WEEK) + 7 - EventHelper.getFirstDayOfWeek(module.get_id())) % 7;
        // Blank cells shift the first day under its weekday column. With DAY_OF_WEEK 4 for the
        // month start and a first weekday of 2, (4 + 7 - 2) % 7 = 2 blank cells. When the two are
        // equal the result is 0, and adding 7 keeps the sum from going negative.
        for (int i = 0; i < gridEmpty; i++) {
            dayEvents.add(new DayEvents(null, null));
        }

        // for every day in this month get the events
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Each day uses a fresh calendar at date plus i days, with a window running to one day
        // later. This gives one cell per day after the blanks.
        for (int i = 0; i < daysInMonth; i++) {
            cal = Calendar.getInstance();
            cal.setTime(date);

            cal.add(Calendar.DAY_OF_WEEK, i);
            Date fromDate = cal.getTime();
            cal.add(Calendar.DAY_OF_WEEK, 1);
            Date toDate = cal.getTime();

            dayEvents.add(getEventsForDay(events, fromDate, toDate));
        }
    }

    /**
     * Returns the cell for one day: every event overlapping the window. An event that began before
     * the window is replaced by a copy starting at fromDate, so a multi-day event shows up on each
     * of its days without changing the shared objects.
     */
    private DayEvents getEventsForDay(ArrayList<Event> events, Date fromDate, Date toDate) {
        // collect the events for this day
        List<Event> dayEventsArray = new ArrayList<>();

        for (Event event : events) {
            if (!eventInTimeWindow(fromDate, toDate, event))
                continue;

            // if the event started before the beginning of this day change the begin date to the beginning of the day. if not add it to the dayEventsArray without change
            if (fromDate.after(event.getBeginDate())) {
                Event newEvent = cloneEventForDate(event, fromDate);
                dayEventsArray.add(newEvent);
            } else {
                dayEventsArray.add(event);
            }
        }

        return new DayEvents(fromDate, dayEventsArray);
    }

    /**
     * An event with no end date counts when it begins strictly inside the window or exactly at
     * fromDate. One with an end date counts when it begins before toDate and ends after fromDate,
     * or begins exactly at fromDate. For example, 22:00 the day before to 02:00 matches the day,
     * while an event ending exactly at fromDate does not.
     */
    private boolean eventInTimeWindow(Date fromDate, Date toDate, Event event) {
        if (event.getEndDate() == null) {
            if (event.getBeginDate().before(toDate) && event.getBeginDate().after(fromDate))
                return true;
            else if (event.getBeginDate().compareTo(fromDate) == 0)
                return true;
        } else {
            if (event.getBeginDate().before(toDate) && event.getEndDate().after(fromDate))
                return true;
            else if (event.getBeginDate().compareTo(fromDate) == 0)
                return true;
        }

        return false;
    }

    /**
     * Only the event id is passed; a clamped copy keeps its source's id, so the same event opens
     * whichever day it was tapped on.
     */
    private void onEventClicked(Event event) {
        Intent intent = new Intent(getActivity(), ActDetailEvent.class);

        Bundle args = new Bundle();
        args.putString("event_id", event.get_id());
        intent.putExtras(args);

        startActivity(intent);
    }

    private void initDayNames(View rootView) {
        // getShortWeekdays is indexed by Calendar's day constants 1 (Sunday) to 7, with index 0
        // unused, so getDayIndex must return values in that range.
        String[] days = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();

        TextView tvDay1 = (TextView) rootView.findViewById(R.id.tvDay1);
        TextView tvDay2 = (TextView) rootView.findViewById(R.id.tvDay2);
        TextView tvDay3 = (TextView) rootView.findViewById(R.id.tvDay3);
        TextView tvDay4 = (TextView) rootView.findViewById(R.id.tvDay4);
        TextView tvDay5 = (TextView) rootView.findViewById(R.id.tvDay5);
        TextView tvDay6 = (TextView) rootView.findViewById(R.id.tvDay6);
        TextView tvDay7 = (TextView) rootView.findViewById(R.id.tvDay7);

        tvDay1.setText(days[getDayIndex(0)]);
        tvDay2.setText(days[getDayIndex(1)]);
        tvDay3.setText(days[getDayIndex(2)]);
        tvDay4.setText(days[getDayIndex(3)]);
        tvDay5.setText(days[getDayIndex(4)]);
        tvDay6.setText(days[getDayIndex(5)]);
        tvDay7.setText(days[getDayIndex(6)]);
    }

    private int getDayIndex(int i) {
        // Maps column i to a weekday counted from the module's first day of week and wraps past 7.
        // For example, first day 2 and i = 6 give ((2 + 6 - 1) % 7) + 1 = 1, the Sunday column.
        return ((EventHelper.getFirstDayOfWeek(module.get_id()) + i - 1) % 7) + 1;
    }

    // control if the ui is still active
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    public void clearSelectedDay() {
        // als de fragment niet meer zichtbaar is dan moeten we geen UI wijzigingen meer doorvoeren
        if (!isFragmentUIActive())
            return;

        ((AdapterEventsMonth)gridView.getAdapter()).setSelected(99);
        // 99 is above any grid position, since at most 6 blank cells plus 31 days make 37 cells,
        // so the next tap on any day counts as a new selection. The list adapter is given no
        // events.
        listView.setAdapter(new AdapterEventsList(getContext(), null));
    }

    // Clones an event and sets the date to the given date
    public Event cloneEventForDate(Event event, Date date)
    {
        // Copies the listed fields into a new Event and only moves the begin date forward, never
        // back; the end date stays as it was.
        Event newEvent = new Event();
        newEvent.set_id(event.get_id());
        newEvent.setPage_id(event.getPage_id());
        newEvent.setFeed_id(event.getFeed_id());
        newEvent.setBeginDate(event.getBeginDate());
        newEvent.setEndDate(event.getEndDate());
        newEvent.setName(event.getName());
        newEvent.setLocation(event.getLocation());
        newEvent.setImages(event.getImages());
        newEvent.setImageUrl(event.getImageUrl());

        if (newEvent.getBeginDate().before(date))
        {
            newEvent.setBeginDate(date);
        }

        return newEvent;
    }
}
