/*
 * Month-grid calendar adapter in which each DayEvents item becomes one cell showing the day number
 * and up to three dots for that day's events. getView reuses cells through a ViewHolder and resets
 * every child view. It then styles the cell as selected, today or ordinary, and hands off to
 * setCalendarCircles, which chooses between one dot per distinct calendar page and one dot per
 * event of a single page. The selected position is shared state changed through setSelected, which
 * redraws the grid. Cells with a null date stay blank.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.model.DayEvents;
import nl.alvinor.socie.model.Event;

public class AdapterEventsMonth extends ArrayAdapter<DayEvents> {

    private final Context           context;
    private final List<DayEvents>   dayEvents;
    /**
     * Position drawn with the red rounded background; it starts at 99, so no cell is highlighted
     * before setSelected is called unless the list has at least 100 items.
     */
    private int selectedPosition = 99;


    public AdapterEventsMonth(Context context, List<DayEvents> dayEvents) {
        super(context, R.layout.adapter_view_calendar, dayEvents);

        this.context = context;
        this.dayEvents = dayEvents;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DayEvents itemDayEvents = dayEvents.get(position);

        // Child views are looked up and cached only for a freshly inflated cell; recycled cells
        // already carry their ViewHolder in the tag.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_calendar, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.viewBg = (RelativeLayout) convertView.findViewById(R.id.viewBg);
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            viewHolder.llCalendars = (LinearLayout) convertView.findViewById(R.id.llCalendars);
            viewHolder.viewCircle1 = convertView.findViewById(R.id.viewCircle1);
            viewHolder.viewCircle2 = convertView.findViewById(R.id.viewCircle2);
            viewHolder.viewCircle3 = convertView.findViewById(R.id.viewCircle3);
            viewHolder.ivPlus = (ImageView) convertView.findViewById(R.id.ivPlus);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A recycled cell still holds the previous day's background, dots and text, so everything
        // is reset before binding; a cell with a null date stops after this reset and shows
        // nothing.
        holder.viewBg.setBackgroundDrawable(null);
        holder.llCalendars.setVisibility(View.INVISIBLE);
        holder.viewCircle1.setVisibility(View.GONE);
        holder.viewCircle2.setVisibility(View.GONE);
        holder.viewCircle3.setVisibility(View.GONE);
        holder.ivPlus.setVisibility(View.GONE);
        holder.tvDay.setText("");

        if (itemDayEvents.getDate() != null) {

            holder.tvDay.setText(String.valueOf(DateHelper.getDayOfMonth(itemDayEvents.getDate())));

            // Selection takes priority over today, so a selected current day gets the red
            // background with white text rather than red text.
            if (position == selectedPosition) {
                holder.viewBg.setBackgroundResource(R.drawable.bg_rounded_red);
                holder.tvDay.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                // Is it today?
                if (DateHelper.onSameDay(new Date(), itemDayEvents.getDate())) {
                    holder.tvDay.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    holder.viewBg.setBackgroundDrawable(null);
                    holder.tvDay.setTextColor(context.getResources().getColor(R.color.txt_default));
                }
            }

            // Show the day's calendars
            setCalendarCircles(holder, itemDayEvents);
        }

        return convertView;
    }


    /**
     * Makes the dot row visible and picks the dot mode from the count of distinct page ids; a
     * dated day with no events shows the row with every dot still hidden by the reset in getView.
     */
    private void setCalendarCircles(ViewHolder holder, DayEvents itemDayEvents) {

        holder.llCalendars.setVisibility(View.VISIBLE);

        // What calendars do we have events in on this day?
        List<String> pageIds = getPageIdsFromEvents(itemDayEvents.getEvents());

        // Multiple calendars
        if (pageIds.size() > 1) {
            setCalendarColoredCircles(holder, pageIds);
        }

        // Only one calendar
        else if (itemDayEvents.getEvents().size() > 0) {
            // Every event here shares one page, so the first event's page decides the drawable
            // used for all dots.
            int drawable = EventHelper.getCalendarDrawable(itemDayEvents.getEvents().get(0).getPage_id());
            setCalendarDefaultCircles(holder, itemDayEvents.getEvents().size(), drawable);
        }
    }


    /**
     * Events from multiple calendars: one colored circle per calendar
     *
     * @param holder
     * @param pageIds
     */
    private void setCalendarColoredCircles(ViewHolder holder, List<String> pageIds) {

        // Dots 1 and 2 are filled unconditionally because this is reached only with two or more
        // pages; e.g. four pages give dots for pages 1 and 2 plus the plus icon, with no third
        // dot.
        holder.viewCircle1.setVisibility(View.VISIBLE);
        holder.viewCircle1.setBackgroundResource(EventHelper.getCalendarDrawable(pageIds.get(0)));

        holder.viewCircle2.setVisibility(View.VISIBLE);
        holder.viewCircle2.setBackgroundResource(EventHelper.getCalendarDrawable(pageIds.get(1)));

        if (pageIds.size() == 3) {
            holder.viewCircle3.setVisibility(View.VISIBLE);
            holder.viewCircle3.setBackgroundResource(EventHelper.getCalendarDrawable(pageIds.get(2)));

        } else if (pageIds.size() > 3) {
            holder.ivPlus.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only one colored calendar is available
     *
     * @param holder
     * @param eventCount
     */
    private void setCalendarDefaultCircles(ViewHolder holder, int eventCount, int calendarDrawable) {

        // One dot per event up to three; e.g. 5 events from one page show dots 1 and 2 and the
        // plus icon, because a count above three skips the third dot.
        if (eventCount >= 1) {
            holder.viewCircle1.setVisibility(View.VISIBLE);
            holder.viewCircle1.setBackgroundResource(calendarDrawable);

            if (eventCount >= 2) {
                holder.viewCircle2.setVisibility(View.VISIBLE);
                holder.viewCircle2.setBackgroundResource(calendarDrawable);

                if (eventCount == 3) {
                    holder.viewCircle3.setVisibility(View.VISIBLE);
                    holder.viewCircle3.setBackgroundResource(calendarDrawable);

                } else if (eventCount > 3) {
                    holder.ivPlus.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Holds a cell's child views, found once at inflation and stored with setTag, so rebinding
     * skips repeated findViewById calls.
     */
    static class ViewHolder {

        public RelativeLayout viewBg;

        public TextView tvDay;

        private LinearLayout llCalendars;
        private View viewCircle1;
        private View viewCircle2;
        private View viewCircle3;
        private ImageView ivPlus;
    }


    /**
     * Stores the highlighted position and notifies the adapter so getView reapplies the selection
     * styling to the visible cells.
     */
    public void setSelected(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }


    public int getSelected() {
        return this.selectedPosition;
    }


    @Override
    public int getCount() {
        // A null list is reported as zero cells.
        if (this.dayEvents == null) {
            return 0;
        } else {
            return this.dayEvents.size();
        }
    }


    @Override
    public DayEvents getItem(int position) {
        if (dayEvents.size() > 0) {
            return dayEvents.get(position);
        }
        return null;
    }


    /**
     * Collects distinct page ids in first-seen order using a linear contains check; e.g. events
     * from pages A, B, A give [A, B], and a null list gives an empty list.
     */
    private List<String> getPageIdsFromEvents(List<Event> events) {

        List<String> pageIds = new ArrayList<>();

        if (events != null) {
            for (Event event : events) {
                if (!pageIds.contains(event.getPage_id())) {
                    pageIds.add(event.getPage_id());
                }
            }
        }
        return pageIds;
    }
}
