/*
 * Week list adapter that shows one row per Event in list order, with a date header (day name,
 * month, day number) on the first row of each day. Rows are reused through a ViewHolder, and every
 * bind hides the header and photo and resets the text colors before applying the current event. An
 * event named NO_EVENTS is drawn as an empty-day placeholder. Other events get a calendar-colored
 * border, their time with an optional location, and an optional background photo.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.Event;

public class AdapterEventsWeek extends ArrayAdapter<Event> {

    private final Context       context;
    private final List<Event>   events;

    public AdapterEventsWeek(Context context, List<Event> events) {
        super(context, R.layout.adapter_view_event_title, events);
        this.context = context;
        this.events = events;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Event event = events.get(position);

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_event_title, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.viewDivider = convertView.findViewById(R.id.viewDivider);
            viewHolder.tvDayName = (TextView) convertView.findViewById(R.id.tvDayName);
            viewHolder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            viewHolder.vBorder = convertView.findViewById(R.id.vBorder);
            viewHolder.imgPhoto = (SimpleDraweeView) convertView.findViewById(R.id.imgPhoto);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Header views start hidden on every bind so a recycled row that once led a day does not
        // keep its header.
        holder.viewDivider.setVisibility(View.GONE);
        holder.tvDayName.setVisibility(View.GONE);
        holder.tvMonth.setVisibility(View.GONE);
        holder.tvDay.setVisibility(View.GONE);

        // Show "date header" before the first event for that day
        if (position == 0 || !DateHelper.onSameDay(event.getBeginDate(), events.get(position - 1).getBeginDate())) {

            holder.tvDayName.setText(DateHelper.getShortDayName(event.getBeginDate()).toUpperCase(Locale.getDefault()));
            holder.tvMonth.setText(DateHelper.getShortMonthName(event.getBeginDate()).toUpperCase(Locale.getDefault()));
            holder.tvDay.setText(String.valueOf(DateHelper.getDayOfMonth(event.getBeginDate())));

            // EventMonth and EventDay should be red when 'today'
            if (DateHelper.onSameDay(new Date(), event.getBeginDate())) {
                holder.tvMonth.setTextColor(context.getResources().getColor(R.color.red));
                holder.tvDay.setTextColor(context.getResources().getColor(R.color.red));

            } else {
                holder.tvMonth.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                holder.tvDay.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
            }

            holder.viewDivider.setVisibility(View.VISIBLE);
            holder.tvDayName.setVisibility(View.VISIBLE);
            holder.tvMonth.setVisibility(View.VISIBLE);
            holder.tvDay.setVisibility(View.VISIBLE);
        }

        // Photo visibility and text colors are reset here because a recycled row may come from an
        // event that had an image.
        holder.imgPhoto.setVisibility(View.GONE);
        holder.tvTitle.setTextColor(context.getResources().getColor(R.color.txt_default));
        holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_light_gray));

        // Placeholder row, matched by name ignoring case: the title is hidden, the subtitle shows
        // a fixed no-events message and the border is transparent.
        if (event.getName().equalsIgnoreCase("NO_EVENTS")) {
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvSub.setText(R.string.events_no_events);
            holder.vBorder.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(event.getName());

            holder.tvSub.setText(EventHelper.getBeginTimeOfEvent(context, event));

            holder.vBorder.setBackgroundColor(EventHelper.getCalendarColor(context, event.getPage_id()));

            if (!TextUtils.isEmpty(event.getLocation())) {
                // The location is appended through a format string that combines the time already
                // placed in tvSub with the location.
                holder.tvSub.setText(context.getString(R.string.events_label_event_time_and_location, holder.tvSub.getText().toString(), event.getLocation()));
            }

            // Retrieve the suitable image to show in the cell
            String imageUrl = event.getImageUrl();
            // When the images list is present and non-empty, its first entry replaces imageUrl.
            if (event.getImages() != null && event.getImages().size() > 0) {
                imageUrl = ImageHelper.getLargeImageById(context, event.getImages().get(0).get_id());
            }

            // Clears any photo left over from the previous event before a new URI is set.
            holder.imgPhoto.setImageDrawable(null);

            // With a photo, the title and subtitle switch to white over the image; without one
            // they keep the colors set above.
            if (imageUrl != null) {
                holder.imgPhoto.setImageURI(imageUrl);
                holder.imgPhoto.setVisibility(View.VISIBLE);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvSub.setTextColor(context.getResources().getColor(R.color.white));
            }

        }

        return convertView;
    }


    static class ViewHolder {
        public View viewDivider;
        public TextView tvDayName;
        public TextView tvMonth;
        public TextView tvDay;
        public View vBorder;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgPhoto;
    }


    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        if (this.events == null) {
            return 0;
        } else {
            return this.events.size();
        }
    }


    @Override
    public Event getItem(int position) {
        if (events.size() > 0) {
            return events.get(position);
        }
        return null;
    }
}
