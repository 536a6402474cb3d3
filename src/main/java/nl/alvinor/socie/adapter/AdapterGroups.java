/*
 * List adapter for groups, where each row shows the group's name, a member-count subtitle, and
 * either an avatar image or the group's initials. Rows are reused through a ViewHolder, and every
 * field is reassigned on each bind so recycled rows carry nothing over.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.Group;

public class AdapterGroups extends ArrayAdapter<Group> {

    private final Context       context;
    private final List<Group>   groups;


    /**
     * The untyped list is cast unchecked to List<Group>; its elements are expected to be Group
     * instances.
     */
    public AdapterGroups(Context context, List<?> values) {
        super(context, R.layout.adapter_view_group, (List<Group>) values);

        this.context = context;
        this.groups = (List<Group>) values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Group group = groups.get(position);

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_group, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            viewHolder.tvAvatar = (TextView) convertView.findViewById(R.id.tvAvatar);
            viewHolder.imgAvatar = (SimpleDraweeView) convertView.findViewById(R.id.imgAvatar);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Set the name
        holder.tvTitle.setText(GroupHelper.getName(context, group));

        // Set the subtitle
        if (group.getGroupMemberships() != null) {
            // The membership count fills the format string's placeholder; a null membership list
            // gives an empty subtitle instead.
            holder.tvSub.setText(context.getResources().getString(R.string.groups_label_members, String.valueOf(group.getGroupMemberships().size())));
        } else {
            holder.tvSub.setText("");
        }

        // Show group name initials as avatar in the case no avatar is available
        holder.tvAvatar.setText(GroupHelper.getAvatarInitials(group));

        // Does this group have an avatar?
        String avatarUrl = GroupHelper.getAvatarUrl(context, group, false);
        // The image view is shown only when a URL exists; otherwise it is hidden and the initials
        // set above remain as the fallback.
        if (avatarUrl != null) {
            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.imgAvatar.setImageURI(avatarUrl);

        } else {
            holder.imgAvatar.setVisibility(View.GONE);
        }

        return convertView;
    }


    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        if (this.groups == null) {
            return 0;
        } else {
            return this.groups.size();
        }
    }


    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvAvatar;
        public SimpleDraweeView imgAvatar;
    }

}
