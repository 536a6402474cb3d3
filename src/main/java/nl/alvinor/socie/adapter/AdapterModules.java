/*
 * Lists modules as rows with a FontAwesome icon glyph and the module name. The isSettings flag,
 * kept as hasDarkBackground, turns the icon, name and divider white for use on a dark background.
 * Styling is applied once when a row is inflated, and later binds only change the icon and name
 * text.
 */
package nl.alvinor.socie.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.Module;

public class AdapterModules extends ArrayAdapter<Module> {
    private final Activity context;
    private final List<Module> modules;
    /**
     * Fixed for the adapter's lifetime, so styling applied at inflation stays correct when rows
     * from this adapter are recycled.
     */
    private final boolean hasDarkBackground;

    public AdapterModules(Activity context, List<Module> modules, boolean isSettings) {
        super(context, R.layout.adapter_view_module, modules);
        this.context = context;
        this.modules = modules;
        this.hasDarkBackground = isSettings;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Module module = modules.get(position);

        // The typeface and white colors are set only here, on new views; recycled views keep them
        // because every row from one adapter shares the same flag.
        if (view == null) {
            LayoutInflater inflater = this.context.getLayoutInflater();
            view = inflater.inflate(R.layout.adapter_view_module, null);

            final AdapterModules.ViewHolder holder = new AdapterModules.ViewHolder();
            holder.tvIcon = (TextView) view.findViewById(R.id.tvIcon);
            holder.tvIcon.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
            if (this.hasDarkBackground) {
                holder.tvIcon.setTextColor(context.getResources().getColor(R.color.white));
            }
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            if (this.hasDarkBackground) {
                holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            }

            if (this.hasDarkBackground) {
                view.findViewById(R.id.menu_divider).setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            view.setTag(holder);
        }

        AdapterModules.ViewHolder holder = (AdapterModules.ViewHolder) view.getTag();

        // The module's icon name is resolved to a string resource by FontAwesomeHelper and shown
        // with the FontAwesome typeface set at inflation.
        holder.tvIcon.setText(FontAwesomeHelper.getStringResourceByName(context, module.getIcon()));
        holder.tvName.setText(module.getName());

        return view;
    }

    static class ViewHolder {
        public TextView tvIcon;
        public TextView tvName;
    }
}
