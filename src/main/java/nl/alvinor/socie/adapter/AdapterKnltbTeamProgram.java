/*
 * Binds a team's scheduled matches to the same row layout the match results use, with recycled
 * rows holding their views in a ViewHolder tag. Each row shows the date, the day label and the
 * team names, with the current team's name bolded. In place of a score it shows the begin time and
 * the court type. Date headers are shown on the first row and wherever the day changes from the
 * previous row.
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
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;

public class AdapterKnltbTeamProgram extends ArrayAdapter<KnltbTeamProgram> {

    /**
     * Matched case-insensitively against the home and away team ids to pick the bold name.
     */
    private String currentTeamId;
    private final Context context;
    private final List<KnltbTeamProgram> knltbTeamMatches;

    static class ViewHolder {
        public LinearLayout llHeader;
        public TextView tvDate;
        public TextView tvDay;
        public TextView tvHome;
        public TextView tvAway;
        public TextView tvLabelTop;
        public TextView tvLabelBottom;
    }

    public AdapterKnltbTeamProgram(Context context, List<KnltbTeamProgram> knltbTeamMatches, String currentTeamId) {
        // Shares its layout with AdapterKnltbTeamMatches, so both adapters depend on the same view
        // ids.
        super(context, R.layout.adapter_view_knltb_team_match, knltbTeamMatches);
        this.context = context;
        this.knltbTeamMatches = knltbTeamMatches;
        this.currentTeamId = currentTeamId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbTeamProgram knltbTeamMatch = knltbTeamMatches.get(position);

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
        // Both names are reset first because recycled rows may still be bold from an earlier item.
        holder.tvHome.setTypeface(null, Typeface.NORMAL);
        holder.tvAway.setTypeface(null, Typeface.NORMAL);
        if (knltbTeamMatch.getHomeTeamId().equalsIgnoreCase(currentTeamId)) {
            holder.tvHome.setTypeface(null, Typeface.BOLD);
        } else if (knltbTeamMatch.getAwayTeamId().equalsIgnoreCase(currentTeamId)) {
            holder.tvAway.setTypeface(null, Typeface.BOLD);
        }
        holder.tvDate.setText(DateHelper.getDateNoTime(context, knltbTeamMatch.getMatchDate()));
        holder.tvDay.setText(context.getString(R.string.knltb_day, knltbTeamMatch.getDayCount()));
        holder.tvHome.setText(knltbTeamMatch.getHomeTeamName());
        holder.tvAway.setText(knltbTeamMatch.getAwayTeamName());
        // Without a begin date both labels are cleared, so a recycled row does not show another
        // match's time or court.
        if (knltbTeamMatch.getBeginDate() != null) {
            holder.tvLabelTop.setText(DateHelper.getTimeOfDate(knltbTeamMatch.getBeginDate()));
            holder.tvLabelBottom.setText(knltbTeamMatch.getCourtType());
        } else {
            holder.tvLabelTop.setText(null);
            holder.tvLabelBottom.setText(null);
        }
        // A header shows at row 0 and wherever this row's date is on a different day from the
        // previous row's, so grouping follows the list order.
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
