/*
 * Builds the dialog view once in onCreateDialog and keeps its text views in fields. onResume then
 * fills them from the result set by the caller, so the content is rebuilt each time the dialog
 * resumes. The header shows the formatted begin date, the match result, the player names and the
 * set scores. It bolds each set's winning score and the names of the side that won more sets. Each
 * player gets an inflated row with rating and result, coloured by comparing the two numbers.
 * Tapping a row that has a player number closes the dialog and opens ActKnltbPlayer.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.ActKnltbPlayer;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.nested.KnltbSet;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Shows one team match result: a header with the players and up to three set scores, then one row
 * per player. setKnltbTeamMatchResult must be called before the dialog resumes; if no result is
 * set, for example after the fragment was recreated, the dialog closes itself in onResume.
 */
public class DialogKnltbTeamMatchResult extends DialogFragment
{
    private KnltbTeamMatchResult knltbTeamMatchResult;

    /**
     * Kept as a field because the share listener looks up llMatch inside it when clicked, long
     * after onCreateDialog has returned.
     */
    private View dialogView;

    private LinearLayout llPlayers;

    private TextView tvCategory;
    private TextView tvMatchResult;
    private TextView tvHome1;
    private TextView tvHome2;
    private TextView tvAway1;
    private TextView tvAway2;
    private TextView tvHomeSet1;
    private TextView tvHomeSet2;
    private TextView tvHomeSet3;
    private TextView tvAwaySet1;
    private TextView tvAwaySet2;
    private TextView tvAwaySet3;


    /**
     * Only inflates and wires views. All data binding is left to onResume, so this method works
     * even when no result has been set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final AlertDialog.Builder builder;

        dialogView = inflater.inflate(R.layout.dialog_knltb_team_match_result, null);

        // Resolve views that have to be updated.
        tvCategory = ((TextView) dialogView.findViewById(R.id.tvCategory));
        tvMatchResult = ((TextView) dialogView.findViewById(R.id.tvMatchResult));
        tvHome1 = ((TextView) dialogView.findViewById(R.id.tvHome1));
        tvHome2 = ((TextView) dialogView.findViewById(R.id.tvHome2));
        tvAway1 = ((TextView) dialogView.findViewById(R.id.tvAway1));
        tvAway2 = ((TextView) dialogView.findViewById(R.id.tvAway2));
        tvHomeSet1 = ((TextView) dialogView.findViewById(R.id.tvHomeSet1));
        tvHomeSet2 = ((TextView) dialogView.findViewById(R.id.tvHomeSet2));
        tvHomeSet3 = ((TextView) dialogView.findViewById(R.id.tvHomeSet3));
        tvAwaySet1 = ((TextView) dialogView.findViewById(R.id.tvAwaySet1));
        tvAwaySet2 = ((TextView) dialogView.findViewById(R.id.tvAwaySet2));
        tvAwaySet3 = ((TextView) dialogView.findViewById(R.id.tvAwaySet3));
        llPlayers = (LinearLayout) dialogView.findViewById(R.id.llPlayers);

        ((TextView) dialogView.findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the llMatch subtree is passed for sharing, not the whole dialog view; the
                // analytics event is logged after the share call.
                ImageHelper.shareViewAsImage(DialogKnltbTeamMatchResult.this, dialogView.findViewById(R.id.llMatch));
                UtilAnalytics.logEvent(getActivity(), "KNLTB Match Shared");
            }
        });

        // Clicking on the close button will simply close the dialog.
        ((TextView) dialogView.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);

        // Set the custom message view.
        builder.setView(dialogView);

        // Create the AlertDialog.
        return builder.create();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Dismissing here keeps the init methods below from reading a null result. This happens
        // whenever the fragment resumes without a result, for example after recreation, where the
        // field starts out null.
        if (knltbTeamMatchResult == null) {
            dismiss();
            return;
        }

        // Initialize the header first, before adding the players.
        initMatchHeader();

        // Finish by initializing the player sections.
        initPlayerResult();
    }


    /**
     * Stores the object by reference, so later changes to it show up the next time onResume binds
     * the views.
     */
    public void setKnltbTeamMatchResult(KnltbTeamMatchResult knltbTeamMatchResult) {
        this.knltbTeamMatchResult = knltbTeamMatchResult;
    }


