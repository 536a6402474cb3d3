/*
 * Shows seven days of a module's events, starting at the date passed in the arguments, as one list
 * in which each day appears at least once. readBundle resolves the module and parses the start
 * date. The first onResume requests events for the week, and onEventsResult merges them with the
 * user's own events, splits them into per-day runs and shows them. Days without events get a
 * placeholder event named NO_EVENTS, which the click handler skips. Both onCreateView and onResume
 * stop early when the module or date is missing, so no view field is set and no request is made.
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
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.alvinor.socie.ActDetailEvent;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterEventsWeek;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Event;

public class FragmentEventsWeek extends Fragment {

    private nl.alvinor.socie.model.Module module;
    private LoadingViewHelper loadingViewHelper;
    private Date date;
    private ListView listView;
    private AdapterEventsWeek adapterEventsWeek;
    /**
     * Flattened list for all seven days, in day order. Null until the first result, which is how
     * onResume decides between loading and redrawing.
     */
    private ArrayList<Event> events;

    public FragmentEventsWeek() {
    }

    public static FragmentEventsWeek newInstance(String module_id, String date) {
        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("date", date);

        FragmentEventsWeek fragment = new FragmentEventsWeek();
        fragment.setArguments(args);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getDefault());

                // The trailing Z is matched as literal text and the zone is the device default, so
                // the string is read as local time. On a parse failure date stays null and the
                // fragment shows only its empty layout.
                date = sdf.parse(bundle.getString("date"));
            } catch (Exception ex) {
                Log.e(getClass().getCanonicalName(), ex.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        readBundle(getArguments());

        if (module == null || date == null)
            return rootView;

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), rootView, module);
        loadingViewHelper.loading();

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

        if (module == null || date == null)
            return;

        if (events == null) {
            // Requests seven days from date, minus one millisecond at the end. For example, a
            // Monday 00:00 start ends Sunday 23:59:59.999.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // get interval
            cal.add(Calendar.DAY_OF_WEEK, 0);
            Date fromDate = cal.getTime();
            cal.add(Calendar.DAY_OF_WEEK, 7);
            cal.add(Calendar.MILLISECOND, -1);
            Date toDate = cal.getTime();

            new VolleyFeedLoader(this, getContext()).getEvents(module.get_id(), fromDate, toDate);
        } else {
            updateListView();
        }
    }

    public void onEventsResult(List<Event> events){
        // Copies the result so adding the user's own events does not change the caller's list.
        ArrayList<Event> clonedEvents = new ArrayList<Event>(events);
        if(DataController.getInstance().getAllunitedUserData() != null && DataController.getInstance().getAllunitedUserData().getEvents() != null) {
            clonedEvents.addAll(DataController.getInstance().getAllunitedUserData().getEvents());
        }

        setEventsForWeek(clonedEvents);
        updateListView();
    }

    private void updateListView() {
        // als de fragment niet meer zichtbaar is dan moeten we geen UI wijzigingen meer doorvoeren
        if (!isFragmentUIActive())
            return;

        if (events.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();

            // reuse the existing adapter if there is one
            if (adapterEventsWeek == null || listView.getAdapter() == null) {
                // A new adapter is made on the first result or when the list has none; otherwise
                // the existing one is asked to redraw.
                adapterEventsWeek = new AdapterEventsWeek(getContext(), events);
                listView.setAdapter(adapterEventsWeek);
            } else {
                adapterEventsWeek.notifyDataSetChanged();
            }
        }
    }

    private void setEventsForWeek(ArrayList<Event> _events) {
        // Builds a new list on each call, one day at a time, so a multi-day event appears under
        // every day it overlaps.
        events = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // Each day is a fresh calendar at date plus i days, with a window of one calendar day.
            cal.add(Calendar.DAY_OF_WEEK, i);
            Date fromDate = cal.getTime();
            cal.add(Calendar.DAY_OF_WEEK, 1);
            Date toDate = cal.getTime();

            events.addAll(getEventsForDay(_events, fromDate, toDate));
        }
    }

    /**
     * Overlapping events are kept. One that began before the window is copied with its begin moved
     * to fromDate, so the shared event object stays unchanged.
     */
    private ArrayList<Event> getEventsForDay(ArrayList<Event> _events, Date fromDate, Date toDate) {
        // collect the events for this day
        ArrayList<Event> eventsTmp = new ArrayList<>();

        for (Event event : _events) {
            if (!eventInTimeWindow(fromDate, toDate, event))
                continue;

            // if the event started before the beginning of this day change the begin date to the beginning of the day. if not add it to the eventsTmp without change
            if (fromDate.after(event.getBeginDate())) {
                Event newEvent = cloneEventForDate(event, fromDate);
                eventsTmp.add(newEvent);
            } else {
                eventsTmp.add(event);
            }
        }

        // als er geen gebeurtenissen zijn, voeg dan een lege gebeurtenis toe zodat je de dag ziet
        if (eventsTmp.size() == 0) {
            // The placeholder spans the whole day, and its NO_EVENTS name is what the click
            // handler tests to keep it from opening a detail screen.
            Event event = new Event();
            event.setBeginDate(fromDate);
            event.setEndDate(toDate);
            event.setName("NO_EVENTS");
            eventsTmp.add(event);
        }

        return eventsTmp;
    }

    /**
     * An event without an end date matches when it begins inside the window or exactly at
     * fromDate; with an end date it must begin before toDate and end after fromDate. For a day
     * from 00:00, an event ending exactly at 00:00 is left out, while one from 23:00 the day
     * before to 01:00 is included and clamped.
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
     * Passes only the event id, which clamped copies share with their source.
     */
    private void onEventClicked(Event event) {
        Intent intent = new Intent(getActivity(), ActDetailEvent.class);

        Bundle args = new Bundle();
        args.putString("event_id", event.get_id());
        intent.putExtras(args);

        startActivity(intent);
    }

    // control if the ui is still active
    public boolean isFragmentUIActive() {
        // True only while attached and not being removed. updateListView checks it because the
        // events result may arrive after the fragment has left.
        return isAdded() && !isDetached() && !isRemoving();
    }

    // Clones an event and sets the date to the given date
    public Event cloneEventForDate(Event event, Date date)
    {
        // Copies the listed fields into a new Event. The begin is only moved forward to date,
        // never back, and the end date is kept.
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
