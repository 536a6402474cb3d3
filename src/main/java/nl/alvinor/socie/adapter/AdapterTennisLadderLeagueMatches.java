/*
 * Renders a list of ladder league matches, each row showing the challenger and the challenged
 * player with names, avatars or initials, and scores. Rows are grouped into sections by challenge
 * status. A header appears on the first row and wherever a row's status differs from the previous
 * row's, so the caller must order the list by status for each group to get a single header. Scores
 * are parsed as integers to gray out the lower side, and both players are looked up through the
 * DataController singleton by the match's challenger and challenged references.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.LadderLeagueMatch;

public class AdapterTennisLadderLeagueMatches extends ArrayAdapter<LadderLeagueMatch> {
    private final Context context;
    private String coursecode;
    private List<LadderLeagueMatch> matches;

    public AdapterTennisLadderLeagueMatches(Context context, String coursecode, List<?> matches) {
        super(context, R.layout.adapter_view_ladder_league_match, (List<LadderLeagueMatch>) matches);

        this.context = context;
        this.coursecode = coursecode;
        this.matches = (List<LadderLeagueMatch>) matches;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LadderLeagueMatch match = matches.get(position);

        // Both memberships are looked up on every bind, including recycled rows, and the results
        // feed the names and avatars below.
        Membership membershipChallenger = DataController.getInstance().getMembershipByExternalReference(match.getChallenger());
        Membership membershipChallenged = DataController.getInstance().getMembershipByExternalReference(match.getChallenged());

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_ladder_league_match, null);

            viewHolder = new ViewHolder();
            viewHolder.tvFirstChar = (TextView) convertView.findViewById(R.id.tvFirstChar);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.rlAvatar1 = (RelativeLayout) convertView.findViewById(R.id.rlAvatar1);
            viewHolder.rlAvatar2 = (RelativeLayout) convertView.findViewById(R.id.rlAvatar2);
            viewHolder.tvName1 = (TextView) convertView.findViewById(R.id.tvName1);
            viewHolder.tvName2 = (TextView) convertView.findViewById(R.id.tvName2);
            viewHolder.tvScore1 = (TextView) convertView.findViewById(R.id.tvScore1);
            viewHolder.tvScore2 = (TextView) convertView.findViewById(R.id.tvScore2);
            viewHolder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        // The date is formatted with the adapter's own context from getContext().
        viewHolder.tvDate.setText(DateHelper.getSimpleDateFormat(getContext(), match.getDateTime()));
        viewHolder.tvName1.setText(MembershipHelper.getFullName(context, membershipChallenger));
        viewHolder.tvScore1.setText(match.getChallengerResult());

        // The challenger is grayed only when its parsed result is strictly lower. For "3" against
        // "6" the challenger is gray, while a tie such as "4" against "4" leaves both default. A
        // null or non-numeric result makes parseInt throw NumberFormatException, which falls back
        // to the default colour.
        try {
            if (Integer.parseInt(match.getChallengerResult()) < Integer.parseInt(match.getChallengedResult())) {
                viewHolder.tvName1.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                viewHolder.tvScore1.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
            } else {
                viewHolder.tvName1.setTextColor(context.getResources().getColor(R.color.txt_default));
                viewHolder.tvScore1.setTextColor(context.getResources().getColor(R.color.txt_default));
            }
        } catch (NumberFormatException e) {
            viewHolder.tvName1.setTextColor(context.getResources().getColor(R.color.txt_default));
            viewHolder.tvScore1.setTextColor(context.getResources().getColor(R.color.txt_default));
        }

        viewHolder.tvName2.setText(MembershipHelper.getFullName(context, membershipChallenged));
        viewHolder.tvScore2.setText(match.getChallengedResult());

        try {
            // Mirrors the challenger check from the challenged side, so at most one side is grayed
            // and a tie grays neither.
            if (Integer.parseInt(match.getChallengedResult()) < Integer.parseInt(match.getChallengerResult())) {
                viewHolder.tvName2.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                viewHolder.tvScore2.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
            } else {
                viewHolder.tvName2.setTextColor(context.getResources().getColor(R.color.txt_default));
                viewHolder.tvScore2.setTextColor(context.getResources().getColor(R.color.txt_default));
            }
        } catch (NumberFormatException e) {
            viewHolder.tvName2.setTextColor(context.getResources().getColor(R.color.txt_default));
            viewHolder.tvScore2.setTextColor(context.getResources().getColor(R.color.txt_default));
        }

        // The header is hidden first so a recycled row loses any header it had. For statuses
        // "Uitdaging", "Uitdaging" and another value, headers appear on rows 0 and 2. A status
        // equal to "Uitdaging" in any case gets the challenges label and every other status gets
        // the played label.
        viewHolder.tvFirstChar.setVisibility(View.GONE);
        if (position == 0 || !matches.get(position - 1).getChallengeStatus().equalsIgnoreCase(match.getChallengeStatus())) {
            if (match.getChallengeStatus().equalsIgnoreCase("Uitdaging"))
                viewHolder.tvFirstChar.setText(R.string.ladder_league_matches_challenges);
            else
                viewHolder.tvFirstChar.setText(R.string.ladder_league_matches_played);

            viewHolder.tvFirstChar.setVisibility(View.VISIBLE);
        }

        // The note is hidden by default and shown only on "Uitdaging" rows where either player has
        // submitted.
        viewHolder.tvNote.setVisibility(View.GONE);
        if(match.getChallengeStatus().equalsIgnoreCase("Uitdaging") && (match.isChallengedSubmitted() || match.isChallengerSubmitted())) {
            viewHolder.tvNote.setVisibility(View.VISIBLE);
        }

        // Initials
        ((TextView) viewHolder.rlAvatar1.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarInitials(membershipChallenger));

        // Initials are always set; when there is no avatar URL the image view is hidden, leaving
        // only the initials text.
        String imgUrl = MembershipHelper.getAvatarUrl(context, membershipChallenger, true);
        if (imgUrl != null) {
            viewHolder.rlAvatar1.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);

            SimpleDraweeView imgAvatar = (SimpleDraweeView) viewHolder.rlAvatar1.findViewById(R.id.imgAvatar);
            imgAvatar.setImageURI(imgUrl);
        } else {
            viewHolder.rlAvatar1.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
        }

        ((TextView) viewHolder.rlAvatar2.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarInitials(membershipChallenged));

        // Same avatar handling as above, for the challenged player.
        String imgUrl2 = MembershipHelper.getAvatarUrl(context, membershipChallenged, true);
        if (imgUrl2 != null) {
            viewHolder.rlAvatar2.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);

            SimpleDraweeView imgAvatar = (SimpleDraweeView) viewHolder.rlAvatar2.findViewById(R.id.imgAvatar);
            imgAvatar.setImageURI(imgUrl2);
        } else {
            viewHolder.rlAvatar2.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        if (matches == null)
            return 0;

        return matches.size();
    }

    @Override
    public LadderLeagueMatch getItem(int position) {
        // An empty list returns null instead of indexing; a non-empty list returns the match at
        // that position.
        if (matches.size() > 0)
            return matches.get(position);
        else
            return null;
    }

    /**
     * Caches one row's child views so rebinding a recycled row needs no view lookups.
     */
    static class ViewHolder {
        public TextView tvFirstChar;
        public TextView tvDate;
        public RelativeLayout rlAvatar1;
        public RelativeLayout rlAvatar2;
        public TextView tvScore1;
        public TextView tvScore2;
        public TextView tvName1;
        public TextView tvName2;
        public TextView tvNote;
    }
}