    /**
     * Preconditions: getPlayers() holds exactly 2 players (home then away) or at least 4 (home 1,
     * home 2, away 1, away 2). Any other size, such as 3, throws an index error in the else
     * branch. getSets() must not be null.
     */
    private void initMatchHeader() {
        // tvCategory receives the match's begin date, formatted by DateHelper.
        tvCategory.setText(DateHelper.getSimpleDateFormat(getActivity(), knltbTeamMatchResult.getBeginDate()));
        tvMatchResult.setText(knltbTeamMatchResult.getMatchResult());

        int setsWonHome = 0;
        int setsWonAway = 0;

        // The second-name views are hidden for 2 players and made visible again otherwise, because
        // the same views are reused when onResume runs again.
        if (knltbTeamMatchResult.getPlayers().size() == 2) {
            tvHome1.setText(knltbTeamMatchResult.getPlayers().get(0).getFullName());
            tvAway1.setText(knltbTeamMatchResult.getPlayers().get(1).getFullName());

            tvHome2.setVisibility(View.GONE);
            tvAway2.setVisibility(View.GONE);
        }
        else {
            tvHome1.setText(knltbTeamMatchResult.getPlayers().get(0).getFullName());
            tvHome2.setText(knltbTeamMatchResult.getPlayers().get(1).getFullName());
            tvAway1.setText(knltbTeamMatchResult.getPlayers().get(2).getFullName());
            tvAway2.setText(knltbTeamMatchResult.getPlayers().get(3).getFullName());

            tvHome2.setVisibility(View.VISIBLE);
            tvAway2.setVisibility(View.VISIBLE);
        }

        // All six set views are first made visible and reset to normal weight, so bolding from an
        // earlier pass does not linger. Only this pass's winning scores are then bolded.
        if (knltbTeamMatchResult.getSets().size() > 0) {
            tvHomeSet1.setVisibility(View.VISIBLE);
            tvHomeSet1.setTypeface(null, Typeface.NORMAL);
            tvAwaySet1.setVisibility(View.VISIBLE);
            tvAwaySet1.setTypeface(null, Typeface.NORMAL);
            tvHomeSet2.setVisibility(View.VISIBLE);
            tvHomeSet2.setTypeface(null, Typeface.NORMAL);
            tvAwaySet2.setVisibility(View.VISIBLE);
            tvAwaySet2.setTypeface(null, Typeface.NORMAL);
            tvHomeSet3.setVisibility(View.VISIBLE);
            tvHomeSet3.setTypeface(null, Typeface.NORMAL);
            tvAwaySet3.setVisibility(View.VISIBLE);
            tvAwaySet3.setTypeface(null, Typeface.NORMAL);

            tvHomeSet1.setText(String.valueOf(knltbTeamMatchResult.getSets().get(0).getHome()));
            tvAwaySet1.setText(String.valueOf(knltbTeamMatchResult.getSets().get(0).getAway()));

            // Update our sets won count.
            if (knltbTeamMatchResult.getSets().get(0).getHome() > knltbTeamMatchResult.getSets().get(0).getAway()) {
                ++setsWonHome;
                tvHomeSet1.setTypeface(null, Typeface.BOLD);
            }
            else if (knltbTeamMatchResult.getSets().get(0).getHome() < knltbTeamMatchResult.getSets().get(0).getAway()) {
                ++setsWonAway;
                tvAwaySet1.setTypeface(null, Typeface.BOLD);
            }

            // Show the second set, if any.
            if (knltbTeamMatchResult.getSets().size() > 1) {
                tvHomeSet2.setText(String.valueOf(knltbTeamMatchResult.getSets().get(1).getHome()));
                tvAwaySet2.setText(String.valueOf(knltbTeamMatchResult.getSets().get(1).getAway()));

                // Update our sets won count.
                if (knltbTeamMatchResult.getSets().get(1).getHome() > knltbTeamMatchResult.getSets().get(1).getAway()) {
                    ++setsWonHome;
                    tvHomeSet2.setTypeface(null, Typeface.BOLD);
                }
                else if (knltbTeamMatchResult.getSets().get(1).getHome() < knltbTeamMatchResult.getSets().get(1).getAway()) {
                    ++setsWonAway;
                    tvAwaySet2.setTypeface(null, Typeface.BOLD);
                }

                // Show the third set, if any.
                if (knltbTeamMatchResult.getSets().size() > 2) {
                    tvHomeSet3.setText(String.valueOf(knltbTeamMatchResult.getSets().get(2).getHome()));
                    tvAwaySet3.setText(String.valueOf(knltbTeamMatchResult.getSets().get(2).getAway()));

                    // Update our sets won count.
                    if (knltbTeamMatchResult.getSets().get(2).getHome() > knltbTeamMatchResult.getSets().get(2).getAway()) {
                        ++setsWonHome;
                        tvHomeSet3.setTypeface(null, Typeface.BOLD);
                    }
                    else if (knltbTeamMatchResult.getSets().get(2).getHome() < knltbTeamMatchResult.getSets().get(2).getAway()) {
                        ++setsWonAway;
                        tvAwaySet3.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        }
        else {
            tvHomeSet1.setVisibility(View.GONE);
            tvHomeSet2.setVisibility(View.GONE);
            tvHomeSet3.setVisibility(View.GONE);
            tvAwaySet1.setVisibility(View.GONE);
            tvAwaySet2.setVisibility(View.GONE);
            tvAwaySet3.setVisibility(View.GONE);
        }

        // Names are reset to normal first, so an equal sets count leaves both sides plain.
        // Example: sets 6-4, 3-6, 7-5 give setsWonHome 2 and setsWonAway 1, so both home names
        // turn bold. With only 6-4 and 4-6 the count is 1-1 and no name is bold. With no sets,
        // both counts stay 0 and no name is bold.
        tvHome1.setTypeface(null, Typeface.NORMAL);
        tvHome2.setTypeface(null, Typeface.NORMAL);
        tvAway1.setTypeface(null, Typeface.NORMAL);
        tvAway2.setTypeface(null, Typeface.NORMAL);

        if (setsWonHome > setsWonAway) {
            tvHome1.setTypeface(null, Typeface.BOLD);
            tvHome2.setTypeface(null, Typeface.BOLD);
        }
        else if (setsWonHome < setsWonAway) {
            tvAway1.setTypeface(null, Typeface.BOLD);
            tvAway2.setTypeface(null, Typeface.BOLD);
        }
    }


    /**
     * Clears llPlayers first, so repeated onResume calls do not append duplicate rows. Rows follow
     * the order of getPlayers(), the same order the header uses.
     */
    private void initPlayerResult() {
        LayoutInflater inflater;

        inflater = getActivity().getLayoutInflater();
        LinearLayout linearLayout;

        llPlayers.removeAllViews();

        // Add a row for every player.
        for (final KnltbPlayer player : knltbTeamMatchResult.getPlayers()) {
            final KnltbPlayer knltbPlayer = player;
            linearLayout = (LinearLayout) inflater.inflate(R.layout.view_knltb_player, null);

            ((TextView) linearLayout.findViewById(R.id.tvPlayer)).setText(knltbPlayer.getFullName());
            ((TextView) linearLayout.findViewById(R.id.tvPlayerSub)).setText(getString(R.string.common_separate_string_round_brackets, knltbPlayer.getTennisBondsnummer(), MembershipHelper.getGender(getActivity(), knltbPlayer.getGender())));
            ((TextView) linearLayout.findViewById(R.id.tvRating)).setText(knltbPlayer.getMatchRating());
            ((TextView) linearLayout.findViewById(R.id.tvResult)).setText(knltbPlayer.getMatchRatingResult());

            // The colour is applied after the text is set, so the row still shows the result when
            // no colour can be worked out.
            setColorForResult((TextView) linearLayout.findViewById(R.id.tvResult), knltbPlayer);

            // Rows without a player number get no click listener, since the player screen is
            // opened by that number.
            if (knltbPlayer.getTennisBondsnummer() != null) {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the player activity starts, so returning from
                        // that activity does not show this dialog again.
                        dismiss();
                        onPlayerClicked(knltbPlayer.getTennisBondsnummer());
                    }
                });
            }

            llPlayers.addView(linearLayout);
        }
    }


