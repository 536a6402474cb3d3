/*
 * Renders a mixed list of media albums and Facebook feeds, choosing one of two row layouts for
 * each item by its runtime type. getViewTypeCount and getItemViewType make the list recycle a row
 * only for an item of the same type, so getView can reuse the ViewHolder stored in the row's tag.
 * Album rows show a source icon, a shared marker, the title, the date with photo count and a cover
 * image; feed rows show a Facebook icon and the feed name. Each row's advertisement view is made
 * visible only at position 3, when the module has an advertisement.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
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
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.MediaAlbum;

public class AdapterMediaAlbums extends ArrayAdapter<Object> {

    /**
     * These view type ids, 0 and 1, must stay below the 2 returned by getViewTypeCount.
     */
    private static final int VIEW_FEED_FACEBOOK = 0;
    private static final int VIEW_MEDIA = 1;

    private final Context context;
    private final List<Object> mediaAlbums;
    private final String module_id;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Items that are neither a Feed nor a MediaAlbum fall through to the feed type.
        if(mediaAlbums.get(position) instanceof nl.alvinor.socie.model.Feed) {
            return VIEW_FEED_FACEBOOK;
        } else if(mediaAlbums.get(position) instanceof nl.alvinor.socie.model.MediaAlbum) {
            return VIEW_MEDIA;
        }
        return VIEW_FEED_FACEBOOK;
    }

    static class ViewHolder {
        public TextView tvShared;
        public TextView tvIcon;
        public TextView tvTitle;
        public TextView tvSub;

        public SimpleDraweeView imgPhoto;

        public RelativeLayout viewAdvertisement;
    }

    public AdapterMediaAlbums(Context context, String module_id, List<Object> mediaAlbums) {
        super(context, R.layout.adapter_view_media_album, mediaAlbums);
        this.context = context;
        this.module_id = module_id;
        this.mediaAlbums = mediaAlbums;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            if(getItemViewType(position) == VIEW_MEDIA) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_media_album, null);
            } else if(getItemViewType(position) == VIEW_FEED_FACEBOOK) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_feed_facebook, null);
            }

            holder = new ViewHolder();
            // Only the views the item's type uses are looked up; for a feed row, tvShared, tvSub
            // and imgPhoto stay null.
            if(mediaAlbums.get(position) instanceof MediaAlbum) {
                holder.tvIcon = (TextView) convertView.findViewById(R.id.tvIcon);
                holder.tvShared = (TextView) convertView.findViewById(R.id.tvShared);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
                holder.imgPhoto = (SimpleDraweeView) convertView.findViewById(R.id.imgPhoto);
            } else if(mediaAlbums.get(position) instanceof Feed) {
                holder.tvIcon = (TextView) convertView.findViewById(R.id.tvIcon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            }

            // Looked up for both layouts, because the advertisement visibility is set on every
            // row.
            holder.viewAdvertisement = (RelativeLayout) convertView.findViewById(R.id.viewAdvertisement);

            // save the view holder on the cell view to get it back later
            convertView.setTag(holder);

        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        if(mediaAlbums.get(position) instanceof MediaAlbum) {
            MediaAlbum album = (MediaAlbum) mediaAlbums.get(position);


            holder.tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            // Only FLICKR albums get an icon glyph; otherwise the text is cleared so a recycled
            // row does not keep an old glyph.
            if(album.getType().equalsIgnoreCase("FLICKR")) {
                holder.tvIcon.setText(R.string.fa_flickr);
            } else {
                holder.tvIcon.setText("");
            }

            // INVISIBLE keeps the marker's space in the layout, unlike GONE.
            if(album.getType().equalsIgnoreCase("SOCIE") && MediaAlbumHelper.canAddMediaItems(album)) {
                holder.tvShared.setVisibility(View.VISIBLE);
            } else {
                holder.tvShared.setVisibility(View.INVISIBLE);
            }

            holder.tvTitle.setText(album.getTitle());
            String date = DateHelper.getSimpleDateFormat(context, album.getCreated());

            // Exactly one photo uses the singular string; a count of 0 or 5 uses the plural string
            // formatted with that count, and each is joined to the date by the dash separator
            // string.
            if (album.getPhotoCount() == 1) {
                holder.tvSub.setText(context.getString(R.string.common_separate_string_dash, date, context.getString(R.string.common_photo_one)));
            } else {
                holder.tvSub.setText(context.getString(R.string.common_separate_string_dash, date, context.getString(R.string.common_photo_multi, album.getPhotoCount())));
            }

            LabelHelper.setTextColor(context, album.getCreated(), holder.tvSub, R.color.white);

            // Reset
            holder.imgPhoto.setImageDrawable(null);

            // The image was cleared just before this, so a recycled row does not show the previous
            // album's picture. SOCIE albums load a large image by id, or fall back to the launcher
            // icon when the id is null or empty.
            if(album.getType().equalsIgnoreCase("SOCIE")) {
                if(album.getImage_id() != null && !album.getImage_id().equals("")) {
                    holder.imgPhoto.setImageURI(ImageHelper.getLargeImageById(context, album.getImage_id()));
                } else {
                    holder.imgPhoto.setActualImageResource(R.mipmap.ic_launcher);
                }
            } else {
                // Other sources pick a URL from the album's image refs, sized for the view; when
                // none is found, the image stays empty.
                String title_image_url = ImageHelper.getImageUrlOptimalSize(context, album.getImageRefs(), holder.imgPhoto);
                if(title_image_url != null) {
                    holder.imgPhoto.setImageURI(title_image_url);
                }
            }
        } else if(mediaAlbums.get(position) instanceof Feed) {
            Feed feed = (Feed) mediaAlbums.get(position);
            holder.tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            holder.tvIcon.setText(R.string.fa_facebook_square);
            holder.tvTitle.setText(feed.getName());
        }


        // Only row index 3 can carry the advertisement; every other row hides it, so a recycled
        // row that showed it before is hidden again.
        if(position == 3 && AdvertisementHelper.hasAdvertisement(module_id)) {
            holder.viewAdvertisement.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(context, holder.viewAdvertisement, module_id);
        } else {
            holder.viewAdvertisement.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (mediaAlbums == null) {
            return 0;
        } else {
            return mediaAlbums.size();
        }
    }
}
