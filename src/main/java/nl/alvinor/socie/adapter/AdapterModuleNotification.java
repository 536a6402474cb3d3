/*
 * Binds each module to a row with its name, a line naming the content type its notifications
 * cover, and a switch that is on when the module's id has a non-null value in the following map.
 * The switch is enabled only while the current user membership has push turned on, read from
 * DataController on every bind. Tapping the switch changes nothing here; it passes the module id
 * to the settings activity, which handles the change. Row views are reused through a ViewHolder
 * kept in each view's tag.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.ActMembershipNotificationsSettings;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Module;

public class AdapterModuleNotification extends ArrayAdapter<Module> {
    private final Context context;
    private final ActMembershipNotificationsSettings actMembershipNotificationsSettings;
    private final List<Module> modules;
    private final HashMap<String, String> following;

    /**
     * The List<?> is cast unchecked to List<Module>, and the same list goes to super and to
     * modules, so getView and getCount read the list the ArrayAdapter holds. following is keyed by
     * module id.
     */
    public AdapterModuleNotification(Context context, ActMembershipNotificationsSettings actMembershipNotificationsSettings, List<?> modules, HashMap<String, String> following) {
        super(context, R.layout.adapter_view_module_notification, (List<Module>) modules);
        this.context = context;
        this.actMembershipNotificationsSettings = actMembershipNotificationsSettings;
        this.modules = (List<Module>) modules;
        this.following = following;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Module module = modules.get(position);

        // A view is inflated and its holder built only when no recycled view is passed in; storing
        // the holder in the tag lets later binds skip the findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_module_notification, null);

            final AdapterModuleNotification.ViewHolder holder = new AdapterModuleNotification.ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvSub = (TextView) view.findViewById(R.id.tvSub);
            holder.switchNotifications = (Switch) view.findViewById(R.id.switchNotifications);

            view.setTag(holder);
        }

        AdapterModuleNotification.ViewHolder holder = (AdapterModuleNotification.ViewHolder) view.getTag();

        holder.tvName.setText(module.getName());
        holder.tvSub.setText(context.getString(R.string.membership_notifications_settings_receive_notification, getContentTypeForModuleType(module.getType())));

        // Recomputed on each bind, so a change to the push preference shows once rows are rebound.
        holder.switchNotifications.setEnabled(DataController.getInstance().getUserMembership().getPreferences().isPushEnabled());

        // Only whether the id maps to a non-null value matters: an id that is absent or mapped to
        // null leaves the switch unchecked.
        holder.switchNotifications.setChecked(this.following.get(module.get_id()) != null);
        // A fresh listener is set on every bind, which replaces the one a recycled row had for its
        // earlier module, so a tap always reports this row's module id.
        holder.switchNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actMembershipNotificationsSettings.onSwitchClicked(module.get_id());
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than a NullPointerException.
        if (modules == null) {
            return 0;
        }
        return modules.size();
    }

    /**
     * Matches the module type case-insensitively to a localized content-type word, e.g. "media"
     * gives the albums string. A null or unmatched type, such as "EVENTS", falls through to the
     * posts string, the same result as "MOMENTS".
     */
    private String getContentTypeForModuleType(String moduleType) {
        if (moduleType != null) {
            if (moduleType.equalsIgnoreCase("NEWS")) {
                return context.getString(R.string.common_type_news);
            } else if (moduleType.equalsIgnoreCase("DOCUMENTS")) {
                return context.getString(R.string.common_type_documents);
            } else if (moduleType.equalsIgnoreCase("SURVEYS")) {
                return context.getString(R.string.common_type_surveys);
            } else if (moduleType.equalsIgnoreCase("MEDIA")) {
                return context.getString(R.string.common_type_albums);
            } else if (moduleType.equalsIgnoreCase("MOMENTS")) {
                return context.getString(R.string.common_type_posts);
            }
        }
        return context.getString(R.string.common_type_posts);
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public Switch switchNotifications;
    }
}
