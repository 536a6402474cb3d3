/*
 * Renders each team match result as a row of the match layout: match type, result text, two or
 * four player names and up to three set scores. getView takes the result at the given position,
 * builds or reuses a row with a ViewHolder, and writes names from each player's getFullName. It
 * then walks the sets in order, bolding each set's higher score and counting sets won so that the
 * winning side's names can be bolded. Because rows are recycled, visibility and typeface are reset
 * on every call before the new result is applied.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;

public class AdapterKnltbTeamMatchResults extends ArrayAdapter<KnltbTeamMatchResult> {

    private final Context context;
    private final List<KnltbTeamMatchResult> knltbTeamMatchResults;

    /**
     * Unlike the other two adapters, the list is typed here, so no unchecked cast is needed; it is
     * kept for getView and getCount as well as passed to ArrayAdapter.
     */
    public AdapterKnltbTeamMatchResults(Context context, List<KnltbTeamMatchResult> knltbTeamMatchResults) {
        super(context, R.layout.adapter_view_knltb_match, knltbTeamMatchResults);
        this.context = context;
        this.knltbTeamMatchResults = knltbTeamMatchResults;
    }

    /**
     * Builds one row. The findViewById lookups run only when a row is first inflated, and later
     * calls reuse the ViewHolder found in the tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        KnltbTeamMatchResult knltbTeamMatchResult = knltbTeamMatchResults.get(position);

        // New rows use the match layout inflated without a parent, with all twelve TextViews
        // cached in a ViewHolder set as the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_knltb_match, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);
            viewHolder.tvMatchResult = (TextView) convertView.findViewById(R.id.tvMatchResult);
            viewHolder.tvHome1 = (TextView) convertView.findViewById(R.id.tvHome1);
            viewHolder.tvHome2 = (TextView) convertView.findViewById(R.id.tvHome2);
            viewHolder.tvAway1 = (TextView) convertView.findViewById(R.id.tvAway1);
            viewHolder.tvAway2 = (TextView) convertView.findViewById(R.id.tvAway2);
            viewHolder.tvHomeSet1 = (TextView) convertView.findViewById(R.id.tvHomeSet1);
            viewHolder.tvHomeSet2 = (TextView) convertView.findViewById(R.id.tvHomeSet2);
            viewHolder.tvHomeSet3 = (TextView) convertView.findViewById(R.id.tvHomeSet3);
            viewHolder.tvAwaySet1 = (TextView) convertView.findViewById(R.id.tvAwaySet1);
            viewHolder.tvAwaySet2 = (TextView) convertView.findViewById(R.id.tvAwaySet2);
            viewHolder.tvAwaySet3 = (TextView) convertView.findViewById(R.id.tvAwaySet3);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The category line shows the result's match type.
        holder.tvCategory.setText(knltbTeamMatchResult.getMatchType());
        holder.tvMatchResult.setText(knltbTeamMatchResult.getMatchResult());

        // Two players means singles: index 0 is home, index 1 away, and the second name lines are
        // hidden. Otherwise the code reads four players, 0 and 1 home and 2 and 3 away, and shows
        // the second lines again in case the recycled row hid them.
        if (knltbTeamMatchResult.getPlayers().size() == 2) {
            holder.tvHome1.setText(knltbTeamMatchResult.getPlayers().get(0).getFullName());
            holder.tvAway1.setText(knltbTeamMatchResult.getPlayers().get(1).getFullName());
            holder.tvHome2.setVisibility(View.GONE);
            holder.tvAway2.setVisibility(View.GONE);
        } else {
            holder.tvHome1.setText(knltbTeamMatchResult.getPlayers().get(0).getFullName());
            holder.tvHome2.setText(knltbTeamMatchResult.getPlayers().get(1).getFullName());
            holder.tvAway1.setText(knltbTeamMatchResult.getPlayers().get(2).getFullName());
            holder.tvAway2.setText(knltbTeamMatchResult.getPlayers().get(3).getFullName());
            holder.tvHome2.setVisibility(View.VISIBLE);
            holder.tvAway2.setVisibility(View.VISIBLE);
        }

        // Counts of sets won per side, filled while the scores are written and compared after the
        // set block.
        int homeSets = 0;
        int awaySets = 0;
        // Every score cell is shown at normal weight and the cells for sets two and three are
        // blanked first, so a result with fewer sets does not keep text or bold left by the row's
        // previous result.
        if(knltbTeamMatchResult.getSets().size() > 0){
            holder.tvHomeSet1.setVisibility(View.VISIBLE);
            holder.tvHomeSet1.setTypeface(null, Typeface.NORMAL);
            holder.tvAwaySet1.setVisibility(View.VISIBLE);
            holder.tvAwaySet1.setTypeface(null, Typeface.NORMAL);
            holder.tvHomeSet2.setVisibility(View.VISIBLE);
            holder.tvHomeSet2.setTypeface(null, Typeface.NORMAL);
            holder.tvAwaySet2.setVisibility(View.VISIBLE);
            holder.tvAwaySet2.setTypeface(null, Typeface.NORMAL);
            holder.tvHomeSet3.setVisibility(View.VISIBLE);
            holder.tvHomeSet3.setTypeface(null, Typeface.NORMAL);
            holder.tvAwaySet3.setVisibility(View.VISIBLE);
            holder.tvAwaySet3.setTypeface(null, Typeface.NORMAL);
            holder.tvHomeSet2.setText("");
            holder.tvAwaySet2.setText("");
            holder.tvHomeSet3.setText("");
            holder.tvAwaySet3.setText("");
            holder.tvHomeSet1.setText(String.valueOf(knltbTeamMatchResult.getSets().get(0).getHome()));
            holder.tvAwaySet1.setText(String.valueOf(knltbTeamMatchResult.getSets().get(0).getAway()));
            // The higher score in a set is bolded and counts as a set won; an equal score counts
            // for neither side and bolds neither cell.
            if(knltbTeamMatchResult.getSets().get(0).getHome() > knltbTeamMatchResult.getSets().get(0).getAway()){
                homeSets++;
                holder.tvHomeSet1.setTypeface(null, Typeface.BOLD);
            } else if(knltbTeamMatchResult.getSets().get(0).getHome() < knltbTeamMatchResult.getSets().get(0).getAway()) {
                awaySets++;
                holder.tvAwaySet1.setTypeface(null, Typeface.BOLD);
            }
            // Sets two and three are read only if present, and any set after the third is ignored.
            // For example, sets 4-6, 6-2, 3-6 give homeSets 1 and awaySets 2.
            if(knltbTeamMatchResult.getSets().size() > 1) {
                holder.tvHomeSet2.setText(String.valueOf(knltbTeamMatchResult.getSets().get(1).getHome()));
                holder.tvAwaySet2.setText(String.valueOf(knltbTeamMatchResult.getSets().get(1).getAway()));
                if(knltbTeamMatchResult.getSets().get(1).getHome() > knltbTeamMatchResult.getSets().get(1).getAway()){
                    homeSets++;
                    holder.tvHomeSet2.setTypeface(null, Typeface.BOLD);
                } else if(knltbTeamMatchResult.getSets().get(1).getHome() < knltbTeamMatchResult.getSets().get(1).getAway()) {
                    awaySets++;
                    holder.tvAwaySet2.setTypeface(null, Typeface.BOLD);
                }
                if(knltbTeamMatchResult.getSets().size() > 2) {
                    holder.tvHomeSet3.setText(String.valueOf(knltbTeamMatchResult.getSets().get(2).getHome()));
                    holder.tvAwaySet3.setText(String.valueOf(knltbTeamMatchResult.getSets().get(2).getAway()));
                    if(knltbTeamMatchResult.getSets().get(2).getHome() > knltbTeamMatchResult.getSets().get(2).getAway()){
                        homeSets++;
                        holder.tvHomeSet3.setTypeface(null, Typeface.BOLD);
                    } else if(knltbTeamMatchResult.getSets().get(2).getHome() < knltbTeamMatchResult.getSets().get(2).getAway()) {
                        awaySets++;
                        holder.tvAwaySet3.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        } else {
            // No sets: all six score cells are hidden, and the counters stay at zero, so no names
            // are bolded.
            holder.tvHomeSet1.setVisibility(View.GONE);
            holder.tvHomeSet2.setVisibility(View.GONE);
            holder.tvHomeSet3.setVisibility(View.GONE);
            holder.tvAwaySet1.setVisibility(View.GONE);
            holder.tvAwaySet2.setVisibility(View.GONE);
            holder.tvAwaySet3.setVisibility(View.GONE);
        }

        // Name weights are reset first because a recycled row may have bolded the other side for
        // its previous result.
        holder.tvHome1.setTypeface(null, Typeface.NORMAL);
        holder.tvHome2.setTypeface(null, Typeface.NORMAL);
        holder.tvAway1.setTypeface(null, Typeface.NORMAL);
        holder.tvAway2.setTypeface(null, Typeface.NORMAL);

        // Winning more sets bolds both name lines of that side; with 4-6, 6-2, 3-6, 1 < 2 bolds
        // tvAway1 and tvAway2. A tie leaves every name normal.
        if (homeSets > awaySets) {
            holder.tvHome1.setTypeface(null, Typeface.BOLD);
            holder.tvHome2.setTypeface(null, Typeface.BOLD);
        } else if (homeSets < awaySets) {
            holder.tvAway1.setTypeface(null, Typeface.BOLD);
            holder.tvAway2.setTypeface(null, Typeface.BOLD);
        }

        return convertView;
    }

    /**
     * A null list counts as zero rows instead of being dereferenced.
     */
    @Override
    public int getCount() {
        if(knltbTeamMatchResults == null){
            return 0;
        }
        return knltbTeamMatchResults.size();
    }

    /**
     * Caches the row's TextViews so a recycled row is updated without walking its view tree.
     */
    static class ViewHolder {
        public TextView tvCategory;
        public TextView tvMatchResult;
        public TextView tvHome1;
        public TextView tvHome2;
        public TextView tvAway1;
        public TextView tvAway2;
        public TextView tvHomeSet1;
        public TextView tvHomeSet2;
        public TextView tvHomeSet3;
        public TextView tvAwaySet1;
        public TextView tvAwaySet2;
        public TextView tvAwaySet3;
    }
}
