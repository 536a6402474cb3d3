/*
 * Shows each KNLTB team as a row with its name, competition, league and table position, reusing
 * recycled rows through a ViewHolder kept in the tag.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.KnltbTeam;

public class AdapterKnltbTeams extends ArrayAdapter<KnltbTeam> {

    private final Context context;
    private final List<KnltbTeam> knltbTeams;

    static class ViewHolder {
        public TextView tvName;
        public TextView tvCompetition;
        public TextView tvLeague;
        public TextView tvPosition;
    }

    /**
     * The list arrives untyped and is cast without a check, so every element must be a KnltbTeam,
     * or getView throws ClassCastException when it reads that element.
     */
    public AdapterKnltbTeams(Context context, List<?> knltbTeams) {
        super(context, R.layout.adapter_view_knltb_team, (List<KnltbTeam>) knltbTeams);
        this.context = context;
        this.knltbTeams = (List<KnltbTeam>) knltbTeams;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbTeam team = knltbTeams.get(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_knltb_team, null);
            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvCompetition = (TextView) convertView.findViewById(R.id.tvCompetition);
            holder.tvLeague = (TextView) convertView.findViewById(R.id.tvLeague);
            holder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvName.setText(team.getTeamName());
        holder.tvCompetition.setText(team.getCompetitionName());
        holder.tvLeague.setText(team.getLeagueName());
        // The position is prefixed with a hash, e.g. 2 shows as "#2".
        holder.tvPosition.setText("#" + team.getTeamPosition());


        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (knltbTeams == null) {
            return 0;
        } else {
            return knltbTeams.size();
        }
    }
}
