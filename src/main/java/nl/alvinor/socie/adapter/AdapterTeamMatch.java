/*
 * Turns a list of matches into list rows, reusing each row's child views through a ViewHolder kept
 * as the row's tag. getView fills one row in order: a date header shown only when the day changes
 * from the previous item, an optional activity label, the cancelled and location lines, then
 * either the start time (upcoming mode) or both scores with the winning side in bold. Last, it
 * colours the side flagged as the own team green and can show a supplied team name in its place.
 * The mode flags are fixed at construction, and getCount and getView both read the same list.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.nested.Match;

/**
 * Custom adapter class for match items
 *
 */
public class AdapterTeamMatch extends ArrayAdapter<Match> {

    private final Context context;
    private final List<Match> matches;
    /**
     * Defaults matter per constructor: the first leaves showSportType false, so activity labels
     * stay hidden, and the second leaves teamName null, so team names are never replaced.
     */
    private boolean isUpcoming = true;
    private boolean showSportType = false;
    private String teamName;

    /**
     * Constructor
     */
    public AdapterTeamMatch(Context context, List<?> matches, boolean isUpcoming, String teamName) {
        // The list is cast unchecked to List<Match>, and the same reference is handed to the
        // superclass and kept in matches, so getView and getCount index the items the adapter was
        // built with.
        super(context, R.layout.adapter_view_team_match, (List<Match>) matches);
        this.context = context;
        this.matches = (List<Match>) matches;
        this.isUpcoming = isUpcoming;
        this.teamName = teamName;
    }

    /**
     * Variant for lists that can show the activity label per match; it sets no team name.
     */
    public AdapterTeamMatch(Context context, List<?> matches, boolean isUpcoming, boolean showSportType) {
        super(context, R.layout.adapter_view_team_match, (List<Match>) matches);
        this.context = context;
        this.matches = (List<Match>) matches;
        this.isUpcoming = isUpcoming;
        this.showSportType = showSportType;
    }