    /**
     * Removes commas from both strings and compares them as integers. When the rating number is
     * greater than the result, the result text turns green; otherwise it turns red. Example:
     * rating "8,1234" and result "7,9876" become 81234 and 79876, so green. Equal values such as
     * "7,5000" and "7,5000" give red. If either value is null, the colour is left unchanged.
     */
    private void setColorForResult(TextView tvResult, KnltbPlayer knltbPlayer) {
        try {
            if (knltbPlayer.getMatchRating() != null && knltbPlayer.getMatchRatingResult() != null) {
                int rating = Integer.parseInt(knltbPlayer.getMatchRating().replace(",", ""));
                int result = Integer.parseInt(knltbPlayer.getMatchRatingResult().replace(",", ""));

                if (rating > result) {
                    tvResult.setTextColor(getResources().getColor(R.color.txt_green));
                }
                else {
                    tvResult.setTextColor(getResources().getColor(R.color.txt_red));
                }
            }
        }
        catch( Exception e) {

        }
    }


    /**
     * The number travels under the extra key "tennisBondsnummer", so the started activity has to
     * read that same key.
     */
    private void onPlayerClicked(String playerId) {
        Intent intent = new Intent(getActivity(), ActKnltbPlayer.class);

        Bundle bundle = new Bundle();
        bundle.putString("tennisBondsnummer", playerId);

        intent.putExtras(bundle);
        startActivity(intent);
    }
}
