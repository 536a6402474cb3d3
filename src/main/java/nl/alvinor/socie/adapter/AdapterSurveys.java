/*
 * Lists surveys by title and shows whether each is closed or when it closes. On every bind getView
 * compares the survey's end date with the current time and shows one of two subtitle views,
 * colouring the closing date through LabelHelper.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.model.Survey;

public class AdapterSurveys extends ArrayAdapter<Survey> {
    private final Context context;
    private final List<Survey> surveys;

    /**
     * Unchecked cast: the caller must pass a list of Survey objects.
     */
    public AdapterSurveys(Context context, List<?> surveys) {
        super(context, R.layout.adapter_view_survey, (List<Survey>) surveys);
        this.context = context;
        this.surveys = (List<Survey>) surveys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Survey survey = surveys.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_survey, null);

            ViewHolder holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            holder.tvSubClosed = (TextView) convertView.findViewById(R.id.tvSubClosed);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvTitle.setText(survey.getTitle());

        // Taken fresh on each bind, so a row switches to closed the next time it is drawn after
        // the end date passes.
        Date date = new Date();
        // The end date must not be null. A survey ending exactly now counts as still open, since
        // before() is strict.
        if (survey.getEndDate().before(date)) {
            // Each branch sets both views, so a recycled row never shows both labels.
            holder.tvSub.setVisibility(View.GONE);
            holder.tvSubClosed.setVisibility(View.VISIBLE);
        } else {
            holder.tvSub.setVisibility(View.VISIBLE);
            holder.tvSubClosed.setVisibility(View.GONE);
            // The formatted end date is inserted into the string resource, and the label colour is
            // derived from the same date.
            holder.tvSub.setText(context.getString(R.string.surveys_closes, DateHelper.getSimpleDateFormat(context, survey.getEndDate())));
            LabelHelper.setTextColor(context, survey.getEndDate(), holder.tvSub);
        }


        return convertView;
    }

    /**
     * Caches the title and the two alternative subtitle views.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvSubClosed;
    }

    public int getCount() {
        if (surveys == null) {
            return 0;
        }
        return surveys.size();
    }

}
