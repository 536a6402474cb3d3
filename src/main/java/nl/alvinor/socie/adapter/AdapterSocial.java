/*
 * Shows a mixed list of social posts and Facebook feed entries, with an advertisement slot that
 * can open on the fourth row. getItemViewType sorts each item by its class so the framework only
 * recycles rows of the same layout, and getView inflates the matching layout, fills the fields
 * that layout has, then decides on the advertisement. Items that are neither type get the feed
 * layout and only the advertisement slot is bound.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.Social;

public class AdapterSocial extends ArrayAdapter<Object> {

    /**
     * View type ids; they must stay in the range 0 to getViewTypeCount() - 1.
     */
    private static final int VIEW_FEED_FACEBOOK = 0;
    private static final int VIEW_SOCIAL = 1;

    private final Context context;
    private final List<Object> social;
    /**
     * Module whose advertisement, if any, is shown in the list.
     */
    private final String module_id;

    public AdapterSocial(Context context, String module_id, List<Object> social) {
        super(context, R.layout.adapter_view_social, social);
        this.context = context;
        this.module_id = module_id;
        this.social = social;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list keep separate recycle pools, so a feed row is never handed back
        // to bind a social post.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (social.get(position) instanceof Feed) {
            return VIEW_FEED_FACEBOOK;
        }
        if (social.get(position) instanceof Social) {
            return VIEW_SOCIAL;
        }
        // Any object that is neither Feed nor Social is treated as a feed row.
        return VIEW_FEED_FACEBOOK;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The layout follows getItemViewType, so a recycled convertView already has the layout for
        // this position.
        if (convertView == null) {
            if (getItemViewType(position) == VIEW_SOCIAL) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_social, null);
            } else if (getItemViewType(position) == VIEW_FEED_FACEBOOK) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_feed_facebook, null);
            }

            holder = new ViewHolder();

            // Only the views of the chosen layout are looked up; the other holder fields stay
            // null, which is why binding below branches on the same type test.
            if (social.get(position) instanceof Social) {
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                holder.imgAvatar = (SimpleDraweeView) convertView.findViewById(R.id.imgAvatar);
                holder.imgPhoto = (SimpleDraweeView) convertView.findViewById(R.id.imgPhoto);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvRetweets = (TextView) convertView.findViewById(R.id.tvRetweets);
                holder.tvFavorites = (TextView) convertView.findViewById(R.id.tvFavorites);
            } else if (social.get(position) instanceof Feed) {
                holder.tvIcon = (TextView) convertView.findViewById(R.id.tvIcon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            }

            // Both layouts are expected to contain the advertisement container, since it is bound
            // for every row.
            holder.viewAdvertisement = (RelativeLayout) convertView.findViewById(R.id.viewAdvertisement);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(social.get(position) instanceof Social) {
            Social item = (Social) social.get(position);

            holder.tvTitle.setText(item.getUserName());
            // The date text is formatted and then coloured from the same publish date.
            holder.tvDate.setText(DateHelper.getSimpleDateFormat(context, item.getPublishDate()));
            LabelHelper.setTextColor(context, item.getPublishDate(), holder.tvDate);

            if (!TextUtils.isEmpty(item.getMessage())) {
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(item.getMessage());
            } else {
                holder.tvContent.setVisibility(View.GONE);
            }

            String avatarUrl = item.getAvatarUrl();
            // Cleared before reuse; a missing avatar is hidden with INVISIBLE rather than GONE, so
            // the row keeps its space.
            holder.imgAvatar.setImageDrawable(null);
            if (avatarUrl != null) {
                holder.imgAvatar.setVisibility(View.VISIBLE);
                holder.imgAvatar.setImageURI(avatarUrl);
            } else {
                holder.imgAvatar.setVisibility(View.INVISIBLE);
            }

            holder.tvSub.setText(item.getProfileName());

            // Counts of 0 or less hide the label; otherwise the icon glyph and count are shown,
            // for example 12 retweets gives the retweet icon followed by " 12".
            if (item.getRetweetCount() > 0) {
                holder.tvRetweets.setVisibility(View.VISIBLE);
                // The typeface is set on each bind so the glyph in the string resource draws as an
                // icon.
                holder.tvRetweets.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
                holder.tvRetweets.setText(context.getString(R.string.fa_retweet) + " " + item.getRetweetCount());
            } else {
                holder.tvRetweets.setVisibility(View.GONE);
            }

            if (item.getFavoriteCount() > 0) {
                holder.tvFavorites.setVisibility(View.VISIBLE);
                holder.tvFavorites.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
                holder.tvFavorites.setText(context.getString(R.string.fa_heart) + " " + item.getFavoriteCount());
            } else {
                holder.tvFavorites.setVisibility(View.GONE);
            }


            // A null or empty image list hides the photo.
            if(item.getImages() != null && item.getImages().size() > 0) {
                holder.imgPhoto.setImageDrawable(null);
                holder.imgPhoto.setVisibility(View.VISIBLE);
                // Only the first image is shown.
                holder.imgPhoto.setImageURI(item.getImages().get(0));
            } else {
                holder.imgPhoto.setVisibility(View.GONE);
            }

        } else if(social.get(position) instanceof Feed) {

            Feed item = (Feed) social.get(position);

            // The feed row shows a fixed Facebook icon glyph plus the feed's name.
            holder.tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            holder.tvIcon.setText(R.string.fa_facebook_square);
            holder.tvTitle.setText(item.getName());
        }

        // Advertisement
        if (position == 3 && AdvertisementHelper.hasAdvertisement(module_id)) {
            holder.viewAdvertisement.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(context, holder.viewAdvertisement, module_id);
        } else {
            holder.viewAdvertisement.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Shared by both layouts; each row fills only the fields its layout defines.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvIcon;
        public SimpleDraweeView imgPhoto;
        public SimpleDraweeView imgAvatar;
        public TextView tvDate;
        public TextView tvRetweets;
        public TextView tvFavorites;
        public TextView tvContent;
        public RelativeLayout viewAdvertisement;
    }

    /**
     * Counts the kept list and returns 0 when it is null.
     */
    public int getCount() {
        if (social == null) {
            return 0;
        }
        return social.size();
    }



}
