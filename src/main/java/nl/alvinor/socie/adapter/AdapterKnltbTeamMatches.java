/*
 * Binds a list of KNLTB team matches to list rows, recycling each row through a ViewHolder kept in
 * the view's tag. getView fills in the date, the day label and both team names, and bolds the name
 * of the team whose id matches currentTeamId. It fills the two labels from the home and away
 * points. A date header is shown on the first row and wherever a match falls on a different day
 * than the match before it, so the header groups runs of adjacent same-day matches.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;

public class AdapterKnltbTeamMatches extends ArrayAdapter<KnltbTeamMatch> {

    /**
     * Compared case-insensitively with each match's home and away team ids to decide which team
     * name is drawn bold.
     */
    private String currentTeamId;
    private final Context context;
    private final List<KnltbTeamMatch> knltbTeamMatches;

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public LinearLayout llHeader;
        public TextView tvDate;
        public TextView tvDay;
        public TextView tvHome;
        public TextView tvAway;
        public TextView tvLabelTop;
        public TextView tvLabelBottom;
    }

    public AdapterKnltbTeamMatches(Context context, List<KnltbTeamMatch> knltbTeamMatches, String currentTeamId) {
        super(context, R.layout.adapter_view_knltb_team_match, knltbTeamMatches);
        this.context = context;
        this.knltbTeamMatches = knltbTeamMatches;
        this.currentTeamId = currentTeamId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbTeamMatch knltbTeamMatch = knltbTeamMatches.get(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_knltb_team_match, null);
            ViewHolder holder = new ViewHolder();
            holder.llHeader = (LinearLayout) convertView.findViewById(R.id.llHeader);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            holder.tvHome = (TextView) convertView.findViewById(R.id.tvHome);
            holder.tvAway = (TextView) convertView.findViewById(R.id.tvAway);
            holder.tvLabelTop = (TextView) convertView.findViewById(R.id.tvLabelTop);
            holder.tvLabelBottom = (TextView) convertView.findViewById(R.id.tvLabelBottom);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A recycled row may still carry bold from an earlier match, so both names are reset to
        // normal before at most one is bolded.
        holder.tvHome.setTypeface(null, Typeface.NORMAL);
        holder.tvAway.setTypeface(null, Typeface.NORMAL);

        // Home is checked first, so if both ids matched, only the home name would be bold.
        if (knltbTeamMatch.getHomeTeamId().equalsIgnoreCase(currentTeamId)) {
            holder.tvHome.setTypeface(null, Typeface.BOLD);
        } else if (knltbTeamMatch.getAwayTeamId().equalsIgnoreCase(currentTeamId)) {
            holder.tvAway.setTypeface(null, Typeface.BOLD);
        }
        holder.tvDate.setText(DateHelper.getDateNoTime(context, knltbTeamMatch.getMatchDate()));
        holder.tvDay.setText(context.getString(R.string.knltb_day, knltbTeamMatch.getDayCount()));
        holder.tvHome.setText(knltbTeamMatch.getHomeTeamName());
        holder.tvAway.setText(knltbTeamMatch.getAwayTeamName());
        // Scores show only when both points are known; otherwise the else branch clears the labels
        // so a recycled row does not keep old scores.
        if (knltbTeamMatch.getHomeTeamPoints() != null && knltbTeamMatch.getAwayTeamPoints() != null) {
            holder.tvLabelTop.setTypeface(null, Typeface.NORMAL);
            holder.tvLabelBottom.setTypeface(null, Typeface.NORMAL);
            // A 0–0 result is shown as a dash on both labels rather than as numbers.
            if (knltbTeamMatch.getHomeTeamPoints() == 0 && knltbTeamMatch.getAwayTeamPoints() == 0) {
                holder.tvLabelTop.setText("-");
                holder.tvLabelBottom.setText("-");
            } else {
                holder.tvLabelTop.setText(String.valueOf(knltbTeamMatch.getHomeTeamPoints()));
                holder.tvLabelBottom.setText(String.valueOf(knltbTeamMatch.getAwayTeamPoints()));
                // The higher score is bolded, e.g. 5 home and 1 away bolds the top label; on a
                // draw such as 3–3 neither branch runs and both labels stay normal from the reset
                // above.
                if (knltbTeamMatch.getHomeTeamPoints() > knltbTeamMatch.getAwayTeamPoints()) {
                    holder.tvLabelTop.setTypeface(null, Typeface.BOLD);
                    holder.tvLabelBottom.setTypeface(null, Typeface.NORMAL);
                } else if (knltbTeamMatch.getHomeTeamPoints() < knltbTeamMatch.getAwayTeamPoints()) {
                    holder.tvLabelTop.setTypeface(null, Typeface.NORMAL);
                    holder.tvLabelBottom.setTypeface(null, Typeface.BOLD);
                }
            }
        } else {
            holder.tvLabelTop.setText(null);
            holder.tvLabelBottom.setText(null);
        }
        // The list order decides the grouping: a header appears at row 0 and at each row whose
        // date is not on the same day as the previous row's date.
        if(position == 0) {
            holder.llHeader.setVisibility(View.VISIBLE);
        } else if(!DateHelper.onSameDay(knltbTeamMatches.get(position - 1).getMatchDate(), knltbTeamMatch.getMatchDate())) {
            holder.llHeader.setVisibility(View.VISIBLE);
        } else {
            holder.llHeader.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (knltbTeamMatches == null) {
            return 0;
        } else {
            return knltbTeamMatches.size();
        }
    }
}
