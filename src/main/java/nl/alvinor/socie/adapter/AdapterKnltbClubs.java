/*
 * List adapter for KnltbClub items that shows each club's name and city next to a home icon drawn
 * with the FontAwesome typeface. The icon's typeface, glyph and color are set only when a row is
 * inflated, since they are the same for every row. Each bind then rewrites only the name and city.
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
import nl.alvinor.socie.model.tennis.KnltbClub;

public class AdapterKnltbClubs extends ArrayAdapter<KnltbClub> {

    private final Context           context;
    private final List<KnltbClub>   knltbClubs;


    /**
     * The untyped list is cast unchecked to List<KnltbClub>.
     */
    public AdapterKnltbClubs(Context context, List<?> values) {
        super(context, R.layout.adapter_view_knltb_club, (List<KnltbClub>) values);

        this.context = context;
        this.knltbClubs = (List<KnltbClub>) values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        KnltbClub knltbClub = knltbClubs.get(position);

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_knltb_club, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            viewHolder.tvIcon = (TextView) convertView.findViewById(R.id.tvIcon);
            viewHolder.tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            viewHolder.tvIcon.setText(R.string.fa_home);

            // The icon takes the app's primary color only when that color is dark; otherwise it
            // keeps the text color from the layout.
            int color = ColorHelper.getPrimaryColor(getContext());
            if (ColorHelper.isDarkColor(color)) {
                viewHolder.tvIcon.setTextColor(color);
            }

            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Set the name
        holder.tvTitle.setText(knltbClub.getName());

        // Set the subtitle
        holder.tvSub.setText(knltbClub.getCity());

        return convertView;
    }


    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        if (this.knltbClubs == null) {
            return 0;
        } else {
            return this.knltbClubs.size();
        }
    }


    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvIcon;
    }

}
