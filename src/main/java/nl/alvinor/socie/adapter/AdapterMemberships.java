/*
 * Lists memberships with a full name, an address line or a hidden-profile note, and an avatar
 * image or initials, recycling rows through a ViewHolder tag. When withFirsCharVisible is set, a
 * letter heading is shown above the first row and above each row whose name starts with a
 * different letter than the previous row's. This gives an alphabetical index when the list is
 * sorted by name.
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
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;

public class AdapterMemberships extends ArrayAdapter<Membership> {

    private final Context context;
    private List<Membership> memberships;
    /**
     * Turns the first-letter headings on; it is fixed at construction.
     */
    private boolean withFirsCharVisible;

    static class ViewHolder {
        public TextView tvFirstChar;
        public TextView tvTitle;
        public TextView tvSub;

        public TextView tvAvatar;
        public SimpleDraweeView imgAvatar;
    }

    public AdapterMemberships(Context context, boolean withFirsCharVisible, List<Membership> memberships) {
        super(context, R.layout.adapter_view_membership_title, memberships);
        this.context = context;
        this.memberships = memberships;
        this.withFirsCharVisible = withFirsCharVisible;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Membership membership = memberships.get(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_membership_title, null);
            ViewHolder holder = new ViewHolder();
            holder.tvFirstChar = (TextView) convertView.findViewById(R.id.tvFirstChar);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            holder.imgAvatar = (SimpleDraweeView) convertView.findViewById(R.id.imgAvatar);
            holder.tvAvatar = (TextView) convertView.findViewById(R.id.tvAvatar);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        String name = MembershipHelper.getFullName(context, membership);
        holder.tvTitle.setText(name);

        if(withFirsCharVisible) {
            // The heading is hidden first and shown only when needed, so recycled rows lose old
            // headings.
            holder.tvFirstChar.setVisibility(View.GONE);
            if(position == 0) {
                if(!TextUtils.isEmpty(name)) {
                    // The first row gets a heading whenever its name is non-empty, uppercased with
                    // the default locale.
                    String firstChar = name.substring(0, 1);
                    if(!TextUtils.isEmpty(name)) {
                        holder.tvFirstChar.setText(firstChar.toUpperCase(Locale.getDefault()));
                        holder.tvFirstChar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Membership membership_prev = memberships.get(position - 1);
                String prev_name = MembershipHelper.getFullName(context, membership_prev);
                if(!TextUtils.isEmpty(name)) {
                    String firstChar = name.substring(0, 1);
                    // Letters compare ignoring case, e.g. "anna" followed by "Anton" shows no new
                    // heading, while "Bram" after "Anton" shows "B"; a row following an empty name
                    // always starts a new heading.
                    if(TextUtils.isEmpty(prev_name) || !prev_name.substring(0, 1).equalsIgnoreCase(firstChar)) {
                        holder.tvFirstChar.setText(firstChar.toUpperCase(Locale.getDefault()));
                        holder.tvFirstChar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The image is hidden and the initials set by default, so a row without an avatar URL
        // shows only the initials.
        holder.imgAvatar.setVisibility(View.GONE);
        holder.tvAvatar.setText(MembershipHelper.getAvatarInitials(membership));

        // The subtitle starts hidden and is shown only for a non-empty address or for the
        // hidden-profile text.
        holder.tvSub.setVisibility(View.GONE);

        // For a hidden membership, neither the address nor the avatar is read, and the subtitle
        // says the profile is hidden.
        if(MembershipHelper.isMembershipVisible(membership)) {
            String address = AddressHelper.getAddressSingleLine(membership.getAddress());
            if(!TextUtils.isEmpty(address)) {
                holder.tvSub.setVisibility(View.VISIBLE);
                holder.tvSub.setText(address);
            }
            String avatar_url = MembershipHelper.getAvatarUrl(context, membership, true);
            if(avatar_url != null) {
                holder.imgAvatar.setVisibility(View.VISIBLE);
                holder.imgAvatar.setImageURI(avatar_url);
            } else {
                holder.imgAvatar.setVisibility(View.GONE);
            }
        } else {
            holder.tvSub.setVisibility(View.VISIBLE);
            holder.tvSub.setText(R.string.membership_profile_hidden);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (memberships == null) {
            return 0;
        } else {
            return memberships.size();
        }
    }

    @Override
    public Membership getItem(int index) {
        // On an empty list this returns null instead of throwing; on a non-empty list an
        // out-of-range index still throws from List.get.
        if (memberships.size() > 0) {
            return memberships.get(index);
        } else {
            return null;
        }
    }
}
