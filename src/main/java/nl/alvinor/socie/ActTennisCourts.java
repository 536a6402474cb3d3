/*
 * Lists tennis court slots by day and lets the user reserve a free slot or open an existing
 * reservation. Every resume reloads the courts through VolleyFeedLoader. onTennisCourtsResult
 * turns all slots into a sorted list of distinct days, and that list feeds both the day spinner
 * and the court adapter. onSlotSelected shows the submit button for a slot with status code 1 and
 * opens the reservation for status code 2. Submit asks for confirmation and creates the
 * reservation; on success the new reservation screen opens and this one closes, and on failure
 * this screen closes too.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterTennisCourts;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourtSlots;
import nl.alvinor.socie.model.tennis.TennisSlotEndTime;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActTennisCourts extends ParentCommunityActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private List<TennisCourtSlots> tennisCourtSlots;
    private LinearLayout llCourts;
    private Spinner spDays;
    /**
     * One entry per distinct day, holding that day's earliest slot begin time, in ascending order;
     * spinner positions index straight into it.
     */
    private List<Date> dates;
    private ListView listView;
    private TextView btnSubmit;
    /**
     * Created in updateListView once the result contains at least one day; the spinner listener
     * passes the chosen day to it.
     */
    private AdapterTennisCourts adapterTennisCourts;
    /**
     * The slot the submit button acts on; it is cleared whenever the day changes, and submit does
     * nothing while it is null.
     */
    private TennisCourtReservation slotSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tennis_courts);

        ToolbarHelper.init(this, this.getString(R.string.tennis_courts_title));

        // views
        llCourts = findViewById(R.id.llCourts);

        // refresh
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTennisCourts();
            }
        });

        spDays = findViewById(R.id.spDays);
        spDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Clearing the selection first hides submit, so a slot picked on another day
                // cannot be submitted.
                onSlotSelected(null);
                adapterTennisCourts.setDateSelected(dates.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listView = findViewById(R.id.listView);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (slotSelected != null) {
                    dialogConfirm(slotSelected);
                }
            }
        });

        // analytics
        UtilAnalytics.logScreen(ActTennisCourts.this, "Tennis Courts");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, so returning from a reservation screen shows current slot states;
        // the check avoids a request for a closing screen.
        if (!isFinishing()) {
            loadTennisCourts();
        }
    }

    private void loadTennisCourts() {
        // Plays the hide animation only when the list is actually visible.
        if (llCourts.getVisibility() == View.VISIBLE) {
            llCourts.setAnimation(AnimationUtils.loadAnimation(ActTennisCourts.this, R.anim.top_bottom));
        }
        llCourts.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(true);

        VolleyFeedLoader loader = new VolleyFeedLoader(this, ActTennisCourts.this);
        loader.getTennisCourts();
    }

    public void onTennisCourtsResult(List<TennisCourtSlots> tennisCourtSlots) {
        this.tennisCourtSlots = tennisCourtSlots;

        // The conversion must run first, because updateListView reads dates.
        convertTennisCourtData();
        updateListView();
    }

    /**
     * With no slots, only the spinner stops and the list stays hidden. The spinner entries and
     * the adapter's starting date both come from dates, so spinner position 0 matches
     * dates.get(0).
     */
    private void updateListView() {
        swipeRefreshLayout.setRefreshing(false);
        if (dates.size() > 0) {
            llCourts.setVisibility(View.VISIBLE);
            llCourts.setAnimation(AnimationUtils.loadAnimation(ActTennisCourts.this, R.anim.bottom_top));

            String[] daysStrings = new String[dates.size()];
            for (int i = 0; i < dates.size(); i++) {
                daysStrings[i] = DateHelper.dayOfTheWeek(this, dates.get(i));
            }
            ArrayAdapter daysAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, daysStrings);
            spDays.setAdapter(daysAdapter);

            adapterTennisCourts = new AdapterTennisCourts(this, dates.get(0), tennisCourtSlots);
            listView.setAdapter(adapterTennisCourts);
        }
    }

    /**
     * Gathers every slot's begin date, sorts them ascending and keeps the first of each day.
     * Sorting puts same-day dates next to each other, so comparing each date with its predecessor
     * is enough. For example, Mon 9:00, Tue 9:00 and Mon 10:00 become Mon 9:00 and Tue 9:00.
     */
    private void convertTennisCourtData() {
        List<Date> allDates = new ArrayList<>();
        for (TennisCourtSlots c : tennisCourtSlots) {
            for (TennisCourtReservation s : c.getSlots()) {
                allDates.add(s.getBeginDate());
            }
        }

        // sort
        Collections.sort(allDates, new Comparator<Date>() {
            @Override
            public int compare(Date d1, Date d2) {
                return d1.compareTo(d2);
            }
        });

        // dates
        dates = new ArrayList<>();
        for (int i = 0; i < allDates.size(); i++) {
            if (i == 0 || !DateHelper.onSameDay(allDates.get(i - 1), allDates.get(i))) {
                dates.add(allDates.get(i));
            }
        }
    }

    /**
     * Submit is hidden first, so a null slot or any status code other than 1 or 2 leaves it
     * hidden. Status code 2 hides the list and opens that slot's reservation instead of offering
     * submit.
     */
    public void onSlotSelected(TennisCourtReservation slot) {
        slotSelected = slot;

        btnSubmit.setVisibility(View.GONE);
        if (slot != null && slot.getStatuscode() == 1) {
            btnSubmit.setVisibility(View.VISIBLE);
        } else if (slot != null && slot.getStatuscode() == 2) {
            llCourts.setAnimation(AnimationUtils.loadAnimation(ActTennisCourts.this, R.anim.top_bottom));
            llCourts.setVisibility(View.GONE);

            // Open reservation
            Intent intent = new Intent(ActTennisCourts.this, ActTennisCourtReservation.class);
            intent.putExtra("reservationid", slot.getReservationid());
            startActivity(intent);
        }
    }

    /**
     * The message holds the weekday, begin time and end time, then, when end times are given, a
     * heading and one line per entry with its people count and end time.
     */
    private void dialogConfirm(final TennisCourtReservation slot) {
        // dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);

        // title + message
        dialog.setTitle(R.string.tennis_courts_dialog_title);

        String text = getString(R.string.tennis_courts_dialog_text,
                DateHelper.dayOfTheWeek(this, slot.getBeginDate()),
                DateHelper.getTimeOfDate(slot.getBeginDate()),
                DateHelper.getTimeOfDate(slot.getEndDate()));

        if (slot.getSlotEndTimes() != null && slot.getSlotEndTimes().size() > 0) {
            String title = getString(R.string.tennis_courts_dialog_text_time_title);
            text += "\n\n" + title;
            String times = "";
            for (TennisSlotEndTime t : slot.getSlotEndTimes()) {
                times += "\n" + getString(R.string.tennis_courts_dialog_text_time_players, t.getPeopleCount(), t.getEndTime());
            }
            text += times;
        }
        dialog.setMessage(text);

        // yes
        dialog.setPositiveButton(R.string.tennis_courts_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                llCourts.setAnimation(AnimationUtils.loadAnimation(ActTennisCourts.this, R.anim.top_bottom));
                llCourts.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);

                // volley
                VolleyFeedLoader loader = new VolleyFeedLoader(ActTennisCourts.this, getApplicationContext());
                // The create request sends both the reservation id and the slot key of the chosen
                // slot.
                loader.createTennisCourtReservation(slot.getReservationid(), slot.getMd5slotkey());
            }
        });

        // no
        dialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // do nothing, just dismiss
            }
        });

        // show
        if (!isFinishing()) dialog.show();
    }

    /**
     * Opens the new reservation and closes this screen, so going back does not return to a list
     * that no longer shows the booked slot as free.
     */
    public void onCreateTennisCourtReservationResult(TennisCourtReservation reservation) {
        Intent intent = new Intent(ActTennisCourts.this, ActTennisCourtReservation.class);
        intent.putExtra("reservationid", reservation.getReservationid());
        startActivity(intent);

        // show message
        Toast.makeText(ActTennisCourts.this, R.string.tennis_court_reservation_toast_saved, Toast.LENGTH_SHORT).show();

        UtilAnalytics.logEvent(ActTennisCourts.this, "Tennis Reservation");
        finish();
    }

    /**
     * Unlike the reservation screen, a failed request here closes the screen after the toast.
     */
    public void requestFailed() {
        // update ui
        swipeRefreshLayout.setRefreshing(false);

        // show message
        Toast.makeText(ActTennisCourts.this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();

        finish();
    }

    /**
     * The toolbar's home button acts like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
