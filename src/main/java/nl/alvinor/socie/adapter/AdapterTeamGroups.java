/*
 * Lists team groups by their display name, with a count of groups that share the same activity
 * code and display name. getView takes both values from the group's external references and asks
 * DataController for the matching groups on each bind.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Group;

public class AdapterTeamGroups extends ArrayAdapter<Group> {
    private final Context context;
    private final List<Group> groups;

    public AdapterTeamGroups(Context context, List<Group> groups) {
        super(context, R.layout.adapter_view_team_group, groups);
        this.context = context;
        this.groups = groups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Group group = groups.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_team_group, null);

            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The group's external references must be present; they provide both the label and the
        // lookup keys.
        holder.tvName.setText(group.getExternalReferences().getDisplaygroupname());
        // Counted on every bind from DataController's current data; for example 4 matching groups
        // make the subtitle format "4" into the label resource.
        int nrOfGroups = DataController.getInstance().getGroupsByByActivityCode(group.getExternalReferences().getActivitycode(), group.getExternalReferences().getDisplaygroupname()).size();
        holder.tvSub.setText(context.getResources().getString(R.string.groups_label_groups, String.valueOf(nrOfGroups)));

        return convertView;
    }

    static class ViewHolder {
        /**
         * Name and group-count labels of one row.
         */
        public TextView tvName;
        public TextView tvSub;
    }

    /**
     * Counts the kept list and returns 0 when it is null.
     */
    public int getCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

}
