/*
 * Builds a dialog with one match's details, reading the match from DataController; the arguments
 * bundle only carries the showActivityType and isUpcoming flags. onCreateDialog inflates the
 * layout and fills each text view, hiding it when its value is null. It shows either the start
 * time (upcoming) or the two scores (played), and wires two optional buttons: one opens a calendar
 * editor for a match on a later day, the other opens ActDetailTeam for the group that matches the
 * match's team. hasTeamWon decides which score is drawn bold.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import nl.alvinor.socie.ActDetailTeam;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.util.UtilAnalytics;

public class DialogTeamMatch extends DialogFragment {

    /**
     * Empty public constructor, which the framework needs to recreate the fragment after a
     * configuration change.
     */
    public DialogTeamMatch() {
    }

    @Override
    public Dialog onCreateDialog(Bundle mSavedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_match, null);
        Bundle bundle = getArguments();
        // A missing flag means the activity type is hidden and the match is treated as upcoming.
        boolean showActivityType = bundle.getBoolean("showActivityType", false);
        boolean isUpcoming = bundle.getBoolean("isUpcoming", true);
        // The match must be stored in DataController before this dialog is shown. When none is
        // stored (the dialog is brought back in a new process), it closes again at once.
        final Match match = DataController.getInstance().getTmpMatch();

        if (match == null) {
            dismiss();
            // Returning the base dialog here keeps the code below from using the null match;
            // dismiss has already been requested.
            return super.onCreateDialog(mSavedInstanceState);
        }

        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvActivity = (TextView) view.findViewById(R.id.tvActivity);
        TextView tvCanceled = (TextView) view.findViewById(R.id.tvCanceled);
        TextView tvLocation = (TextView) view.findViewById(R.id.tvLocation);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        LinearLayout llScore = (LinearLayout) view.findViewById(R.id.llScore);
        TextView tvScore1 = (TextView) view.findViewById(R.id.tvScore1);
        TextView tvScore2 = (TextView) view.findViewById(R.id.tvScore2);
        TextView tvTeam1 = (TextView) view.findViewById(R.id.tvTeam1);
        TextView tvTeam2 = (TextView) view.findViewById(R.id.tvTeam2);
        TextView tvEventCode = (TextView) view.findViewById(R.id.tvEventCode);
        TextView tvLockerRoom = (TextView) view.findViewById(R.id.tvLockerRoom);
        TextView tvLockerRoomHome = (TextView) view.findViewById(R.id.tvLockerRoomHome);
        TextView tvLockerRoomAway = (TextView) view.findViewById(R.id.tvLockerRoomAway);
        TextView tvInfoText1 = (TextView) view.findViewById(R.id.tvInfoText1);
        TextView tvInfoText2 = (TextView) view.findViewById(R.id.tvInfoText2);
        TextView tvInfoText3 = (TextView) view.findViewById(R.id.tvInfoText3);
        TextView btnTeam = (TextView) view.findViewById(R.id.btnTeam);
        TextView btnSave = (TextView) view.findViewById(R.id.btnSave);

        tvDate.setText(DateHelper.getDateNoTime(getActivity(), match.getBeginDate()));

        if (showActivityType && match.getActivity() != null) {
            tvActivity.setText(match.getActivity());
            tvActivity.setVisibility(View.VISIBLE);
        } else {
            tvActivity.setVisibility(View.GONE);
        }

        if (match.isCanceled()) {
            tvCanceled.setVisibility(View.VISIBLE);
        } else {
            tvCanceled.setVisibility(View.GONE);
        }

        if (match.getLocation() != null) {
            tvLocation.setText(match.getLocation());
            tvLocation.setVisibility(View.VISIBLE);
        } else {
            tvLocation.setVisibility(View.GONE);
        }

        tvTeam1.setText(match.getHometeam());
        tvTeam2.setText(match.getAwayteam());
        // Both names are reset to the default color first, because further down at most one of
        // them is turned green.
        tvTeam1.setTextColor(getResources().getColor(R.color.txt_default));
        tvTeam2.setTextColor(getResources().getColor(R.color.txt_default));

        // Upcoming matches show the start time, or a to-be-announced text when the time is not
        // known, and hide the score row; played matches hide the time and show both scores.
        if (isUpcoming) {
            tvTime.setVisibility(View.VISIBLE);
            llScore.setVisibility(View.GONE);

            if (match.isTimeAnnounced()) {
                tvTime.setText(DateHelper.getTimeOfDate(match.getBeginDate()));
            } else {
                tvTime.setText(R.string.team_schedule_tba);
            }
        } else {
            tvTime.setVisibility(View.GONE);
            llScore.setVisibility(View.VISIBLE);
            tvScore1.setTextColor(getResources().getColor(R.color.txt_default));
            tvScore2.setTextColor(getResources().getColor(R.color.txt_default));

            tvTeam1.setText(match.getHometeam());
            tvScore1.setText(match.getHomescore());
            // A side is bold only when both scores parse and its score is strictly higher, so a
            // 2-2 draw leaves both sides normal.
            if (hasTeamWon(match.getHomescore(), match.getAwayscore())) {
                tvTeam1.setTypeface(null, Typeface.BOLD);
                tvScore1.setTypeface(null, Typeface.BOLD);
            } else {
                tvTeam1.setTypeface(null, Typeface.NORMAL);
                tvScore1.setTypeface(null, Typeface.NORMAL);
            }

            tvTeam2.setText(match.getAwayteam());
            tvScore2.setText(match.getAwayscore());
            if (hasTeamWon(match.getAwayscore(), match.getHomescore())) {
                tvTeam2.setTypeface(null, Typeface.BOLD);
                tvScore2.setTypeface(null, Typeface.BOLD);
            } else {
                tvTeam2.setTypeface(null, Typeface.NORMAL);
                tvScore2.setTypeface(null, Typeface.NORMAL);
            }
        }

        // Only one side is turned green: when isHomeTeam and isAwayTeam are both true, the outer
        // test fails and neither side changes; when exactly one is true, that side's name and
        // score turn green. For upcoming matches the score row is hidden, so the score color has
        // no visible effect there.
        if (!match.isHomeTeam() || !match.isAwayTeam()) {
            if (match.isHomeTeam()) {
                tvTeam1.setTextColor(getResources().getColor(R.color.txt_green));
                tvScore1.setTextColor(getResources().getColor(R.color.txt_green));
            } else if (match.isAwayTeam()) {
                tvTeam2.setTextColor(getResources().getColor(R.color.txt_green));
                tvScore2.setTextColor(getResources().getColor(R.color.txt_green));
            }
        }

        if (match.getEventCode() != null) {
            tvEventCode.setText(match.getEventCode());
            tvEventCode.setVisibility(View.VISIBLE);
        } else {
            tvEventCode.setVisibility(View.GONE);
        }

        // The locker-room heading shows when at least one of the two rooms is known; each room
        // line below is then shown or hidden on its own.
        if (match.getLockerRoomHome() == null && match.getLockerRoomAway() == null) {
            tvLockerRoom.setVisibility(View.GONE);
        } else {
            tvLockerRoom.setVisibility(View.VISIBLE);
        }

        if (match.getLockerRoomHome() != null) {
            // The room value is inserted into a formatted string resource.
            tvLockerRoomHome.setText(getString(R.string.matches_dialog_locker_home, match.getLockerRoomHome()));
            tvLockerRoomHome.setVisibility(View.VISIBLE);
        } else {
            tvLockerRoomHome.setVisibility(View.GONE);
        }

        if (match.getLockerRoomAway() != null) {
            tvLockerRoomAway.setText(getString(R.string.matches_dialog_locker_away, match.getLockerRoomAway()));
            tvLockerRoomAway.setVisibility(View.VISIBLE);
        } else {
            tvLockerRoomAway.setVisibility(View.GONE);
        }

        if (match.getInfoText1() != null) {
            tvInfoText1.setText(match.getInfoText1());
            tvInfoText1.setVisibility(View.VISIBLE);
        } else {
            tvInfoText1.setVisibility(View.GONE);
        }

        if (match.getInfoText2() != null) {
            tvInfoText2.setText(match.getInfoText2());
            tvInfoText2.setVisibility(View.VISIBLE);
        } else {
            tvInfoText2.setVisibility(View.GONE);
        }

        if (match.getInfoText3() != null) {
            tvInfoText3.setText(match.getInfoText3());
            tvInfoText3.setVisibility(View.VISIBLE);
        } else {
            tvInfoText3.setVisibility(View.GONE);
        }

        // The save button appears only for matches on a later day: the start must be in the future
        // and not on today's date, so a match later today gets no button, and neither does a match
        // with no start date.
        if (match.getBeginDate() != null && match.getBeginDate().after(new Date()) && !DateHelper.onSameDay(new Date(), match.getBeginDate())) {
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_EDIT with the calendar event item type asks a calendar app to open a
                    // new event, prefilled with the title "home - away" and the start time in
                    // epoch milliseconds; no end time is passed.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", match.getHometeam() + " - " + match.getAwayteam());
                    intent.putExtra("beginTime", match.getBeginDate().getTime());

                    // startActivity throws when no app handles the intent; the catch logs this,
                    // and the analytics event is logged only after a successful start.
                    try {
                        startActivity(intent);
                        UtilAnalytics.logEvent(getActivity(), "Calendar Item Saved");
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
            });
        } else {
            btnSave.setVisibility(View.GONE);
        }

        // The FavoriteTeam is built only as a lookup key from the match's activity, category and
        // team codes; the team button is shown only when DataController finds a group for it.
        final FavoriteTeam favoriteTeam = new FavoriteTeam();
        favoriteTeam.setActivitycode(match.getActivitycode());
        favoriteTeam.setActivitycatcode(match.getActivitycatcode());
        favoriteTeam.setTeamcode(match.getTeamCode());

        final Group group = DataController.getInstance().getGroupByFavoriteTeam(favoriteTeam);

        if (group != null) {
            btnTeam.setVisibility(View.VISIBLE);

            // Only the group id is captured for the click handler, and it is passed to
            // ActDetailTeam under "group_id".
            final String group_id = group.get_id();

            btnTeam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActDetailTeam.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("group_id", group_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The dialog closes once the team screen has been started.
                    dismiss();
                }
            });
        } else {
            btnTeam.setVisibility(View.GONE);
        }

        // The builder gets no buttons of its own; the only actions are the two text views wired
        // above.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(view);

        return builder.create();
    }

    /**
     * Parses both scores as integers and returns whether score1 is strictly greater. Any parse
     * failure, such as a null or non-numeric score, gives false. For example, "3" against "1"
     * gives true, "1" against "1" gives false, and "-" against "0" gives false.
     */
    private boolean hasTeamWon(String score1, String score2) {
        boolean wonSet = false;

        try {
            wonSet = Integer.parseInt(score1) > Integer.parseInt(score2);
        } catch (Exception e) {
            wonSet = false;
        }

        return wonSet;
    }
}
