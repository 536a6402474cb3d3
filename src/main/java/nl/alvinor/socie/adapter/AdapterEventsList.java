/*
 * Lists events as rows with a coloured side border, a title, a line with time and location, and an
 * optional photo. getView reuses rows through a ViewHolder kept in the view tag. It resets photo
 * visibility and text colours on each bind before applying the event's data. EventHelper supplies
 * the border colour from the event's page id. When an image URL is found, the photo is shown and
 * both texts turn white so they stand out against it.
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

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.Event;

public class AdapterEventsList extends ArrayAdapter<Event> {

    static class ViewHolder {
        public View vBorder;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgPhoto;
    }

    private final Context context;
    private final List<Event> events;

    public AdapterEventsList(Context context, List<Event> items) {
        super(context, R.layout.adapter_view_event, items);
        this.context = context;
        this.events = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Event event = events.get(position);

        if (view == null) {
            // 1. Inflate view
            view = LayoutInflater.from(context).inflate(R.layout.adapter_view_event, null);

            // 2. Create view holder
            final ViewHolder holder = new ViewHolder();
            holder.vBorder = view.findViewById(R.id.vBorder);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvName);
            holder.tvSub = (TextView) view.findViewById(R.id.tvSub);
            holder.imgPhoto = (SimpleDraweeView) view.findViewById(R.id.imgPhoto);

            // 3. Tag holder
            view.setTag(holder);
        }

        // 4. Get the holder, so that we can start manipulating the views
        ViewHolder holder = (ViewHolder) view.getTag();

        // Defaults for a row without a photo, needed because a recycled row may still carry the
        // white-text, visible-photo style.
        holder.imgPhoto.setVisibility(View.GONE);
        holder.tvTitle.setTextColor(context.getResources().getColor(R.color.txt_default));
        holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_light_gray));

        holder.tvTitle.setText(event.getName());
        // The begin time is set first; when a location exists, it is read back from the view and
        // combined with the location through one formatted string.
        holder.tvSub.setText(EventHelper.getBeginTimeOfEvent(context, event));
        if (!TextUtils.isEmpty(event.getLocation())) {
            holder.tvSub.setText(context.getString(R.string.events_label_event_time_and_location, holder.tvSub.getText().toString(), event.getLocation()));
        }

        holder.vBorder.setBackgroundColor(EventHelper.getCalendarColor(context, event.getPage_id()));

        // The event's own image URL is the fallback, and the thumbnail of its first uploaded image
        // replaces it when one exists.
        String imageUrl = event.getImageUrl();

        if (event.getImages() != null && event.getImages().size() > 0) {
            imageUrl = ImageHelper.getThumbImageById(context, event.getImages().get(0).get_id());
        }

        // With no URL the photo stays hidden and the default colours set above remain.
        holder.imgPhoto.setImageDrawable(null);
        if (imageUrl != null) {
            holder.imgPhoto.setImageURI(imageUrl);
            holder.imgPhoto.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvSub.setTextColor(context.getResources().getColor(R.color.white));
        }

        // 5. Return view
        return view;
    }

    @Override
    public int getCount() {
        if (events == null)
            return 0;
        return events.size();
    }


}
