/*
 * Shows league standings as table rows, reusing child views through a ViewHolder kept in each
 * row's tag. getView colours the row background by position parity, writes position and team name,
 * and shows each statistic column only when its value is non-null. It joins goals for and against
 * into one column. It then applies either the highlight or the default colour set to every column,
 * so a recycled row never keeps the colours of the row it held before. The highlight goes to the
 * row flagged as the home team, unless the list was built for several home teams.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.nested.StandingRow;

/**
 * Custom adapter class for team standing items
 *
 */
public class AdapterTeamStandings extends ArrayAdapter<StandingRow> {

    private final Context context;
    private final List<StandingRow> standings;
    /**
     * When true, no row is highlighted, even ones flagged as the home team.
     */
    private boolean hasMultipleHomeTeams;


    private AllUnitedTeam allUnitedTeam;

    /**
     * Constructor
     */
    public AdapterTeamStandings(Context context, AllUnitedTeam allUnitedTeam, List<?> standings, boolean hasMultipleHomeTeams) {
        // The list is cast unchecked and the same reference goes to the superclass and to
        // standings, which getView and getCount read.
        super(context, R.layout.adapter_view_team_standing, (List<StandingRow>) standings);
        this.context = context;
        this.allUnitedTeam = allUnitedTeam;
        this.standings = (List<StandingRow>) standings;
        this.hasMultipleHomeTeams = hasMultipleHomeTeams;
    }

    /**
     * Method that executes each time a new item is not available in memory
     * or needs to be redrawn
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is read from standings by position, so position must be below getCount.
        StandingRow row = standings.get(position);

        // Lookups happen only for a freshly inflated row; recycled rows reuse the tagged
        // ViewHolder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_team_standing, null);

            // Configure view holder
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
            viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
            viewHolder.tvTeam = (TextView) convertView.findViewById(R.id.tvTeam);
            viewHolder.tvPlayed = (TextView) convertView.findViewById(R.id.tvPlayed);
            viewHolder.tvWon = (TextView) convertView.findViewById(R.id.tvWon);
            viewHolder.tvDraw = (TextView) convertView.findViewById(R.id.tvDraw);
            viewHolder.tvLost = (TextView) convertView.findViewById(R.id.tvLost);
            viewHolder.tvPenaltyPoints = (TextView) convertView.findViewById(R.id.tvPenaltyPoints);
            viewHolder.tvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
            viewHolder.tvGoals = (TextView) convertView.findViewById(R.id.tvGoals);

            convertView.setTag(viewHolder);
        }

        // Fill in the data
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Layout
        if (position % 2 == 0) {
            // Even positions (0, 2, 4) get the row background colour and odd positions white,
            // giving alternating stripes.
            holder.llContainer.setBackgroundResource(R.color.bg_row);
        } else {
            holder.llContainer.setBackgroundResource(R.color.white);
        }

        // Standing position
        holder.tvPosition.setText("#" + row.getPosition());

        // Team name
        holder.tvTeam.setText(row.getTeamname());

        // Every statistic column follows the same rule: null hides it, non-null shows the text as
        // given; the explicit GONE keeps a recycled row from showing a stale value.
        if (row.getTotalmatches() != null) {
            holder.tvPlayed.setText(row.getTotalmatches());
            holder.tvPlayed.setVisibility(View.VISIBLE);
        } else {
            holder.tvPlayed.setVisibility(View.GONE);
        }

        if (row.getWon() != null) {
            holder.tvWon.setText(row.getWon());
            holder.tvWon.setVisibility(View.VISIBLE);
        } else {
            holder.tvWon.setVisibility(View.GONE);
        }

        if (row.getDraw() != null) {
            holder.tvDraw.setText(row.getDraw());
            holder.tvDraw.setVisibility(View.VISIBLE);
        } else {
            holder.tvDraw.setVisibility(View.GONE);
        }

        if (row.getLost() != null) {
            holder.tvLost.setText(row.getLost());
            holder.tvLost.setVisibility(View.VISIBLE);
        } else {
            holder.tvLost.setVisibility(View.GONE);
        }

        if (row.getPenaltypoints() != null) {
            holder.tvPenaltyPoints.setText(row.getPenaltypoints());
            holder.tvPenaltyPoints.setVisibility(View.VISIBLE);
        } else {
            holder.tvPenaltyPoints.setVisibility(View.GONE);
        }

        if (row.getTotalpoints() != null) {
            holder.tvPoints.setText(row.getTotalpoints());
            holder.tvPoints.setVisibility(View.VISIBLE);
        } else {
            holder.tvPoints.setVisibility(View.GONE);
        }

        // Goal statistics
        if (row.getGoalsfor() != null && row.getGoalsagainst() != null) {
            // Both values must be non-null; for example "12" and "7" show as "12/7", and a missing
            // side hides the whole column.
            holder.tvGoals.setText(row.getGoalsfor() + "/" + row.getGoalsagainst());
            holder.tvGoals.setVisibility(View.VISIBLE);
        } else {
            holder.tvGoals.setVisibility(View.GONE);
        }

        // Highlight row if it's the home team
        if (!hasMultipleHomeTeams && row.isHometeam()) {
            // Highlighting needs both a single home team and the row's home-team flag.
            setRowHighlight(holder);
        } else {
            // Called for every other row so colours from a previously highlighted row are
            // overwritten.
            setRowDefault(holder);
        }

        return convertView;
    }

    /**
     * Paints all nine text columns green, matching the full set setRowDefault resets.
     */
    private void setRowHighlight(ViewHolder holder) {
        holder.tvPosition.setTextColor(context.getResources().getColor(R.color.txt_green));
        holder.tvTeam.setTextColor(context.getResources().getColor(R.color.txt_green));
        holder.tvPlayed.setTextColor(context.getResources().getColor(R.color.txt_green));
        holder.tvWon.setTextColor(context.getResources().getColor(R.color.txt_green));
        holder.tvDraw.setTextColor(context.getResources().getColor(R.color.txt_green));
        holder.tvLost.setTextColor(context.getResources().getColor(R.color.txt_green));
        holder.tvPenaltyPoints.setTextColor(context.getResources().getColor(R.color.txt_green));
        holder.tvPoints.setTextColor(context.getResources().getColor(R.color.txt_green));
        holder.tvGoals.setTextColor(context.getResources().getColor(R.color.txt_green));
    }

    /**
     * Restores the normal scheme: team name and points in the default colour, all other columns in
     * light gray.
     */
    private void setRowDefault(ViewHolder holder) {
        holder.tvPosition.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
        holder.tvTeam.setTextColor(context.getResources().getColor(R.color.txt_default));
        holder.tvPlayed.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
        holder.tvWon.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
        holder.tvDraw.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
        holder.tvLost.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
        holder.tvPenaltyPoints.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
        holder.tvPoints.setTextColor(context.getResources().getColor(R.color.txt_default));
        holder.tvGoals.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (standings == null) {
            return 0;
        }

        return standings.size();
    }

    /**
     * Holds the row container and its nine text columns, filled once per inflated row.
     */
    static class ViewHolder {
        // Layout
        public LinearLayout llContainer;

        // Views
        public TextView tvPosition;
        public TextView tvTeam;
        public TextView tvPlayed;
        public TextView tvWon;
        public TextView tvDraw;
        public TextView tvLost;
        public TextView tvPenaltyPoints;
        public TextView tvPoints;
        public TextView tvGoals;
    }

}
