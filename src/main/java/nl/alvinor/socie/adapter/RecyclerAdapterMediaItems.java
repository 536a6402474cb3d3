/*
 * Feeds a RecyclerView with an album's media items. Positions 0, 7, 14 and so on use a large
 * layout and the rest use the normal one. Binding stores the item and its album context in the
 * holder, loads the image from the first available source and, for SOCIE albums, starts a
 * comment-count request with the holder passed to the loader. onCommentCountResult fills in the
 * count only if the holder still shows that photo. A tap opens ActPhotoViewer at the tapped
 * position.
 */
package nl.alvinor.socie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActPhotoViewer;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.CommentCount;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;

public class RecyclerAdapterMediaItems extends RecyclerView.Adapter<RecyclerAdapterMediaItems.MediaItemHolder> {

    /**
     * Starts as an empty list so getItemCount works before setItems is called.
     */
    private List<MediaItem> mediaItems;
    private String module_id;
    private String page_id;
    private MediaAlbum mediaAlbum;

    public RecyclerAdapterMediaItems(String module_id, String page_id, MediaAlbum mediaAlbum) {
        this.module_id = module_id;
        this.page_id = page_id;
        this.mediaAlbum = mediaAlbum;
        this.mediaItems = new ArrayList<>();
    }

    /**
     * Only swaps the reference and does not notify observers, so the caller has to trigger a
     * refresh after calling it.
     */
    public void setItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // View type 1 comes from getItemViewType and selects the large layout; any other value
        // uses the regular one.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_media_item_large, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_media_item, parent, false);
        }

        return new MediaItemHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every seventh item is large: positions 0, 7 and 14 give 1, and position 8 gives 0.
        if (position % 7 == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(MediaItemHolder holder, int position) {
        MediaItem mediaItem = this.mediaItems.get(position);
        // The name is looked up from the item's membership id; a null result hides the name label
        // in bindPhoto.
        String name = MembershipHelper.getFullName(null, mediaItem.getMembership_id());
        holder.bindPhoto(module_id, page_id, mediaAlbum, mediaItem, position, name);
    }

    @Override
    public int getItemCount() {
        return this.mediaItems.size();
    }

    public static class MediaItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rlPhoto;
        private SimpleDraweeView imgPhoto;
        private TextView tvName;
        private TextView tvComments;

        private MediaItem mediaItem;
        private MediaAlbum mediaAlbum;
        private String module_id;
        private String page_id;
        private int position;

        private MediaItemHolder(View itemView) {
            super(itemView);
            this.rlPhoto = (RelativeLayout) itemView.findViewById(R.id.rlPhoto);
            this.imgPhoto = (SimpleDraweeView) itemView.findViewById(R.id.imgPhoto);
            this.tvName = (TextView) itemView.findViewById(R.id.tvName);
            this.tvComments = (TextView) itemView.findViewById(R.id.tvComments);
            // The comment view uses the FontAwesome typeface so the glyph string prefixed to the
            // count renders as an icon.
            this.tvComments.setTypeface(FontAwesomeHelper.getInstance(itemView.getContext()).getTypeface());
            itemView.setOnClickListener(this);
        }

        /**
         * Copies the album context and position into the holder because onClick and
         * onCommentCountResult read them later, after the adapter may have moved on.
         */
        private void bindPhoto(String module_id, String page_id, MediaAlbum mediaAlbum, MediaItem mediaItem, int position, String name) {
            this.module_id = module_id;
            this.page_id = page_id;
            this.mediaAlbum = mediaAlbum;
            this.mediaItem = mediaItem;
            this.position = position;

            // Clears the previous photo so a recycled holder doesn't briefly show another item's
            // image while the new one loads.
            this.imgPhoto.setImageDrawable(null);

            // Source order: a direct URL, else the image set sized to the rlPhoto container, else
            // the large image looked up by the item's id.
            if (mediaItem.getUrl() != null) {
                this.imgPhoto.setImageURI(mediaItem.getUrl());
            } else if (mediaItem.getImages() != null) {
                imgPhoto.setImageURI(ImageHelper.getImageUrlOptimalSize(null, mediaItem.getImages(), rlPhoto));
            } else {
                this.imgPhoto.setImageURI(ImageHelper.getLargeImageById(null, mediaItem.get_id()));
            }

            if (name != null) {
                this.tvName.setText(name);
                this.tvName.setVisibility(View.VISIBLE);
            } else {
                this.tvName.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams params = this.rlPhoto.getLayoutParams();
            // The grow factor is set only when the item is laid out by a FlexboxLayoutManager,
            // letting items stretch to fill their line.
            if (params instanceof FlexboxLayoutManager.LayoutParams) {
                ((FlexboxLayoutManager.LayoutParams) params).setFlexGrow(1.0f);
            }

            // Hidden until a count above zero arrives, so a rebound holder never shows the
            // previous photo's count.
            this.tvComments.setVisibility(View.GONE);
            if (mediaAlbum.getType().equalsIgnoreCase("SOCIE")) {
                // A new loader is made on each bind, with this holder passed to it.
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, itemView.getContext());
                volleyFeedLoader.getCommentCount("photo_id", mediaItem.get_id(), null);
            }
        }

        public void onCommentCountResult(String photo_id, CommentCount commentCount) {
            // A reply can arrive after the holder was rebound to another photo, so it is used only
            // when the id matches the item now bound.
            if (mediaItem.get_id().equalsIgnoreCase(photo_id) && tvComments != null) {
                // A zero count leaves the view hidden.
                if (commentCount.getCount() > 0) {
                    this.tvComments.setText(itemView.getContext().getString(R.string.fa_comment) + " " + commentCount.getCount());
                    this.tvComments.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            final Context context = itemView.getContext();

            // The context is cast to Activity, so the list must be hosted directly in an Activity;
            // the result comes back with request code 2.
            if (context != null) {
                Intent intent = new Intent(context, ActPhotoViewer.class);
                intent.putExtra("module_id", module_id);
                intent.putExtra("page_id", page_id);
                intent.putExtra("album_id", mediaAlbum.getAlbumId());
                // The position stored at bind time tells the viewer which photo to open first.
                intent.putExtra("skipTo", position);
                ((Activity) context).startActivityForResult(intent, 2);
            }
        }
    }
}
