/*
 * Shows a list of players as rows with full name, club, bondsnummer, and single and double
 * ratings, plus a fixed user icon. getView inflates a row once, caches its views in a ViewHolder
 * and styles the icon at that point. On every later call it only rewrites the five text fields for
 * the player at the given position.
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
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.tennis.KnltbPlayer;

public class AdapterKnltbPlayers extends ArrayAdapter<KnltbPlayer> {

    private final Context context;
    private final List<KnltbPlayer> knltbPlayers;

    /**
     * The wildcard list is cast unchecked, so an element of another type only fails when getView
     * reads it.
     */
    @SuppressWarnings("unchecked")
    public AdapterKnltbPlayers(Context context, List<?> knltbPlayers) {
        super(context, R.layout.adapter_view_knltb_player, (List<KnltbPlayer>) knltbPlayers);
        this.context = context;
        this.knltbPlayers = (List<KnltbPlayer>) knltbPlayers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbPlayer knltbPlayer = knltbPlayers.get(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_knltb_player, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvClub = (TextView) convertView.findViewById(R.id.tvClub);
            viewHolder.tvKnltbBondsnummer = (TextView) convertView.findViewById(R.id.tvKnltbBondsnummer);
            viewHolder.tvRatingSingle = (TextView) convertView.findViewById(R.id.tvRatingSingle);
            viewHolder.tvRatingDouble = (TextView) convertView.findViewById(R.id.tvRatingDouble);
            // The icon does not depend on the player, so its FontAwesome typeface, glyph and
            // colour are set only when the row is created and carry over through recycling. The
            // primary colour is applied only when ColorHelper judges it dark; otherwise the
            // layout's own text colour stays.
            viewHolder.tvIcon = (TextView) convertView.findViewById(R.id.tvIcon);
            viewHolder.tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            viewHolder.tvIcon.setText(R.string.fa_user);
            int color = ColorHelper.getPrimaryColor(getContext());
            if(ColorHelper.isDarkColor(color)){
                viewHolder.tvIcon.setTextColor(color);
            }
            convertView.setTag(viewHolder);
        }

        // Every text field is rewritten on each call, so a recycled row shows nothing from its
        // previous player.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvName.setText(MembershipHelper.getFullName(context, knltbPlayer.getFirstName(), knltbPlayer.getMiddleName(), knltbPlayer.getLastName()));
        holder.tvClub.setText(knltbPlayer.getClubName());
        holder.tvKnltbBondsnummer.setText(knltbPlayer.getTennisBondsnummer());
        holder.tvRatingSingle.setText(knltbPlayer.getTennisRatingSingle());
        holder.tvRatingDouble.setText(knltbPlayer.getTennisRatingDouble());

        return convertView;
    }

    /**
     * A null list yields zero rows rather than a NullPointerException.
     */
    @Override
    public int getCount() {
        if(knltbPlayers == null) {
            return 0;
        }
        return knltbPlayers.size();
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvClub;
        public TextView tvKnltbBondsnummer;
        public TextView tvRatingSingle;
        public TextView tvRatingDouble;
        public TextView tvIcon;
    }
}
