/*
 * Shows donation campaigns as rows with a title, an open or closed status line, a thumbnail and an
 * optional section header. One header goes above the list's first item when that item is open, and
 * another above the first closed donation found in list order. If open donations come first in the
 * list, it reads as a current and a past section. Whether a donation has closed is judged against
 * the current time on every bind. Rows are reused through a ViewHolder in the view tag, and the
 * thumbnail falls back to a faded launcher icon.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.Donation;

public class AdapterDonations extends ArrayAdapter<Donation> {

    static class ViewHolder {
        public TextView tvHeader;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgPhoto;
    }

    private final Context context;
    private final List<Donation> donations;

    /**
     * Accepts a list of any element type and casts it, so its elements must be Donation objects or
     * getView fails when it reads them.
     */
    public AdapterDonations(Context context, List<?> items) {
        super(context, R.layout.adapter_view_donation, (List<Donation>) items);
        this.context = context;
        this.donations = (List<Donation>) items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Donation donation = donations.get(position);

        if (view == null) {
            // 1. Inflate view
            view = LayoutInflater.from(context).inflate(R.layout.adapter_view_donation, null);

            // 2. Create view holder
            final ViewHolder holder = new ViewHolder();
            holder.tvHeader = (TextView) view.findViewById(R.id.tvHeader);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvName);
            holder.tvSub = (TextView) view.findViewById(R.id.tvSub);

            holder.imgPhoto = (SimpleDraweeView) view.findViewById(R.id.imgPhoto);

            // 3. Tag holder
            view.setTag(holder);
        }

        // 4. Get the holder, so that we can start manipulating the views
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.tvTitle.setText(donation.getName());

        // Calendar copy of the end date, used only to read its hour and minute below.
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(donation.getEndDate());

        // Evaluated at bind time, so a row redrawn after its end time moves from the open style to
        // the closed one.
        if (donation.getEndDate().before(new Date())) {
            if (isFirstClosedDonation(donation)) {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(R.string.donations_header_past);
            } else {
                holder.tvHeader.setVisibility(View.GONE);
            }

            holder.tvSub.setText(R.string.donations_closed);
        } else {
            if (isFirstOpenDonation(donation)) {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(R.string.donations_header_current);
            } else {
                holder.tvHeader.setVisibility(View.GONE);
            }

            // Show the time unless the donation closes at the end of the day (23:59)
            if (endDate.get(Calendar.HOUR_OF_DAY) < 23 || endDate.get(Calendar.MINUTE) < 59) {
                // Reached when the hour is below 23 or the minute below 59, so 17:30 or 23:15 show
                // date and time here; only an end at 23:59 gets the date-only text.
                holder.tvSub.setText(context.getString(R.string.donations_closes, DateHelper.getSimpleDateFormat(context, donation.getEndDate())));
            } else {
                holder.tvSub.setText(context.getString(R.string.donations_closes, DateHelper.getDateNoTime(context, donation.getEndDate())));
            }
        }

        String imageUrl = null;

        // Only the first image is used; without images the faded launcher icon is shown.
        if (donation.getImages() != null && donation.getImages().size() > 0) {
            imageUrl = ImageHelper.getThumbImageById(context, donation.getImages().get(0).get_id());
        }

        // All three image properties are set in both branches so a recycled row loses the other
        // branch's look.
        holder.imgPhoto.setImageDrawable(null);
        if (imageUrl != null) {
            holder.imgPhoto.setAlpha(1.0F);
            holder.imgPhoto.setImageURI(imageUrl);
            holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.imgPhoto.setAlpha(0.25F); // Icon should be 25% opacity
            holder.imgPhoto.setImageResource(R.mipmap.ic_launcher);
            holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // 5. Return view
        return view;
    }

    /**
     * True only when the donation has the same id as the list's first item, ignoring case; whether
     * that item is open is checked by the caller.
     */
    private boolean isFirstOpenDonation(Donation donation) {
        return donations.get(0).get_id().equalsIgnoreCase(donation.get_id());
    }

    /**
     * Walks the list in order and stops at the first non-null donation whose end date has passed,
     * returning whether it has the given id; returns false when none has closed.
     */
    private boolean isFirstClosedDonation(Donation donation) {
        for (Donation don : donations) {
            if (don != null && don.getEndDate().before(new Date())) {
                return don.get_id().equalsIgnoreCase(donation.get_id());
            }
        }

        return false;
    }

    @Override
    public int getCount() {
        if (donations == null)
            return 0;
        return donations.size();
    }


}