    /**
     * Method that executes each time a new item is not available in memory
     * or needs to be redrawn
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read from matches by position, so position must be below getCount.
        Match match = matches.get(position);

        // Only a freshly inflated row does the findViewById lookups; a recycled row already
        // carries its ViewHolder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_team_match, null);

            // Configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rlHeader = (RelativeLayout) convertView.findViewById(R.id.rlHeader);
            viewHolder.tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.tvActivity = (TextView) convertView.findViewById(R.id.tvActivity);
            viewHolder.tvCanceled = (TextView) convertView.findViewById(R.id.tvCanceled);
            viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.llScore = (LinearLayout) convertView.findViewById(R.id.llScore);
            viewHolder.tvTeam1 = (TextView) convertView.findViewById(R.id.tvTeam1);
            viewHolder.tvTeam2 = (TextView) convertView.findViewById(R.id.tvTeam2);
            viewHolder.tvScore1 = (TextView) convertView.findViewById(R.id.tvScore1);
            viewHolder.tvScore2 = (TextView) convertView.findViewById(R.id.tvScore2);

            convertView.setTag(viewHolder);
        }

        // Fill in the data
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Header
        if (position > 0 && !DateHelper.onSameDay(match.getBeginDate(), matches.get(position - 1).getBeginDate())) {
            // A header shows only when this match begins on a different day than the one above it,
            // and row 0 never gets one because position must be above 0. Example: rows 0 and 1 on
            // the same Saturday and row 2 on Sunday give a header only on row 2, showing Sunday's
            // date without time.
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText(DateHelper.getDateNoTime(context, match.getBeginDate()));
        } else {
            // Hiding is needed because a recycled row may still show the header of the item it
            // held before.
            holder.rlHeader.setVisibility(View.GONE);
        }

        // Sport type
        if (showSportType && match.getActivity() != null) {
            holder.tvActivity.setText(match.getActivity());
            holder.tvActivity.setVisibility(View.VISIBLE);
        } else {
            // Hidden when the flag is off or the match has no activity, so a recycled row never
            // keeps an old label.
            holder.tvActivity.setVisibility(View.GONE);
        }

        // No days for now..
        holder.tvDate.setVisibility(View.GONE);

        // Canceled
        if (match.isCanceled()) {
            holder.tvCanceled.setVisibility(View.VISIBLE);
        } else {
            holder.tvCanceled.setVisibility(View.GONE);
        }

        // Location
        if (match.getLocation() != null) {
            holder.tvLocation.setText(match.getLocation());
            holder.tvLocation.setVisibility(View.VISIBLE);
        } else {
            holder.tvLocation.setVisibility(View.GONE);
        }

        // Team names
        holder.tvTeam1.setText(match.getHometeam());
        holder.tvTeam2.setText(match.getAwayteam());
        // Both names are first reset to the default colour, because the own-team highlight further
        // down only ever sets green and a recycled row could still be green.
        holder.tvTeam1.setTextColor(context.getResources().getColor(R.color.txt_default));
        holder.tvTeam2.setTextColor(context.getResources().getColor(R.color.txt_default));

        if (isUpcoming) {
            // Hide score, show time
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.llScore.setVisibility(View.GONE);

            // Matches without an announced time show the to-be-announced string instead of a clock
            // time.
            if (match.isTimeAnnounced()) {
                holder.tvTime.setText(DateHelper.getTimeOfDate(match.getBeginDate()));
            } else {
                holder.tvTime.setText(R.string.team_schedule_tba);
            }

        } else {
            // Hide time, show score
            holder.tvTime.setVisibility(View.GONE);
            holder.llScore.setVisibility(View.VISIBLE);

            // Score colours are reset here for the same recycling reason as the team names.
            holder.tvScore1.setTextColor(context.getResources().getColor(R.color.txt_default));
            holder.tvScore2.setTextColor(context.getResources().getColor(R.color.txt_default));

            holder.tvScore1.setText(match.getHomescore());

            // Each side is bold only when its parsed score is strictly higher. Example: home "3",
            // away "1" makes home bold and away normal; "2" against "2" leaves both normal.
            if (hasTeamWon(match.getHomescore(), match.getAwayscore())) {
                holder.tvTeam1.setTypeface(null, Typeface.BOLD);
                holder.tvScore1.setTypeface(null, Typeface.BOLD);
            } else {
                holder.tvTeam1.setTypeface(null, Typeface.NORMAL);
                holder.tvScore1.setTypeface(null, Typeface.NORMAL);
            }

            holder.tvScore2.setText(match.getAwayscore());

            if (hasTeamWon(match.getAwayscore(), match.getHomescore())) {
                holder.tvTeam2.setTypeface(null, Typeface.BOLD);
                holder.tvScore2.setTypeface(null, Typeface.BOLD);
            } else {
                holder.tvTeam2.setTypeface(null, Typeface.NORMAL);
                holder.tvScore2.setTypeface(null, Typeface.NORMAL);
            }

        }

        // Highlight for team
        if (!match.isHomeTeam() || !match.isAwayTeam()) {
            // The highlight block is skipped when the match flags both sides as the own team;
            // otherwise the home side is checked first, so a home-only flag colours the left name
            // and score, an away-only flag the right pair.
            if (match.isHomeTeam()) {
                // The supplied team name replaces the shown name only when it is non-null and
                // non-empty; otherwise the match's own name stays.
                if (teamName != null && teamName.length() > 0) {
                    holder.tvTeam1.setText(teamName);
                }
                holder.tvTeam1.setTextColor(context.getResources().getColor(R.color.txt_green));
                holder.tvScore1.setTextColor(context.getResources().getColor(R.color.txt_green));
            } else if (match.isAwayTeam()) {
                if (teamName != null && teamName.length() > 0) {
                    holder.tvTeam2.setText(teamName);
                }
                holder.tvTeam2.setTextColor(context.getResources().getColor(R.color.txt_green));
                holder.tvScore2.setTextColor(context.getResources().getColor(R.color.txt_green));
            }
        }

        return convertView;
    }

    /**
     * Returns true only when both strings parse as integers and the first is larger; a null or
     * non-numeric score throws inside the try and yields false, so neither side turns bold.
     */
    private boolean hasTeamWon(String teamScore, String opponentScore) {
        try {
            int team1Score = Integer.parseInt(teamScore);
            int team2Score = Integer.parseInt(opponentScore);
            return (team1Score > team2Score);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing.
        if (matches == null) {
            return 0;
        }

        return matches.size();
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        // Layout
        public RelativeLayout rlHeader;

        // Views
        public TextView tvHeader;
        public TextView tvActivity;
        public TextView tvDate;
        public TextView tvCanceled;
        public TextView tvLocation;
        public TextView tvTime;
        public LinearLayout llScore;
        public TextView tvTeam1;
        public TextView tvTeam2;
        public TextView tvScore1;
        public TextView tvScore2;
    }

}
