/*
 * Lists the players on a tennis court reservation, one row per attendance. The constructor reads
 * the current user's membership reference from DataController. When that matches the reservation's
 * owner contact ID (ignoring case) and max_contacts_new is above 0, it appends an empty
 * TennisAttendance to the given list as an add-player slot. getView treats rows with a contact ID
 * as members, looked up again through DataController for name, avatar and a status line. It treats
 * rows without one as that placeholder, drawn with a blue prompt and an empty-membership image.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.TennisAttendance;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;

/**
 * Custom adapter class for tennis court memberships
 *
 */
public class AdapterTennisCourtMemberships extends ArrayAdapter<TennisAttendance> {

    private final Context context;
    /**
     * Same list the caller passed in and the superclass holds; the constructor may append to it.
     */
    private List<TennisAttendance> tennisAttendances;
    private TennisCourtReservation reservation;
    private String externalReference;

    /**
     * Constructor
     */
    public AdapterTennisCourtMemberships(Context context, TennisCourtReservation reservation, List<TennisAttendance> tennisAttendances) {
        super(context, R.layout.adapter_view_membership, tennisAttendances);
        this.context = context;
        this.reservation = reservation;
        this.tennisAttendances = tennisAttendances;

        // Read once here; userMadeReservation compares the reservation's owner against it to
        // decide whether the placeholder row is added.
        externalReference = DataController.getInstance().getUserMembershipExternalReference();

        // Add an empty spot for a new player when the user made the reservation and more players can be added
        if (userMadeReservation(externalReference) && reservation.getMax_contacts_new().intValue() > 0) {
            // The empty attendance has no contact ID, which is what getView uses to draw it as the
            // add-player row; the caller's list grows by one.
            this.tennisAttendances.add(new TennisAttendance());
        }
    }

    /**
     * Method that executes each time a new item is not available in memory
     * or needs to be redrawn
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The attendance is read from tennisAttendances by position, so position must be below
        // getCount.
        TennisAttendance tennisAttendance = tennisAttendances.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_membership, null);

            // Configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            // Captured from the freshly inflated title before any change, so member rows can
            // restore it after a recycled placeholder row turned the title blue.
            viewHolder.defaultTitleColors = viewHolder.tvTitle.getTextColors();
            viewHolder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            viewHolder.imgAvatar = (SimpleDraweeView) convertView.findViewById(R.id.imgAvatar);
            viewHolder.tvAvatar = (TextView) convertView.findViewById(R.id.tvAvatar);

            convertView.setTag(viewHolder);
        }

        // Fill in the data
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Hide subtitle by default
        holder.tvSub.setVisibility(View.GONE);

        // It's a real membership with a contact
        if (tennisAttendance.getContactid() != null) {

            // Get membership
            Membership membership = DataController.getInstance().getMembershipByExternalReference(tennisAttendance.getContactid());

            // Basic info
            holder.tvTitle.setText(MembershipHelper.getFullName(context, membership));
            // Restores the layout's original title colours in case this view last showed the blue
            // placeholder prompt.
            holder.tvTitle.setTextColor(holder.defaultTitleColors);

            // Membership owns the reservation
            if (userMadeReservation(tennisAttendance.getContactid())) {
                // The owner label is set first; when the reservation is within confirmation time,
                // the block below overwrites its text and colour with the status.
                holder.tvSub.setVisibility(View.VISIBLE);
                holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                holder.tvSub.setText(R.string.tennis_court_reservations_membership_status_owner);
            }

            // Reservation within confirmation time
            if (reservation.isWithin_confirmationtime()) {
                holder.tvSub.setVisibility(View.VISIBLE);

                if (tennisAttendance.getContactstatcode() != null) {
                    // Status codes map as: "P" shows confirmed in green, "L" and "M" show waiting
                    // in gray, "A" shows absent in red, and any other code or a null code shows
                    // waiting in gray; matching ignores case.
                    if (tennisAttendance.getContactstatcode().equalsIgnoreCase("P")) {
                        holder.tvSub.setText(R.string.tennis_court_reservations_membership_status_confirmed);
                        holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_green));
                    } else if (tennisAttendance.getContactstatcode().equalsIgnoreCase("L")) {
                        holder.tvSub.setText(R.string.tennis_court_reservations_membership_status_waiting);
                        holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                    } else if (tennisAttendance.getContactstatcode().equalsIgnoreCase("M")) {
                        holder.tvSub.setText(R.string.tennis_court_reservations_membership_status_waiting);
                        holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                    } else if (tennisAttendance.getContactstatcode().equalsIgnoreCase("A")) {
                        holder.tvSub.setText(R.string.tennis_court_reservations_membership_status_absent);
                        holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_red));
                    } else {
                        holder.tvSub.setText(R.string.tennis_court_reservations_membership_status_waiting);
                        holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                    }
                } else {
                    holder.tvSub.setText(R.string.tennis_court_reservations_membership_status_waiting);
                    holder.tvSub.setTextColor(context.getResources().getColor(R.color.txt_light_gray));
                }
            }

            // Get avatar
            holder.tvAvatar.setText(MembershipHelper.getAvatarInitials(membership));
            // Initials are always written, while the image view is shown only when a URL exists
            // and hidden otherwise.
            String avatarUrl = MembershipHelper.getAvatarUrl(context, membership, true);
            if (avatarUrl != null) {
                holder.imgAvatar.setVisibility(View.VISIBLE);
                holder.imgAvatar.setImageURI(avatarUrl);
            } else {
                holder.imgAvatar.setVisibility(View.GONE);
            }

        } else {

            // Placeholder for friend
            holder.tvTitle.setText(R.string.tennis_court_reservation_players_add);
            // Rows with no contact ID are the add-player slot, so the title becomes the prompt
            // string in blue.
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.txt_blue));
            holder.imgAvatar.setVisibility(View.VISIBLE);
            // The placeholder always shows the empty-membership drawable, making the image view
            // visible again even if a recycled member row had hidden it.
            holder.imgAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_membership_empty));
        }

        return convertView;
    }

    private boolean userMadeReservation(String contactid) {
        // Compares the reservation's owner contact ID with the given ID, ignoring case; it serves
        // both the constructor's placeholder check and the owner label in getView.
        return reservation.getReservation_contactid().equalsIgnoreCase(contactid);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (tennisAttendances == null) {
            return 0;
        }

        return tennisAttendances.size();
    }

    /**
     * Caches the row's views plus the title's original colours, which are read back when a member
     * row is bound.
     */
    static class ViewHolder {
        // Views
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgAvatar;
        public TextView tvAvatar;
        public ColorStateList defaultTitleColors;
    }

}
