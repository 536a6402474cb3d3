/*
 * Binds community search results to RecyclerView cards that show a name, an optional member count,
 * a background picture and a logo. Each bind reads the SearchWrapper at the position and rewrites
 * the card views it touches, because RecyclerView hands back cards that were bound to other
 * results. Customisation images are read only while SocieAuthHandler holds a token; otherwise the
 * card gets the splash drawable as background and an empty logo. When a logo URI is found, the
 * text name is hidden and the logo takes its place.
 */
package nl.alvinor.socie.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.nested.SearchWrapper;

public class AdapterCommunities extends RecyclerView.Adapter<AdapterCommunities.ViewHolder> {

    private Context context;

    /**
     * Replaced by the list passed to the constructor; the adapter keeps the caller's reference
     * rather than a copy of its own.
     */
    private List<SearchWrapper> searchResults = new ArrayList<>();

    public AdapterCommunities(Activity act, List<SearchWrapper> searchResults) {
        this.context = act;
        this.searchResults = searchResults;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater itemLayoutView = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false: the parent supplies layout params, and RecyclerView
        // attaches the card itself.
        View v = itemLayoutView.inflate(R.layout.card_view_community, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Made visible on every bind because a logo shown for an earlier result may have hidden
        // the name on this recycled card.
        holder.view.findViewById(R.id.name).setVisibility(View.VISIBLE);
        ((TextView) holder.view.findViewById(R.id.name)).setText(searchResults.get(position).getCommunity().getName());

        // The count appears only for more than one membership, and zero or one hides it; three
        // memberships give the user icon glyph, a space and 3.
        if (searchResults.get(position).getMemberships() != null && searchResults.get(position).getMemberships().size() > 1) {
            TextView tvMemberships = ((TextView) holder.view.findViewById(R.id.memberships));
            tvMemberships.setVisibility(View.VISIBLE);
            // The FontAwesome typeface makes the fa_user string draw as an icon.
            tvMemberships.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
            tvMemberships.setText(context.getString(R.string.fa_user) + " " + searchResults.get(position).getMemberships().size());
        } else {
            holder.view.findViewById(R.id.memberships).setVisibility(View.GONE);
        }

        // Without a token or without customisation images, the final else clears the logo and
        // shows the splash background.
        if (SocieAuthHandler.getInstance().getSocieToken() != null && searchResults.get(position).getCustomization().getImages() != null && searchResults.get(position).getCustomization().getImages().size() > 0) {

            // Map entries are loosely typed; the value under this key is cast to a string map and
            // its _id is read.
            if (searchResults.get(position).getCustomization().getImages().get("overview_picture_LAND1024") != null) {
                @SuppressWarnings("unchecked")
                String imageId = ((HashMap<String, String>) searchResults.get(position).getCustomization().getImages().get("overview_picture_LAND1024")).get("_id");

                if (imageId != null) {
                    String uri = ImageHelper.getCommunityLargeImageById(context, searchResults.get(position).getCommunity().get_id(), imageId);

                    ((SimpleDraweeView) holder.view.findViewById(R.id.background)).setImageDrawable(null);
                    if (uri != null) {
                        ((SimpleDraweeView) holder.view.findViewById(R.id.background)).setImageURI(uri);
                    } else {
                        ((SimpleDraweeView) holder.view.findViewById(R.id.background)).setImageResource(R.drawable.bg_splash);
                    }
                } else {
                    ((SimpleDraweeView) holder.view.findViewById(R.id.background)).setImageResource(R.drawable.bg_splash);
                }
            } else {
                ((SimpleDraweeView) holder.view.findViewById(R.id.background)).setImageResource(R.drawable.bg_splash);

            }


            ((SimpleDraweeView) holder.view.findViewById(R.id.logo)).setImageDrawable(null);
            // The logo uses the same lookup under the logo_SQR500 key, but a missing entry, id or
            // URI leaves the logo empty instead of falling back to a drawable.
            if (searchResults.get(position).getCustomization().getImages().get("logo_SQR500") != null) {
                @SuppressWarnings("unchecked")
                String imageId = ((HashMap<String, String>) searchResults.get(position).getCustomization().getImages().get("logo_SQR500")).get("_id");

                if (imageId != null) {
                    String uri = ImageHelper.getCommunityLargeImageById(context, searchResults.get(position).getCommunity().get_id(), imageId);

                    ((SimpleDraweeView) holder.view.findViewById(R.id.logo)).setImageDrawable(null);
                    if (uri != null) {
                        ((SimpleDraweeView) holder.view.findViewById(R.id.logo)).setImageURI(uri);
                        holder.view.findViewById(R.id.name).setVisibility(View.GONE);

                    }
                }
            }
        } else {
            ((SimpleDraweeView) holder.view.findViewById(R.id.logo)).setImageDrawable(null);
            ((SimpleDraweeView) holder.view.findViewById(R.id.background)).setImageResource(R.drawable.bg_splash);

        }
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    /**
     * Holds only the card's root view; its children are looked up with findViewById on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

        }
    }
}
