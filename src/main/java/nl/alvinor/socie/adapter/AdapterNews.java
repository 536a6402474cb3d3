/*
 * Renders news items as rows with a title, the created date colored through LabelHelper, an
 * optional comment count and an image. The comment count is shown and requested only when
 * CommentHelper allows comments for the given module and item. The image is the thumbnail of the
 * first attached image, else the item's own image URL, else a faded launcher icon placeholder.
 * Every bind resets visibility, drawable, alpha and scale type, so recycled rows carry nothing
 * over.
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
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;

public class AdapterNews extends ArrayAdapter<News> {
    private final Context context;
    private final List<News> news;
    /**
     * Used only to decide whether comments, and so the comment count, apply to each item.
     */
    private final Module module;

    public AdapterNews(Context context, List<?> news, Module module) {
        super(context, R.layout.adapter_view_news, (List<News>) news);
        this.context = context;
        this.news = (List<News>) news;
        this.module = module;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final News news = this.news.get(position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_news, null);

            final AdapterNews.ViewHolder holder = new AdapterNews.ViewHolder();
            // The title is shown in the layout view with id tvName.
            holder.tvTitle = (TextView) view.findViewById(R.id.tvName);
            holder.tvSub = (TextView) view.findViewById(R.id.tvSub);
            holder.tvComments = (TextView) view.findViewById(R.id.tvComments);
            holder.imgPhoto = (SimpleDraweeView) view.findViewById(R.id.imgPhoto);

            view.setTag(holder);
        }

        AdapterNews.ViewHolder holder = (AdapterNews.ViewHolder) view.getTag();

        holder.tvTitle.setText(news.getTitle());
        holder.tvSub.setText(DateHelper.getSimpleDateFormat(context, news.getCreated()));
        LabelHelper.setTextColor(context, news.getCreated(), holder.tvSub);

        if (CommentHelper.canCommentOnNewsItem(this.module, news)) {
            // recycled rows may still have the comment count hidden
            holder.tvComments.setVisibility(View.VISIBLE);
            // A new loader per bind asks for the count keyed by "news_id" and is given tvComments
            // as the view for the result.
            VolleyFeedLoader volleyLoader = new VolleyFeedLoader(this, getContext());
            volleyLoader.getCommentCount("news_id", news.get_id(), holder.tvComments);
        } else {
            holder.tvComments.setVisibility(View.GONE);
        }

        // The first attached image wins over getImageUrl: an item with both an image URL and two
        // images shows the thumbnail of images.get(0).
        String url = news.getImageUrl();
        if (news.getImages() != null && news.getImages().size() > 0) {
            url = ImageHelper.getThumbImageById(context, news.getImages().get(0).get_id());
        }

        // Clearing first drops the previous row's image before the new one is set.
        holder.imgPhoto.setImageDrawable(null);
        if (url != null) {
            // Alpha and scale type are set in both branches because a recycled view keeps the
            // values from its last bind.
            holder.imgPhoto.setAlpha(1.0f);
            holder.imgPhoto.setImageURI(url);
            holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // With no URL, the launcher icon is shown at 25% alpha and centered inside the view.
            holder.imgPhoto.setAlpha(0.25f);
            holder.imgPhoto.setImageResource(R.mipmap.ic_launcher);
            holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        return view;
    }

    @Override
    public int getCount() {
        if (news == null) {
            return 0;
        }
        return news.size();
    }

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvComments;
        public SimpleDraweeView imgPhoto;
    }
}
