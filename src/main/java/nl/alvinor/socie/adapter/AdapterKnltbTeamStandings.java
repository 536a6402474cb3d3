/*
 * Binds a league standings table to list rows, each recycled through a ViewHolder stored in the
 * row's tag. Every row shows the position, team name, matches played, matches won and points, with
 * the current team's name bolded. Only the first row shows the header, and rows alternate between
 * white and the secondary colour by position.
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
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;

public class AdapterKnltbTeamStandings extends ArrayAdapter<KnltbTeamStanding> {

    /**
     * Compared case-insensitively with each standing's id to pick the bold row.
     */
    private String currentTeamId;
    private final Context context;
    private final List<KnltbTeamStanding> knltbTeamStandings;

    static class ViewHolder {
        public LinearLayout llHeader;
        public LinearLayout llStanding;
        public TextView tvPosition;
        public TextView tvName;
        public TextView tvPlayed;
        public TextView tvWon;
        public TextView tvPoints;
    }

    public AdapterKnltbTeamStandings(Context context, List<KnltbTeamStanding> knltbTeamStandings, String currentTeamId) {
        super(context, R.layout.adapter_view_knltb_team_standing, knltbTeamStandings);
        this.context = context;
        this.knltbTeamStandings = knltbTeamStandings;
        this.currentTeamId = currentTeamId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbTeamStanding knltbTeamStanding = knltbTeamStandings.get(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_knltb_team_standing, null);
            ViewHolder holder = new ViewHolder();
            holder.llHeader = (LinearLayout) convertView.findViewById(R.id.llHeader);
            holder.llStanding = (LinearLayout) convertView.findViewById(R.id.llStanding);
            holder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPlayed = (TextView) convertView.findViewById(R.id.tvPlayed);
            holder.tvWon = (TextView) convertView.findViewById(R.id.tvWon);
            holder.tvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Both branches set the typeface, so a recycled row never keeps bold from another team.
        if(knltbTeamStanding.getId().equalsIgnoreCase(currentTeamId)) {
            holder.tvName.setTypeface(null, Typeface.BOLD);
        } else {
            holder.tvName.setTypeface(null, Typeface.NORMAL);
        }
        // Position and points go through String.valueOf so that they are set as text.
        holder.tvPosition.setText(String.valueOf(knltbTeamStanding.getTeamPosition()));
        holder.tvName.setText(knltbTeamStanding.getTeamName());
        holder.tvPlayed.setText(knltbTeamStanding.getMatchesPlayed());
        holder.tvWon.setText(knltbTeamStanding.getMatchesWon());
        holder.tvPoints.setText(String.valueOf(knltbTeamStanding.getPointsWon()));

        // Only the first row shows the header; every other row hides it, including recycled rows
        // that showed it before.
        if(position == 0) {
            holder.llHeader.setVisibility(View.VISIBLE);
        } else {
            holder.llHeader.setVisibility(View.GONE);
        }

        // Even positions are white and odd ones secondary, e.g. row 0 white, row 1 secondary, row
        // 2 white.
        if(position % 2 == 0) {
            holder.llStanding.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.llStanding.setBackgroundColor(context.getResources().getColor(R.color.secondary));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        if (knltbTeamStandings == null) {
            return 0;
        } else {
            return knltbTeamStandings.size();
        }
    }
}
