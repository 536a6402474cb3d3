/*
 * Lists communities found by a search, showing each one's name, whether it is private or public,
 * and its logo thumbnail. getView reuses a row through its ViewHolder, sets the text fields, and
 * resolves the logo from the community's customization images through ImageHelper. Rows read the
 * list passed to the constructor by position, so it must match what ArrayAdapter holds.
 */
package nl.alvinor.socie.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.nested.CommunitySearch;

public class AdapterSearchCommunities extends ArrayAdapter<CommunitySearch> {
    private final Activity context;
    /**
     * Read by position in getView; the same list is given to ArrayAdapter.
     */
    private final List<CommunitySearch> communities;

    public AdapterSearchCommunities(Activity context, List<CommunitySearch> communities) {
        super(context, R.layout.adapter_view_community, communities);
        this.context = context;
        this.communities = communities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommunitySearch community = communities.get(position);

        // Inflates through the Activity's own layout inflater; the holder is attached as the tag
        // and read back on every later bind.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.adapter_view_community, null);

            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            holder.imgLogo = (SimpleDraweeView) convertView.findViewById(R.id.imgLogo);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvName.setText(community.getName());

        // Exactly one of the two labels is set, so a recycled row always gets a fresh subtitle.
        if (community.isPrivate()) {
            holder.tvSub.setText(R.string.search_community_private);
        } else {
            holder.tvSub.setText(R.string.search_community_public);
        }


        // The logo of a recycled row is reset first. It stays unset if the community has no
        // customization images, no logo_SQR500 entry or no URL comes back.
        holder.imgLogo.setImageDrawable(null);

        // Both the customization and its image map must be present before any lookup; otherwise
        // the logo stays cleared.
        if (community.getCustomization() != null && community.getCustomization().getImages() != null) {
            // The search result's image map is copied into a new Customization object, and only
            // that object is read below.
            Customization customization = new Customization();
            customization.setImages(community.getCustomization().getImages());

            if (customization.getImages() != null && customization.getImages().get("logo_SQR500") != null) {
                // The logo_SQR500 entry is itself a map; its "_id" value identifies the image for
                // the thumbnail lookup.
                HashMap image = (HashMap<String, String>)customization.getImages().get("logo_SQR500");

                String imageId = (String) image.get("_id");

                // Builds the thumbnail location from the community id and image id; a null result
                // leaves the logo empty.
                String logo = ImageHelper.getCommunityThumbImageById(context, community.get_id(), imageId);
                if (logo != null) {
                    holder.imgLogo.setImageURI(logo);
                }

            }
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public SimpleDraweeView imgLogo;
    }
}
