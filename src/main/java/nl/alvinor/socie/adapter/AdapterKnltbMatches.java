/*
 * Renders each tournament match of a list as one row of the match layout: category, result text,
 * two or four player names, and up to three set scores. getView looks up the match by position,
 * builds or reuses a row together with its ViewHolder, and fills the names through
 * MembershipHelper.getFullName. It then walks the sets in order, counting sets won per side so it
 * can bold the winning set scores and the winning side's names. Rows are recycled, so every
 * visibility and typeface the method may change is reset on each call before the new match is
 * applied.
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
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;

public class AdapterKnltbMatches extends ArrayAdapter<KnltbTournamentMatch> {

    private final Context context;
    private final List<KnltbTournamentMatch> knltbTournamentMatches;

    /**
     * Takes a wildcard list and casts it unchecked to a match list. Because of erasure no element
     * is checked here, so a list holding another type only fails, with a ClassCastException, when
     * getView reads an element.
     */
    @SuppressWarnings("unchecked")
    public AdapterKnltbMatches(Context context, List<?> knltbTournamentMatches) {
        super(context, R.layout.adapter_view_knltb_match, (List<KnltbTournamentMatch>) knltbTournamentMatches);
        this.context = context;
        this.knltbTournamentMatches = (List<KnltbTournamentMatch>) knltbTournamentMatches;
    }

    /**
     * Builds the row for one match. Rows handed back as convertView already carry a ViewHolder, so
     * the findViewById lookups run only when a row is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbTournamentMatch knltbTournamentMatch = knltbTournamentMatches.get(position);

        // A new row is inflated without a parent, and its twelve TextViews are cached in a
        // ViewHolder stored as the view's tag; the getTag call below depends on this having
        // happened once for every row.
        if (convertView == null) {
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
        holder.tvCategory.setText(knltbTournamentMatch.getCategoryName());
        holder.tvMatchResult.setText(knltbTournamentMatch.getMatchResult());

        // Exactly two players means a singles match: index 0 is home, index 1 away, and the second
        // name line on each side is hidden. Any other size is read as doubles, with indexes 0 and
        // 1 home and 2 and 3 away, so that branch expects four entries.
        if (knltbTournamentMatch.getPlayers().size() == 2) {
            holder.tvHome1.setText(MembershipHelper.getFullName(context, knltbTournamentMatch.getPlayers().get(0).getFirstName(), knltbTournamentMatch.getPlayers().get(0).getMiddleName(), knltbTournamentMatch.getPlayers().get(0).getLastName()));
            holder.tvAway1.setText(MembershipHelper.getFullName(context, knltbTournamentMatch.getPlayers().get(1).getFirstName(), knltbTournamentMatch.getPlayers().get(1).getMiddleName(), knltbTournamentMatch.getPlayers().get(1).getLastName()));
            holder.tvHome2.setVisibility(View.GONE);
            holder.tvAway2.setVisibility(View.GONE);
        } else {
            holder.tvHome1.setText(MembershipHelper.getFullName(context, knltbTournamentMatch.getPlayers().get(0).getFirstName(), knltbTournamentMatch.getPlayers().get(0).getMiddleName(), knltbTournamentMatch.getPlayers().get(0).getLastName()));
            holder.tvHome2.setText(MembershipHelper.getFullName(context, knltbTournamentMatch.getPlayers().get(1).getFirstName(), knltbTournamentMatch.getPlayers().get(1).getMiddleName(), knltbTournamentMatch.getPlayers().get(1).getLastName()));
            holder.tvAway1.setText(MembershipHelper.getFullName(context, knltbTournamentMatch.getPlayers().get(2).getFirstName(), knltbTournamentMatch.getPlayers().get(2).getMiddleName(), knltbTournamentMatch.getPlayers().get(2).getLastName()));
            holder.tvAway2.setText(MembershipHelper.getFullName(context, knltbTournamentMatch.getPlayers().get(3).getFirstName(), knltbTournamentMatch.getPlayers().get(3).getMiddleName(), knltbTournamentMatch.getPlayers().get(3).getLastName()));
            // Visibility is restored explicitly because a recycled row may last have shown a
            // singles match with these lines gone.
            holder.tvHome2.setVisibility(View.VISIBLE);
            holder.tvAway2.setVisibility(View.VISIBLE);
        }

        // Sets won per side, counted while the scores are written; they decide which names are
        // bolded after the set block.
        int homeSets = 0;
        int awaySets = 0;
        // All six score cells are made visible at normal weight, and the cells for sets two and
        // three are cleared. This keeps a recycled row from showing scores or bold left over from
        // an earlier match when this one has fewer sets.
        if(knltbTournamentMatch.getSets().size() > 0){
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
            holder.tvHomeSet1.setText(String.valueOf(knltbTournamentMatch.getSets().get(0).getHome()));
            holder.tvAwaySet1.setText(String.valueOf(knltbTournamentMatch.getSets().get(0).getAway()));
            // The higher score wins the set: its cell is bolded and it counts for that side. Equal
            // scores bold neither cell and count for neither side.
            if(knltbTournamentMatch.getSets().get(0).getHome() > knltbTournamentMatch.getSets().get(0).getAway()){
                homeSets++;
                holder.tvHomeSet1.setTypeface(null, Typeface.BOLD);
            } else if(knltbTournamentMatch.getSets().get(0).getHome() < knltbTournamentMatch.getSets().get(0).getAway()) {
                awaySets++;
                holder.tvAwaySet1.setTypeface(null, Typeface.BOLD);
            }
            // Later sets are read only if the list holds them, and any set past the third is
            // neither shown nor counted. For example, sets 6-4, 3-6, 7-5 give homeSets 2 and
            // awaySets 1.
            if(knltbTournamentMatch.getSets().size() > 1) {
                holder.tvHomeSet2.setText(String.valueOf(knltbTournamentMatch.getSets().get(1).getHome()));
                holder.tvAwaySet2.setText(String.valueOf(knltbTournamentMatch.getSets().get(1).getAway()));
                if(knltbTournamentMatch.getSets().get(1).getHome() > knltbTournamentMatch.getSets().get(1).getAway()){
                    homeSets++;
                    holder.tvHomeSet2.setTypeface(null, Typeface.BOLD);
                } else if(knltbTournamentMatch.getSets().get(1).getHome() < knltbTournamentMatch.getSets().get(1).getAway()) {
                    awaySets++;
                    holder.tvAwaySet2.setTypeface(null, Typeface.BOLD);
                }
                if(knltbTournamentMatch.getSets().size() > 2) {
                    holder.tvHomeSet3.setText(String.valueOf(knltbTournamentMatch.getSets().get(2).getHome()));
                    holder.tvAwaySet3.setText(String.valueOf(knltbTournamentMatch.getSets().get(2).getAway()));
                    if(knltbTournamentMatch.getSets().get(2).getHome() > knltbTournamentMatch.getSets().get(2).getAway()){
                        homeSets++;
                        holder.tvHomeSet3.setTypeface(null, Typeface.BOLD);
                    } else if(knltbTournamentMatch.getSets().get(2).getHome() < knltbTournamentMatch.getSets().get(2).getAway()) {
                        awaySets++;
                        holder.tvAwaySet3.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        } else {
            // With no sets all score cells are hidden; their text and weight are left as they
            // were, which has no effect while they are gone, and both counters stay at zero.
            holder.tvHomeSet1.setVisibility(View.GONE);
            holder.tvHomeSet2.setVisibility(View.GONE);
            holder.tvHomeSet3.setVisibility(View.GONE);
            holder.tvAwaySet1.setVisibility(View.GONE);
            holder.tvAwaySet2.setVisibility(View.GONE);
            holder.tvAwaySet3.setVisibility(View.GONE);
        }

        // Name weights are reset before the winner is applied, since a recycled row may have
        // bolded the other side.
        holder.tvHome1.setTypeface(null, Typeface.NORMAL);
        holder.tvHome2.setTypeface(null, Typeface.NORMAL);
        holder.tvAway1.setTypeface(null, Typeface.NORMAL);
        holder.tvAway2.setTypeface(null, Typeface.NORMAL);

        // The side with more sets won gets both its name lines bolded; on a tie, including the
        // case of no sets at all, every name stays normal. With the 6-4, 3-6, 7-5 example, 2 > 1
        // bolds tvHome1 and tvHome2.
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
     * Reports zero rows for a null list instead of calling size on it, and otherwise the list's
     * current size.
     */
    @Override
    public int getCount() {
        if (knltbTournamentMatches == null) {
            return 0;
        }
        return knltbTournamentMatches.size();
    }

    /**
     * Holds the row's TextViews so getView can update a recycled row without searching its view
     * tree again.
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
