/*
 * Shows one list row per pledge setting, marking whether a pledge with a matching id already
 * exists. The constructor keeps both lists, and each getView call looks up the matching pledge,
 * fills a recycled or newly inflated row through its ViewHolder, then picks an image. The status
 * text depends on the pledge list as a whole, so both lists must be current before the list
 * redraws.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeSettings;

public class AdapterPledges extends ArrayAdapter<PledgeSettings> {
    private final Context context;
    private final List<PledgeSettings> pledgeSettings;
    /**
     * Pledges already made, which are matched to settings by id; rows only read this list.
     */
    private final List<Pledge> pledges;

    /**
     * Both casts are unchecked, so the caller must pass a list of PledgeSettings; the same list is
     * handed to ArrayAdapter and kept for getView and getCount.
     */
    public AdapterPledges(Context context, List<?> pledgeSettings, List<Pledge> pledges) {
        super(context, R.layout.adapter_view_pledge, (List<PledgeSettings>) pledgeSettings);
        this.context = context;
        this.pledgeSettings = (List<PledgeSettings>) pledgeSettings;
        this.pledges = pledges;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PledgeSettings pledgeSetting = pledgeSettings.get(position);
        // Linear lookup on every bind, so a row's check mark reflects the pledge list as it is
        // when the row is drawn.
        Pledge pledge = getPledge(pledgeSetting.getId());

        // A new row is only inflated when there is no view to recycle; its ViewHolder is stored as
        // the tag so later binds skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_pledge, null);

            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            holder.checkMarkView = (TextView) convertView.findViewById(R.id.checkMarkView);
            holder.imgPhoto = (SimpleDraweeView) convertView.findViewById(R.id.imgPhoto);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvName.setText(pledgeSetting.getName());
        // Three cases: a matching pledge gives the pledged text and check icon; no match while
        // both lists are the same size gives the not-yet-pledged text; any other size mismatch
        // leaves the subtitle empty. For example, with 3 settings and 3 pledges an unmatched
        // setting reads "Nog geen toezegging gedaan", but with 3 settings and 2 pledges it shows
        // nothing.
        if (pledge != null) {
            holder.tvSub.setText("Toezegging gedaan");
            holder.checkMarkView.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
            holder.checkMarkView.setText(R.string.fa_check);
            // Visibility is set in every branch because a recycled row may still carry the
            // previous row's state.
            holder.checkMarkView.setVisibility(View.VISIBLE);
        } else if (pledgeSettings.size() == pledges.size()) {
            holder.tvSub.setText("Nog geen toezegging gedaan");
            holder.checkMarkView.setVisibility(View.GONE);
        } else {
            holder.tvSub.setText("");
            holder.checkMarkView.setVisibility(View.GONE);
        }

        // Cleared first so a recycled row never briefly shows the previous setting's image.
        holder.imgPhoto.setImageDrawable(null);
        if (pledgeSetting.getImageUrl() != null && pledgeSetting.getImageUrl().length() > 0) {
            holder.imgPhoto.setImageURI(pledgeSetting.getImageUrl());
        } else {
            // Without an image URL, the community's stored overview picture is used, and the
            // bundled splash drawable if that file cannot be loaded as a bitmap.
            FileHelper fileHelper = new FileHelper(getContext(), DataController.getInstance().getCommunity().get_id());
            Bitmap bmp = fileHelper.getBitmap("overview_picture_LAND1024");
            if (bmp != null) {
                holder.imgPhoto.setImageBitmap(bmp);
            } else {
                holder.imgPhoto.setActualImageResource(R.drawable.bg_splash);
            }
        }

        return convertView;
    }

    /**
     * Returns the first pledge whose id equals the given id ignoring case, skipping pledges
     * without an id; returns null when none matches.
     */
    private Pledge getPledge(String id) {
        for (Pledge pledge : pledges) {
            if (pledge.getId() != null && pledge.getId().equalsIgnoreCase(id)) {
                return pledge;
            }
        }
        return null;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without searching the layout
     * again.
     */
    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public TextView checkMarkView;
        public SimpleDraweeView imgPhoto;
    }

    /**
     * Counts the kept list and returns 0 when it is null.
     */
    public int getCount() {
        if (pledgeSettings == null) {
            return 0;
        }
        return pledgeSettings.size();
    }
}
