/*
 * Renders one row per tennis court with its name, an optional court-type image and a horizontal
 * strip of time slots for one day. The adapter holds two pieces of shared state: dateSelected,
 * which filters each court's slots to that day, and slotSelected, the single slot the user has
 * tapped. Tapping a slot toggles slotSelected, redraws every row through notifyDataSetChanged so
 * the highlight moves, and passes the new selection or null to the hosting ActTennisCourts
 * activity. setDateSelected switches the day and drops the selection.
 */
package nl.alvinor.socie.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.ActTennisCourts;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourtSlots;

public class AdapterTennisCourts extends ArrayAdapter<TennisCourtSlots> {
    private final Activity activity;
    private List<TennisCourtSlots> courts;

    private Date dateSelected;

    /**
     * Compared by reference, so only the exact object instance in the current data counts as
     * selected; null means nothing is selected.
     */
    private TennisCourtReservation slotSelected;


    /**
     * The list is cast unchecked, so callers must pass TennisCourtSlots elements, otherwise a
     * ClassCastException appears only when a row is read.
     */
    public AdapterTennisCourts(Activity activity, Date dateSelected, List<?> courts) {
        super(activity, R.layout.adapter_view_tennis_court, (List<TennisCourtSlots>) courts);

        this.activity = activity;
        this.dateSelected = dateSelected;
        this.courts = (List<TennisCourtSlots>) courts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TennisCourtSlots tennisCourt = courts.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_view_tennis_court, null);

            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.imgCourt = (SimpleDraweeView) convertView.findViewById(R.id.imgCourt);
            viewHolder.llSlots = (LinearLayout) convertView.findViewById(R.id.llSlots);
            viewHolder.tvNoSlotsAvailable = (TextView) convertView.findViewById(R.id.tvNoSlotsAvailable);
            viewHolder.horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.tvTitle.setText(tennisCourt.getCourtName());
        // The image URL is built from the court type followed by ".jpg". It is used only when the
        // flag is set and the type is not null; otherwise the image is hidden so a recycled row
        // does not show the previous court's picture.
        if(tennisCourt.isAllUnitedImageAvailable() && (tennisCourt.getCourtType() != null)) {
            String imageUrl = "http://afhangbord.allunited.nl/images/" + tennisCourt.getCourtType() + ".jpg";
            viewHolder.imgCourt.setImageURI(imageUrl);
            viewHolder.imgCourt.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgCourt.setVisibility(View.GONE);
        }


        // Slot views are rebuilt on every bind: the strip is emptied and a fresh view is added for
        // each slot whose begin date falls on the same day as dateSelected.
        viewHolder.llSlots.removeAllViews();
        for (int i = 0; i < tennisCourt.getSlots().size(); i++) {
            if (DateHelper.onSameDay(dateSelected, tennisCourt.getSlots().get(i).getBeginDate()))
                viewHolder.llSlots.addView(getSlotView(tennisCourt.getSlots().get(i)));
        }

        // The strip and the no-slots message are toggled on every bind, so exactly one of the two
        // is visible.
        if (viewHolder.llSlots.getChildCount() == 0) {
            viewHolder.horizontalScrollView.setVisibility(View.GONE);
            viewHolder.tvNoSlotsAvailable.setVisibility(View.VISIBLE);
        } else {
            viewHolder.horizontalScrollView.setVisibility(View.VISIBLE);
            viewHolder.tvNoSlotsAvailable.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * All four time labels start hidden and at most one is shown. A null status code, or a code
     * other than 1 to 4, leaves the slot blank but still clickable.
     */
    private View getSlotView(final TennisCourtReservation slot) {
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_tennis_court_slot, null, false);
        rl.findViewById(R.id.tvTimeSelected).setVisibility(View.GONE);
        rl.findViewById(R.id.tvTimeAvailable).setVisibility(View.GONE);
        rl.findViewById(R.id.tvTimeReserved).setVisibility(View.GONE);
        rl.findViewById(R.id.tvTimeUnavailable).setVisibility(View.GONE);

        String starttime = DateHelper.getTimeOfDate(slot.getBeginDate());

        if(slot.getStatuscode() != null) {
            // 1 = available, 2 = reserved, 3 and 4 = unavailable
            if (slot.getStatuscode() == 1 && slot == slotSelected) {
                rl.findViewById(R.id.tvTimeSelected).setVisibility(View.VISIBLE);
                ((TextView) rl.findViewById(R.id.tvTimeSelected)).setText(starttime);
            } else if (slot.getStatuscode() == 1) {
                rl.findViewById(R.id.tvTimeAvailable).setVisibility(View.VISIBLE);
                ((TextView) rl.findViewById(R.id.tvTimeAvailable)).setText(starttime);
            } else if (slot.getStatuscode() == 2) {
                rl.findViewById(R.id.tvTimeReserved).setVisibility(View.VISIBLE);
                ((TextView) rl.findViewById(R.id.tvTimeReserved)).setText(starttime);
            } else if (slot.getStatuscode() == 3 || slot.getStatuscode() == 4) {
                rl.findViewById(R.id.tvTimeUnavailable).setVisibility(View.VISIBLE);
                ((TextView) rl.findViewById(R.id.tvTimeUnavailable)).setText(starttime);
            }
        }

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected slot again clears the selection; tapping any other slot
                // selects it, whatever its status code.
                if (slotSelected == slot)
                    slotSelected = null;
                else
                    slotSelected = slot;

                notifyDataSetChanged();

                // The activity passed to the constructor is cast to ActTennisCourts, so this
                // adapter must be hosted by that activity.
                if(activity != null)
                    ((ActTennisCourts)activity).onSlotSelected(slotSelected);
            }
        });

        return rl;
    }

    @Override
    public TennisCourtSlots getItem(int position) {
        // An empty list returns null instead of indexing; a non-empty list returns the court at
        // that position.
        if (courts.size() > 0)
            return courts.get(position);
        else
            return null;
    }

    public void setDateSelected(Date dateSelected) {
        this.dateSelected = dateSelected;
        // The selection is cleared because the selected slot belongs to the previous day and would
        // no longer be drawn.
        this.slotSelected = null;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (courts == null)
            return 0;

        return courts.size();
    }

    static class ViewHolder {
        public TextView tvTitle;
        public SimpleDraweeView imgCourt;
        public LinearLayout llSlots;
        public TextView tvNoSlotsAvailable;
        public HorizontalScrollView horizontalScrollView;
    }
}
