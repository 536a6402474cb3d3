/*
 * Lists the documents of a module as rows with a title, a comment count and a thumbnail, reusing
 * rows through a ViewHolder kept in the view tag. If CommentHelper allows comments in the module,
 * each bind creates a new VolleyFeedLoader and hands it the document id and the row's tvComments
 * view to fill with the count; otherwise that view is hidden. The thumbnail comes from the
 * document's first image, and a faded launcher icon is shown when there is none.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.Document;

public class AdapterDocuments extends ArrayAdapter<Document> {

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvComments;
        public SimpleDraweeView imgPhoto;
    }

    private final Context context;
    private final List<Document> documents;
    /**
     * Only used to decide whether comment counts are requested for the rows.
     */
    private final nl.alvinor.socie.model.Module module;

    public AdapterDocuments(Context context, List<Document> items, nl.alvinor.socie.model.Module module) {
        super(context, R.layout.adapter_view_document, items);
        this.context = context;
        this.documents = items;
        this.module = module;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        final Document document = documents.get(position);

        if (view == null) {
            // 1. Inflate view
            view = LayoutInflater.from(context).inflate(R.layout.adapter_view_document, null);

            // 2. Create view holder
            final ViewHolder holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvName);
            holder.tvComments = (TextView) view.findViewById(R.id.tvComments);
            holder.imgPhoto = (SimpleDraweeView) view.findViewById(R.id.imgPhoto);

            // 3. Tag holder
            view.setTag(holder);
        }

        // 4. Get the holder, so that we can start manipulating the views
        ViewHolder holder = (ViewHolder) view.getTag();

        // 5. Set the views to the object contents
        holder.tvTitle.setText(document.getTitle());

        if (CommentHelper.canCommentInModule(module)) {
            // A new loader is created on every bind, keyed by the document_id field name and this
            // document's id.
            new VolleyFeedLoader(this, getContext())
                    .getCommentCount("document_id", document.get_id(), holder.tvComments);
        } else {
            holder.tvComments.setVisibility(View.GONE);
        }

        String imageUrl = null;

        // Only the first image is used; with none, imageUrl stays null and the placeholder branch
        // runs.
        if (document.getImages() != null && document.getImages().size() > 0) {
            imageUrl = ImageHelper.getThumbImageById(context, document.getImages().get(0).get_id());
        }

        // Alpha, image and scale type are set in both branches, so a recycled row never keeps the
        // other branch's look.
        holder.imgPhoto.setImageDrawable(null);
        if (imageUrl != null) {
            holder.imgPhoto.setAlpha(1.0F);
            holder.imgPhoto.setImageURI(imageUrl);
            holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // The launcher icon is centred inside the view at reduced opacity, while a real photo
            // is cropped to fill it at full opacity.
            holder.imgPhoto.setAlpha(0.25F); // Icon should be 25% opacity
            holder.imgPhoto.setImageResource(R.mipmap.ic_launcher);
            holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // 6. Return view
        return view;
    }

    @Override
    public int getCount() {
        if (documents == null)
            return 0;
        return documents.size();
    }


}
