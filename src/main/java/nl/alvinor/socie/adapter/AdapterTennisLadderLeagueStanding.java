/*
 * Renders one row per ladder-league entry for the given course code, joining each entry with its
 * full membership from DataController and with any match LadderLeagueHelper finds for it. A row
 * shows a rank or level number, the member's name (green for the signed-in user), an optional
 * singles rating, a challenge or score status line and an avatar. Rows are recycled through a
 * ViewHolder kept as the view's tag. For that reason getView first resets every optional field and
 * then fills in only what applies to the current entry.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LadderLeagueHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.LadderLeagueMatch;
import nl.alvinor.socie.model.nested.LadderLeagueMembership;

public class AdapterTennisLadderLeagueStanding extends ArrayAdapter<LadderLeagueMembership> {
    private final Context context;
    /**
     * Course code used both to look up the standing's preferences and to find matches and
     * challenge state for each entry.
     */
    private String coursecode;
    /**
     * The same list object handed to ArrayAdapter; the casts are unchecked, so every element is
     * assumed to be a LadderLeagueMembership.
     */
    private List<LadderLeagueMembership> memberships;

    public AdapterTennisLadderLeagueStanding(Context context, String coursecode, List<?> objects) {
        super(context, R.layout.adapter_view_ladder_league_standing, (List<LadderLeagueMembership>) objects);
        this.context = context;
        this.coursecode = coursecode;
        this.memberships = (List<LadderLeagueMembership>) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LadderLeagueMembership ladderLeagueMembership = this.memberships.get(position);
        // May be null when the membership isn't known locally; the name block below handles that
        // with a placeholder.
        Membership membership = DataController.getInstance().getMembershipByExternalReference(ladderLeagueMembership.getExternalReference());
        // Null when this entry has no match; the status block only reads the match after checking
        // for null.
        LadderLeagueMatch ladderLeagueMatch = LadderLeagueHelper.getMatch(coursecode, ladderLeagueMembership.getExternalReference());
        AdapterTennisLadderLeagueStanding.ViewHolder holder;
        if (convertView == null) {
            // Inflated only for a new row; the views are looked up once and cached in the holder
            // set as tag.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_view_ladder_league_standing, (ViewGroup) null);
            holder = new AdapterTennisLadderLeagueStanding.ViewHolder();
            holder.tvFirstChar = (TextView) convertView.findViewById(R.id.tvFirstChar);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            holder.tvKnltbRatingSingle = (TextView) convertView.findViewById(R.id.tvKnltbRatingSingle);
            holder.imgAvatar = (SimpleDraweeView) convertView.findViewById(R.id.imgAvatar);
            holder.tvAvatar = (TextView) convertView.findViewById(R.id.tvAvatar);
            convertView.setTag(holder);
        } else {
            holder = (AdapterTennisLadderLeagueStanding.ViewHolder) convertView.getTag();
        }

        // Reset
        holder.tvTitle.setTextColor(this.context.getResources().getColor(R.color.txt_default));
        // A recycled row may still show the green title, status line, rating or number of the
        // entry it showed before, so all of them are hidden here and re-shown only when they
        // apply.
        holder.tvSub.setVisibility(View.GONE);
        holder.tvKnltbRatingSingle.setVisibility(View.GONE);
        holder.tvFirstChar.setVisibility(View.GONE);

        //region TvFirstChar
        if (DataController.getInstance().getLadderLeagueStanding(coursecode).getPreferences().getType().equalsIgnoreCase("LADDER")) {
            // In a LADDER standing the number is the 1-based rank from the list position, e.g.
            // position 0 shows "1" and position 4 shows "5".
            holder.tvFirstChar.setText(String.valueOf(position + 1));
            holder.tvFirstChar.setVisibility(View.VISIBLE);
        } else {
            // Otherwise the number is level + 1 and is shown only on the first row and wherever
            // the level differs from the row above, so levels 0, 0, 1 show "1", blank, "2".
            if (position == 0 || ladderLeagueMembership.getLevel() != memberships.get(position - 1).getLevel()) {
                holder.tvFirstChar.setText(String.valueOf(ladderLeagueMembership.getLevel() + 1));
                holder.tvFirstChar.setVisibility(View.VISIBLE);
            }
        }
        //endregion

        //region Name
        if (membership != null) {
            String name = MembershipHelper.getFullName(this.context, membership);
            holder.tvTitle.setText(name);

            // Display myself green between members
            if (membership.get_id().equalsIgnoreCase(DataController.getInstance().getUserMembership().get_id()))
                holder.tvTitle.setTextColor(this.context.getResources().getColor(R.color.txt_green));

            //region ExtraFields
            if (membership.getExtraFields() != null && membership.getExtraFields().containsKey("KnltbRatingSingle")) {
                // String.valueOf lets a non-string value in the extra fields map still be
                // displayed.
                holder.tvKnltbRatingSingle.setText(String.valueOf(membership.getExtraFields().get("KnltbRatingSingle")));
                holder.tvKnltbRatingSingle.setVisibility(View.VISIBLE);
            }
            //endregion

            //region Status
            String myMembershipExternalReference = DataController.getInstance().getUserMembershipExternalReference();
            // Challengeable takes precedence, so a challengeable entry never shows match status.
            if (ladderLeagueMembership.isChallengeable()) {
                holder.tvSub.setText(R.string.ladder_league_challengeable);
                holder.tvSub.setTextColor(this.context.getResources().getColor(R.color.txt_red));
                holder.tvSub.setVisibility(View.VISIBLE);
            } else if (ladderLeagueMatch != null && !membership.get_id().equalsIgnoreCase(DataController.getInstance().getUserMembership().get_id())) {
                // Only matches in which the signed-in user is challenger or challenged produce a
                // status.
                if (ladderLeagueMatch.getChallenger().equalsIgnoreCase(myMembershipExternalReference) || ladderLeagueMatch.getChallenged().equalsIgnoreCase(myMembershipExternalReference)) {
                    // If the user's own side has submitted a score, the row reads as submitted; if
                    // only the other side has (next branch), the user is asked to confirm.
                    if ((ladderLeagueMatch.getChallenged().equalsIgnoreCase(myMembershipExternalReference) && ladderLeagueMatch.isChallengedSubmitted()) || (ladderLeagueMatch.getChallenger().equalsIgnoreCase(myMembershipExternalReference) && ladderLeagueMatch.isChallengerSubmitted())) {
                        holder.tvSub.setText(R.string.ladder_league_score_submitted);
                        holder.tvSub.setTextColor(this.context.getResources().getColor(R.color.txt_green));
                        holder.tvSub.setVisibility(View.VISIBLE);
                    } else if (ladderLeagueMatch.isChallengedSubmitted() || ladderLeagueMatch.isChallengerSubmitted()) {
                        holder.tvSub.setText(R.string.ladder_league_score_confirm);
                        holder.tvSub.setTextColor(this.context.getResources().getColor(R.color.txt_green));
                        holder.tvSub.setVisibility(View.VISIBLE);
                    } else {
                        // With no score submitted by either side, the label shows whether this
                        // row's member is the challenged player or the challenger.
                        if (LadderLeagueHelper.isChallenged(coursecode, ladderLeagueMembership.getExternalReference())) {
                            holder.tvSub.setText(R.string.ladder_league_challenged);
                            holder.tvSub.setTextColor(this.context.getResources().getColor(R.color.txt_green));
                            holder.tvSub.setVisibility(View.VISIBLE);
                        } else if (LadderLeagueHelper.isChallenger(coursecode, ladderLeagueMembership.getExternalReference())) {
                            holder.tvSub.setText(R.string.ladder_league_challenger);
                            holder.tvSub.setTextColor(this.context.getResources().getColor(R.color.txt_green));
                            holder.tvSub.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            //endregion
        } else {
            // Placeholder name while no membership record is available; no rating or status is
            // shown in this case.
            holder.tvTitle.setText("...");
        }
        //endregion

        //region Avatar
        holder.tvAvatar.setText(MembershipHelper.getAvatarInitials(membership));
        // Initials are set above for every row, including rows without a membership; with a null
        // URL the image is hidden and only the initials stay visible.
        String url = MembershipHelper.getAvatarUrl(this.context, membership, true);
        if (url != null) {
            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.imgAvatar.setImageURI(url);
        } else {
            holder.imgAvatar.setVisibility(View.GONE);
        }
        //endregion

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        if (this.memberships == null) {
            return 0;
        } else {
            return this.memberships.size();
        }
    }

    @Override
    public LadderLeagueMembership getItem(int position) {
        // Returns null on an empty list; on a non-empty list, an out-of-range position throws from
        // List.get.
        if (this.memberships.size() > 0) {
            return this.memberships.get(position);
        } else {
            return null;
        }
    }

    /**
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        public TextView tvFirstChar;
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvKnltbRatingSingle;
        public SimpleDraweeView imgAvatar;
        public TextView tvAvatar;
    }
}
