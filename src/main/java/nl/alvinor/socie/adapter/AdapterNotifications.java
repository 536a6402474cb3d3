/*
 * Renders notifications as rows with a localized message from NotificationHelper, the send date
 * colored through LabelHelper, and an optional photo. The photo uses the large image URL built
 * from the first attached image's id and appears only when that URL is non-null. Tapping the photo
 * opens ActPhotoViewer for that URL.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.ActPhotoViewer;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.model.Notification;

public class AdapterNotifications extends ArrayAdapter<Notification> {
    private final Context context;
    private final List<Notification> notifications;

    /**
     * The List<?> is cast unchecked to List<Notification>; the same list backs super and the
     * notifications field.
     */
    public AdapterNotifications(Context context, List<?> notifications) {
        super(context, R.layout.adapter_view_notification, (List<Notification>) notifications);
        this.context = context;
        this.notifications = (List<Notification>) notifications;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Notification notification = notifications.get(position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_notification, null);

            final AdapterNotifications.ViewHolder holder = new AdapterNotifications.ViewHolder();
            holder.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            holder.tvSub = (TextView) view.findViewById(R.id.tvSub);
            holder.imgPhoto = (SimpleDraweeView) view.findViewById(R.id.imgPhoto);

            view.setTag(holder);
        }

        AdapterNotifications.ViewHolder holder = (AdapterNotifications.ViewHolder) view.getTag();

        // The message text is built by NotificationHelper from the whole notification, not from
        // one field.
        holder.tvMessage.setText(NotificationHelper.getLocalizedMessage(context, notification));
        holder.tvSub.setText(DateHelper.getSimpleDateFormat(context, notification.getSendDate()));
        LabelHelper.setTextColor(context, notification.getSendDate(), holder.tvSub);

        // The photo is cleared and hidden on every bind. A recycled row whose new notification has
        // no photo keeps its old click listener, but the hidden view takes no taps.
        holder.imgPhoto.setImageDrawable(null);
        holder.imgPhoto.setVisibility(View.GONE);
        if (notification.getImages() != null && notification.getImages().size() > 0) {
            // Only the first image is used; any further images are ignored.
            final String photoUrl = ImageHelper.getLargeImageById(context, notification.getImages().get(0).get_id());
            if (photoUrl != null) {
                holder.imgPhoto.setImageURI(photoUrl);
                holder.imgPhoto.setVisibility(View.VISIBLE);

                // photoUrl is final so the listener captures this row's URL. A tap opens
                // ActPhotoViewer with it under the "url" extra.
                holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ActPhotoViewer.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", photoUrl);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (notifications == null) {
            return 0;
        }
        return notifications.size();
    }

    /**
     * Holds the child views found once at inflation so binds skip repeated lookups.
     */
    static class ViewHolder {
        public TextView tvMessage;
        public TextView tvSub;
        public SimpleDraweeView imgPhoto;
    }
}
