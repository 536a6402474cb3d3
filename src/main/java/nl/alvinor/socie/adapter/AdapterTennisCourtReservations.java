/*
 * Renders a list of tennis court reservations, one row per reservation, showing a capitalised day,
 * a reservation status label, a time range with a location, and four member slots. getView fills a
 * cached ViewHolder and picks the row status from the reservation's status code and confirmation
 * window. It then orders the attendances with getSortedAttendances so the reserving contact comes
 * first, and hands each of the four slots to setMembershipView. That method resolves each
 * attendance to a Membership through the DataController singleton by contact id. Slots beyond the
 * number of attendances are shown empty, and attendances past the fourth are not shown.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.TennisAttendance;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;

public class AdapterTennisCourtReservations extends ArrayAdapter<TennisCourtReservation> {
    private final Context context;
    /**
     * getView and getCount read this field directly, so row positions index into this list and a
     * null list yields zero rows.
     */
    private final List<TennisCourtReservation> tennisCourtReservations;

    public AdapterTennisCourtReservations(Context context, List<TennisCourtReservation> tennisCourtReservations) {
        super(context, R.layout.adapter_view_tennis_court_reservation, tennisCourtReservations);

        this.context = context;
        this.tennisCourtReservations = tennisCourtReservations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TennisCourtReservation tennisCourtReservation = tennisCourtReservations.get(position);

        ViewHolder viewHolder;
        // Views are inflated and looked up only when there is no recycled row; the holder is
        // stored as the tag so later binds of the reused view skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_tennis_court_reservation, null);

            viewHolder = new ViewHolder();
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            viewHolder.viewMember1 = (LinearLayout) convertView.findViewById(R.id.viewMember1);
            viewHolder.viewMember2 = (LinearLayout) convertView.findViewById(R.id.viewMember2);
            viewHolder.viewMember3 = (LinearLayout) convertView.findViewById(R.id.viewMember3);
            viewHolder.viewMember4 = (LinearLayout) convertView.findViewById(R.id.viewMember4);

            convertView.setTag(viewHolder);
        }

        // The holder is read back from the tag in both cases, so fresh and recycled rows then go
        // through the same binding code.
        viewHolder = (ViewHolder) convertView.getTag();

        String date = DateHelper.getDay(context, tennisCourtReservation.getBeginDate());
        // Only the first character is upper-cased and the rest is kept as is, so for example
        // "friday" becomes "Friday".
        date = date.substring(0, 1).toUpperCase() + date.substring(1);

        viewHolder.tvDate.setText(date);

        // The checks run in order: a status code of "P" in any case wins and gives the green
        // confirmed label. Otherwise, a reservation within its confirmation time gets the blue
        // confirm label, and anything else gets the default-coloured reserved label. A null code
        // falls through to the later checks. Every branch sets both colour and text, so a recycled
        // row never keeps the previous reservation's look.
        if (tennisCourtReservation.getContactstatcode() != null && tennisCourtReservation.getContactstatcode().equalsIgnoreCase("P")) {
            viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.txt_green));
            viewHolder.tvStatus.setText(R.string.tennis_court_reservations_court_status_confirmed);
        } else if (tennisCourtReservation.isWithin_confirmationtime()) {
            viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.txt_blue));
            viewHolder.tvStatus.setText(R.string.tennis_court_reservations_court_status_confirm);
        } else {
            viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.txt_default));
            viewHolder.tvStatus.setText(R.string.tennis_court_reservations_court_status_reserved);
        }

        String starttime = DateHelper.getTimeOfDate(tennisCourtReservation.getBeginDate());
        String endtime = DateHelper.getTimeOfDate(tennisCourtReservation.getEndDate());
        String locationgroup = tennisCourtReservation.getLocationgroup();
        String location = tennisCourtReservation.getLocation();
        String locationText;
        // When show_location is set the specific location is shown, otherwise the location group,
        // giving text such as "10:00 - 11:00 " followed by that name.
        if (tennisCourtReservation.isShow_location())
            locationText = location;
        else
            locationText = locationgroup;

        viewHolder.tvSub.setText(starttime + " - " + endtime + " " + locationText);

        // Each slot is always bound, with null where there is no attendance, so a recycled row's
        // old members are cleared. With two attendances, slots 1 and 2 show them and slots 3 and 4
        // get the empty placeholder.
        List<TennisAttendance> sortedAttendances = getSortedAttendances(tennisCourtReservation);
        if(sortedAttendances.size() > 0)
            setMembershipView(viewHolder.viewMember1, sortedAttendances.get(0), tennisCourtReservation);
        else
            setMembershipView(viewHolder.viewMember1, null, tennisCourtReservation);

        if(sortedAttendances.size() > 1)
            setMembershipView(viewHolder.viewMember2, sortedAttendances.get(1), tennisCourtReservation);
        else
            setMembershipView(viewHolder.viewMember2, null, tennisCourtReservation);

        if(sortedAttendances.size() > 2)
            setMembershipView(viewHolder.viewMember3, sortedAttendances.get(2), tennisCourtReservation);
        else
            setMembershipView(viewHolder.viewMember3, null, tennisCourtReservation);

        if(sortedAttendances.size() > 3)
            setMembershipView(viewHolder.viewMember4, sortedAttendances.get(3), tennisCourtReservation);
        else
            setMembershipView(viewHolder.viewMember4, null, tennisCourtReservation);

        return convertView;
    }

    /**
     * Fills one member slot. Name and status are hidden first because the slot may come from a
     * recycled row. Null attendance shows the empty placeholder avatar. An attendance with no
     * matching membership returns early: name and status stay hidden and the avatar shows the empty
     * placeholder.
     */
    private void setMembershipView(LinearLayout viewMember1, TennisAttendance tennisAttendance, TennisCourtReservation tennisCourtReservation) {
        viewMember1.findViewById(R.id.tvStatus).setVisibility(View.GONE);
        viewMember1.findViewById(R.id.tvName).setVisibility(View.GONE);

        if (tennisAttendance != null) {
            // Attendances carry only a contact id; the membership is found by treating that id as
            // the membership's external reference.
            Membership membership = DataController.getInstance().getMembershipByExternalReference(tennisAttendance.getContactid());
            if (membership == null) {
                ((SimpleDraweeView) viewMember1.findViewById(R.id.imgAvatar)).setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_membership_empty));
                return;
            }

            String imgUrl = MembershipHelper.getAvatarUrl(context, membership, true);

            // A null URL clears the avatar by passing a null URI; the cast picks the String
            // overload, since a bare null would match more than one setImageURI overload.
            if (imgUrl != null) {
                SimpleDraweeView imgAvatar = (SimpleDraweeView) viewMember1.findViewById(R.id.imgAvatar);
                imgAvatar.setImageURI(imgUrl);
            } else {
                ((SimpleDraweeView) viewMember1.findViewById(R.id.imgAvatar)).setImageURI((String) null);
            }

            // Only the person's first name is shown, and the name is made visible again because it
            // was hidden at the start of this method.
            viewMember1.findViewById(R.id.tvName).setVisibility(View.VISIBLE);
            ((TextView) viewMember1.findViewById(R.id.tvName)).setText(membership.getPerson().getFirstName());

            // Per-member status is shown only while the reservation is within its confirmation
            // time; otherwise the status view stays hidden.
            if(tennisCourtReservation.isWithin_confirmationtime()) {
                viewMember1.findViewById(R.id.tvStatus).setVisibility(View.VISIBLE);
                TextView tvStatus = (TextView) viewMember1.findViewById(R.id.tvStatus);

                // Codes are matched case-insensitively: "P" gives the green confirmed label and
                // "A" the red absent label. "L", "M", any other code and a null code all give the
                // light-gray waiting label.
                if (tennisAttendance.getContactstatcode() != null) {
                    if (tennisAttendance.getContactstatcode().equalsIgnoreCase("P")) {
                        tvStatus.setText(R.string.tennis_court_reservations_membership_status_confirmed);
                        tvStatus.setTextColor(context.getResources().getColor(R.color.txt_green));
                    } else if (tennisAttendance.getContactstatcode().equalsIgnoreCase("L")) {
                        tvStatus.setText(R.string.tennis_court_reservations_membership_status_waiting);
                        tvStatus.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                    } else if (tennisAttendance.getContactstatcode().equalsIgnoreCase("M")) {
                        tvStatus.setText(R.string.tennis_court_reservations_membership_status_waiting);
                        tvStatus.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                    } else if (tennisAttendance.getContactstatcode().equalsIgnoreCase("A")) {
                        tvStatus.setText(R.string.tennis_court_reservations_membership_status_absent);
                        tvStatus.setTextColor(context.getResources().getColor(R.color.txt_red));
                    } else {
                        tvStatus.setText(R.string.tennis_court_reservations_membership_status_waiting);
                        tvStatus.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                    }
                } else {
                    tvStatus.setText(R.string.tennis_court_reservations_membership_status_waiting);
                    tvStatus.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                }

            }
        } else {
            SimpleDraweeView imgAvatar = (SimpleDraweeView) viewMember1.findViewById(R.id.imgAvatar);
            imgAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_membership_empty));
        }
    }

    /**
     * Builds a new list in two passes. The first pass takes attendances whose contact id equals
     * the reservation's contact id, ignoring case, and the second takes all others, each pass
     * keeping the original order. The two conditions are complementary, so every attendance
     * appears exactly once. For attendances B, A, C with reserving contact A the result is A, B,
     * C.
     */
    private List<TennisAttendance> getSortedAttendances(TennisCourtReservation tennisCourtReservation) {
        List<TennisAttendance> reservations = new ArrayList<>();

        for (TennisAttendance tennisAttendance : tennisCourtReservation.getAttendance()) {
            if (tennisCourtReservation.getReservation_contactid().equalsIgnoreCase(tennisAttendance.getContactid()))
                reservations.add(tennisAttendance);
        }

        for (TennisAttendance tennisAttendance : tennisCourtReservation.getAttendance()) {
            if (!tennisCourtReservation.getReservation_contactid().equalsIgnoreCase(tennisAttendance.getContactid()))
                reservations.add(tennisAttendance);
        }

        return reservations;
    }

    @Override
    public int getCount() {
        if (tennisCourtReservations == null)
            return 0;

        return tennisCourtReservations.size();
    }

    /**
     * Caches one row's child views so rebinding a recycled row needs no view lookups.
     */
    static class ViewHolder {
        public TextView tvStatus;
        public TextView tvDate;
        public TextView tvSub;
        public LinearLayout viewMember1;
        public LinearLayout viewMember2;
        public LinearLayout viewMember3;
        public LinearLayout viewMember4;
    }
}
