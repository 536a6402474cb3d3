/*
 * Lists sport types, where each item is a string array whose second element is the text shown.
 * getView inflates or recycles a row, shows that element as the name and hides the subtitle.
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

public class AdapterSportTypes extends ArrayAdapter<String[]> {
    private final Context context;
    private final List<String[]> sportTypes;

    /**
     * Unchecked cast: the caller must pass a list of String arrays, each with at least two
     * elements.
     */
    public AdapterSportTypes(Context context, List<?> sportTypes) {
        super(context, R.layout.adapter_view_sport_type, (List<String[]>) sportTypes);
        this.context = context;
        this.sportTypes = (List<String[]>) sportTypes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String[] sportType = sportTypes.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_sport_type, null);

            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Index 1 holds the displayed name; an array shorter than two elements throws here.
        holder.tvName.setText(sportType[1]);
        // The subtitle is hidden on every bind, so recycled rows never show it.
        holder.tvSub.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
    }

    /**
     * Counts the kept list and returns 0 when it is null.
     */
    public int getCount() {
        if (sportTypes == null) {
            return 0;
        }
        return sportTypes.size();
    }

}
