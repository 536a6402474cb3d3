/*
 * Shows one tennis court reservation, picked by the "reservationid" intent extra, and lets the
 * user confirm it, cancel it, or add and remove players. Each action hides the player panel,
 * starts the refresh spinner and hands a request to a VolleyFeedLoader given this activity. The
 * public on...Result methods and requestFailed then take over: they reload the reservation, show a
 * toast or close the screen. The reservation field is assigned only in
 * onTennisCourtReservationResult, so the list click handler and every dialog that reads it need a
 * finished load. Whether the current user owns the reservation decides which player options
 * appear; ownership compares external references, ignoring case.
 */
package nl.alvinor.socie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterTennisCourtMemberships;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.TennisAttendance;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActTennisCourtReservation extends ParentCommunityActivity {

    private nl.alvinor.socie.model.Module module;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first onTennisCourtReservationResult, then replaced on every reload with its
     * attendance list re-sorted so the owner's entries come first.
     */
    private TennisCourtReservation reservation;
    private ListView listView;
    private LinearLayout llPlayers;
    private TextView tvInfo;
    private TextView btnConfirm;
    private TextView btnCancel;
    /**
     * Taken once from the intent and used for every reload, while confirm and remove requests use
     * the id of the loaded reservation instead.
     */
    private String reservationid;
    /**
     * Tags the membership search started by openActivitySearchMembership; onActivityResult acts
     * only on results carrying this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tennis_court_reservation);

        ToolbarHelper.init(this, this.getString(R.string.tennis_court_reservation_title));


        // Without an id there is nothing to load, so the activity closes and none of the views or
        // listeners below are set up.
        if (getIntent().getStringExtra("reservationid") == null) {
            this.finish();
        } else {
            reservationid = getIntent().getStringExtra("reservationid");

            module = DataController.getInstance().getModuleByType("TENNIS_COURT_RESERVATION");

            // refresh
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadTennisCourtReservation();
                }
            });

            // list view
            listView = findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    // The list index maps straight into getAttendance() because updateView builds
                    // the adapter from this same sorted list.
                    dialogAttendanceClicked(reservation.getAttendance().get(index));
                }
            });

            // views
            tvInfo = findViewById(R.id.tvInfo);
            llPlayers = findViewById(R.id.llPlayers);
            btnConfirm = findViewById(R.id.btnConfirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmReservation();
                }
            });
            btnCancel = findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRemoveReservation();
                }
            });

            // get reservation
            loadTennisCourtReservation();

            // analytics
            UtilAnalytics.logScreen(ActTennisCourtReservation.this, "Tennis Reservation");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The player panel stays hidden until updateView shows it again; requestFailed only stops the
     * spinner, so after a failed load the panel stays hidden until a later load succeeds.
     */
    private void loadTennisCourtReservation() {
        swipeRefreshLayout.setRefreshing(true);
        llPlayers.setVisibility(View.GONE);
        VolleyFeedLoader loader = new VolleyFeedLoader(this, ActTennisCourtReservation.this);
        loader.getTennisCourtReservation(reservationid);
    }

    /**
     * The confirm and cancel buttons follow the server's show_res_present and show_res_drop flags,
     * so they are shown or hidden again on every reload.
     */
    public void onTennisCourtReservationResult(TennisCourtReservation tennisCourtReservations) {
        this.reservation = tennisCourtReservations;

        if (reservation.isShow_res_present()) {
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }

        if (reservation.isShow_res_drop()) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        // sort attendances
        reservation.setAttendance(getSortedAttendances(tennisCourtReservations));

        // update layout
        updateView();
    }

    /**
     * The whole reservation is gone, so there is nothing left to show and the screen closes.
     */
    public void onRemoveTennisCourtReservationResult() {
        // show message
        Toast.makeText(ActTennisCourtReservation.this, R.string.tennis_court_reservation_toast_canceled, Toast.LENGTH_SHORT).show();

        // finish
        finish();
    }

    /**
     * Reloads so the added player appears in the list.
     */
    public void onAddMembershipToTennisCourtReservationResult() {
        loadTennisCourtReservation();

        // show message
        Toast.makeText(ActTennisCourtReservation.this, R.string.tennis_court_reservation_toast_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * If the removed contact is the current user, they are no longer part of the reservation, so
     * the screen closes. Otherwise the list is reloaded to show the remaining players.
     */
    public void onRemoveMembershipFromTennisCourtReservationResult(String contactId) {
        String currentExternalReference = DataController.getInstance().getUserMembershipExternalReference();

        if (contactId.equalsIgnoreCase(currentExternalReference)) {
            // show message
            Toast.makeText(ActTennisCourtReservation.this, R.string.tennis_court_reservation_toast_canceled, Toast.LENGTH_SHORT).show();

            // finish
            finish();
        } else {
            loadTennisCourtReservation();
            // show message
            Toast.makeText(ActTennisCourtReservation.this, R.string.tennis_court_reservation_toast_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the loading state started by the request, then rebuilds the info line and a fresh
     * adapter from the current reservation.
     */
    private void updateView() {
        swipeRefreshLayout.setRefreshing(false);
        llPlayers.setVisibility(View.VISIBLE);

        // location
        String locationText = "";
        // The location group is shown by default and the exact location only when show_location is
        // set. For example, with show_location false the group text is used even if a location is
        // present.
        locationText = reservation.getLocationgroup();
        if (reservation.isShow_location()) {
            locationText = reservation.getLocation();
        }

        // text1
        String text1 = getString(R.string.tennis_court_reservation_info,
                DateHelper.dayOfTheWeek(this, reservation.getBeginDate()),
                DateHelper.getTimeOfDate(reservation.getBeginDate()),
                DateHelper.getTimeOfDate(reservation.getEndDate()), locationText);
        tvInfo.setText(text1);

        // set adapter
        AdapterTennisCourtMemberships adapter = new AdapterTennisCourtMemberships(this, reservation, reservation.getAttendance());
        listView.setAdapter(adapter);
    }

    /**
     * An empty slot (null contact id) opens the player picker only for the owner; for anyone else
     * tapping it does nothing. A filled slot always offers the profile as option 0. Option 1,
     * remove, is added when the owner taps another player, or when a non-owner taps their own
     * entry. The owner never gets remove on their own entry, so their way out is the cancel
     * button.
     */
    private void dialogAttendanceClicked(final TennisAttendance attendance) {
        if (this.userMadeReservation() && attendance.getContactid() == null) {
            dialogSelectMembership();
        } else if (attendance.getContactid() != null) {
            // options
            List<String> options = new ArrayList<>();

            // profile
            options.add(getString(R.string.tennis_court_reservation_membership_dialog_view_profile));

            // remove
            String currentExternalReference = DataController.getInstance().getUserMembershipExternalReference();
            if (userMadeReservation() && !attendance.getContactid().equalsIgnoreCase(currentExternalReference)) {
                options.add(getString(R.string.tennis_court_reservation_membership_dialog_remove));
            } else if (!userMadeReservation() && attendance.getContactid().equalsIgnoreCase(currentExternalReference)) {
                options.add(getString(R.string.tennis_court_reservation_membership_dialog_remove));
            }
            // Only the profile option is present, so the profile opens directly without a dialog.
            if (options.size() == 1) {
                // go to profile
                openActivityMembership(attendance.getContactid());
            } else {
                // dialog
                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);

                // title
                Membership membership = DataController.getInstance().getMembershipByExternalReference(attendance.getContactid());
                String fullName = MembershipHelper.getFullName(this, membership);
                dialog.setTitle(fullName);

                // options
                dialog.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The indices follow the order in which options were added: 0 is the
                        // profile and 1 is remove, which exists only when it was added above.
                        if (which == 0) {
                            // profile
                            openActivityMembership(attendance.getContactid());
                        } else if (which == 1) {
                            // remove
                            dialogConfirmRemoveFromReservation(attendance.getContactid());
                        }
                    }
                });
                // Skips the dialog while the activity is finishing, because showing a window for a
                // closing activity can fail.
                if (!isFinishing()) dialog.show();
            }
        }
    }

    /**
     * Hides the players and shows the spinner until onConfirmTennisCourtReservationResult or
     * requestFailed is called.
     */
    private void confirmReservation() {
        swipeRefreshLayout.setRefreshing(true);
        llPlayers.setVisibility(View.GONE);

        VolleyFeedLoader loader = new VolleyFeedLoader(this, getApplicationContext());
        loader.confirmTennisCourtReservation(reservation.getReservationid());
    }

    /**
     * The toast uses the location of the reservation loaded before confirming; the reload
     * afterwards refreshes the buttons and the player list.
     */
    public void onConfirmTennisCourtReservationResult() {
        // show message
        Toast.makeText(ActTennisCourtReservation.this, getString(R.string.tennis_court_reservation_toast_confirmed, reservation.getLocation()), Toast.LENGTH_SHORT).show();

        // load reservations again
        loadTennisCourtReservation();
    }

    /**
     * Asks before dropping the whole reservation; on yes the request runs and
     * onRemoveTennisCourtReservationResult closes the screen. Cancel only dismisses the dialog.
     */
    private void dialogRemoveReservation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);

        // title + message
        dialog.setTitle(R.string.tennis_court_reservation_remove_dialog_title);
        dialog.setMessage(R.string.tennis_court_reservation_remove_dialog_text);

        // yes
        dialog.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                swipeRefreshLayout.setRefreshing(true);
                llPlayers.setVisibility(View.GONE);

                VolleyFeedLoader loader = new VolleyFeedLoader(ActTennisCourtReservation.this, getApplicationContext());
                loader.removeTennisCourtReservation(reservation.getReservationid());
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
     * The contact id is captured for the positive button, and the member's full name fills the
     * message text.
     */
    private void dialogConfirmRemoveFromReservation(final String contactId) {
        // dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);

        // find member
        DataController data = DataController.getInstance();
        final Membership membership = data.getMembershipByExternalReference(contactId);

        // title + message
        dialog.setTitle(R.string.tennis_court_reservation_remove_dialog_member_title);
        dialog.setMessage(this.getString(R.string.tennis_court_reservation_remove_dialog_member_text, MembershipHelper.getFullName(this, membership)));

        // yes
        dialog.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                swipeRefreshLayout.setRefreshing(true);
                llPlayers.setVisibility(View.GONE);

                VolleyFeedLoader loader = new VolleyFeedLoader(ActTennisCourtReservation.this, getApplicationContext());
                loader.removeMembershipFromTennisCourtReservation(reservation.getReservationid(), contactId);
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
     * With no proposed contacts the search screen opens directly. Otherwise the dialog lists each
     * proposed contact by full name, or by email address when the name is empty, and adds a search
     * entry last.
     */
    private void dialogSelectMembership() {
        if (reservation.getContacts_proposed() == null || reservation.getContacts_proposed().size() <= 0) {
            openActivitySearchMembership();
        } else {
            // dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);

            // title
            dialog.setTitle(R.string.tennis_court_reservation_select_dialog_title);

            // options
            List<String> options = new ArrayList<>();
            for (int i = 0; i < reservation.getContacts_proposed().size(); i++) {
                DataController data = DataController.getInstance();
                TennisAttendance attendance = reservation.getContacts_proposed().get(i);
                Membership membership = data.getMembershipByExternalReference(attendance.getContactid());

                String fullName = MembershipHelper.getFullName(this, membership);
                if (!TextUtils.isEmpty(fullName)) {
                    options.add(fullName);
                } else {
                    // Falls back to the email address so the row is never blank when no full name
                    // is available.
                    options.add(membership.getPerson().getEmailAddress());
                }
            }
            options.add(getString(R.string.tennis_court_reservation_select_dialog_search));
            dialog.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The search entry is appended after all proposed contacts, so its index
                    // equals their count. For example, with 3 proposed contacts, positions 0 to 2
                    // add a player and position 3 opens search.
                    if (reservation.getContacts_proposed().size() == which) {
                        openActivitySearchMembership();
                    } else {
                        dialogAddMembershipToReservation(reservation.getContacts_proposed().get(which).getContactid());
                    }

                }
            });
            if (!isFinishing()) dialog.show();
        }
    }

    /**
     * Reached both from the proposed-contacts picker and from the search result. On yes the add
     * request runs, and onAddMembershipToTennisCourtReservationResult reloads the reservation.
     */
    private void dialogAddMembershipToReservation(final String externalReference) {
        // find member
        DataController data = DataController.getInstance();
        final Membership membership = data.getMembershipByExternalReference(externalReference);

        // dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);

        // title + message
        dialog.setTitle(R.string.tennis_court_reservation_select_confirm_dialog_title);
        dialog.setMessage(this.getString(R.string.tennis_court_reservation_select_confirm_dialog_member_text, MembershipHelper.getFullName(this, membership)));

        // yes
        dialog.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                swipeRefreshLayout.setRefreshing(true);
                llPlayers.setVisibility(View.GONE);

                VolleyFeedLoader loader = new VolleyFeedLoader(ActTennisCourtReservation.this, getApplicationContext());
                loader.addMembershipToTennisCourtReservation(reservation.getReservationid(), externalReference);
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
     * Started for a result so that onActivityResult can pass the chosen member to the add dialog.
     */
    private void openActivitySearchMembership() {
        // intent
        Intent intent = new Intent(this, ActMembershipSearch.class);

        // start
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The detail screen expects the membership's own _id under "membership_id", so the contact's
     * external reference is first resolved through DataController.
     */
    private void openActivityMembership(String contactId) {
        // id
        String id = DataController.getInstance().getMembershipByExternalReference(contactId).get_id();

        // intent
        Intent intent = new Intent(this, ActDetailMembership.class);
        Bundle bundle = new Bundle();
        bundle.putString("membership_id", id);
        intent.putExtras(bundle);

        // start
        startActivity(intent);
    }

    /**
     * Two passes keep the original order within each group: first every entry whose contact id
     * matches the reservation owner, then all others. Empty slots have a null contact id, and
     * equalsIgnoreCase(null) is false, so they fall into the second group. For example, [B, owner
     * A, empty] becomes [A, B, empty].
     */
    private List<TennisAttendance> getSortedAttendances(TennisCourtReservation tennisCourtReservation) {
        List<TennisAttendance> list = new ArrayList<>();
        for (TennisAttendance attendance : tennisCourtReservation.getAttendance()) {
            if (tennisCourtReservation.getReservation_contactid().equalsIgnoreCase(attendance.getContactid())) {
                list.add(attendance);
            }
        }
        for (TennisAttendance attendance : tennisCourtReservation.getAttendance()) {
            if (!tennisCourtReservation.getReservation_contactid().equalsIgnoreCase(attendance.getContactid())) {
                list.add(attendance);
            }
        }
        return list;
    }

    /**
     * True when the loaded reservation's owner contact id matches the current user's membership
     * external reference, ignoring case.
     */
    private boolean userMadeReservation() {
        String currentExternalReference = DataController.getInstance().getUserMembershipExternalReference();
        return reservation.getReservation_contactid().equalsIgnoreCase(currentExternalReference);
    }

    /**
     * Stops the spinner and shows a long toast, but the screen stays open.
     */
    public void requestFailed() {
        // update ui
        swipeRefreshLayout.setRefreshing(false);

        // show message
        Toast.makeText(ActTennisCourtReservation.this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * The search screen returns a membership id; it is turned into an external reference, which
     * the add request needs, before the confirmation dialog opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // id
            String membershipId = data.getStringExtra("membership_id");

            // external reference
            DataController dataController = DataController.getInstance();
            Membership membership = dataController.getMembership(membershipId);
            String externalReference = MembershipHelper.getExternalReference(membership);

            dialogAddMembershipToReservation(externalReference);
        }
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
