/*
 * Renders feed moments: an author header, the creation date colored through LabelHelper, an
 * optional body, up to four photo previews with a "+N" overflow count, and a comment count. The
 * header shows the group when the moment has a non-empty group id, and otherwise the posting
 * membership; both are looked up in the DataController singleton. Each bind first hides every
 * optional part and then shows only what this moment needs, so a recycled row never keeps another
 * moment's avatar, body or photos. The comment count is requested through a new VolleyFeedLoader
 * that is given the row's tvComments view.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Moment;

public class AdapterMoments extends ArrayAdapter<Moment> {
    private final Context context;
    private final List<Moment> moments;

    /**
     * The List<?> is cast unchecked to List<Moment>; the same list backs super and the moments
     * field.
     */
    public AdapterMoments(Context context, List<?> moments) {
        super(context, R.layout.adapter_view_moment, (List<Moment>) moments);
        this.context = context;
        this.moments = (List<Moment>) moments;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Moment moment = moments.get(position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_moment, null);

            final AdapterMoments.ViewHolder holder = new AdapterMoments.ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvSub = (TextView) view.findViewById(R.id.tvSub);
            holder.tvBody = (TextView) view.findViewById(R.id.tvBody);
            holder.rlAvatarGroup = (RelativeLayout) view.findViewById(R.id.rlAvatarGroup);
            holder.rlAvatarMembership = (RelativeLayout) view.findViewById(R.id.rlAvatarMembership);
            holder.llPhotos = (LinearLayout) view.findViewById(R.id.llPhotos);
            holder.llPhotosTop = (LinearLayout) view.findViewById(R.id.llPhotosTop);
            holder.llPhotosBottom = (LinearLayout) view.findViewById(R.id.llPhotosBottom);
            holder.imgPhoto1 = (SimpleDraweeView) view.findViewById(R.id.imgPhoto1);
            holder.imgPhoto2 = (SimpleDraweeView) view.findViewById(R.id.imgPhoto2);
            holder.imgPhoto3 = (SimpleDraweeView) view.findViewById(R.id.imgPhoto3);
            holder.imgPhoto4 = (SimpleDraweeView) view.findViewById(R.id.imgPhoto4);
            holder.rlMorePhotos = (RelativeLayout) view.findViewById(R.id.rlMorePhotos);
            holder.tvPhotoCount = (TextView) view.findViewById(R.id.tvPhotoCount);
            holder.tvComments = (TextView) view.findViewById(R.id.tvComments);

            view.setTag(holder);
        }

        AdapterMoments.ViewHolder holder = (AdapterMoments.ViewHolder) view.getTag();

        // Both avatar containers are hidden first, and exactly one of them is made visible below.
        holder.rlAvatarGroup.setVisibility(View.GONE);
        holder.rlAvatarMembership.setVisibility(View.GONE);

        // Looked up before the branch, though only the no-group branch below reads it.
        final Membership membership = DataController.getInstance().getMembership(moment.getMembership_id());
        // An empty group id is treated like null, so a moment with group id "" gets the membership
        // header.
        if (moment.getGroup_id() != null && moment.getGroup_id().length() > 0) {
            final Group group = DataController.getInstance().getGroup(moment.getGroup_id());

            holder.tvName.setText(GroupHelper.getName(context, group));
            holder.rlAvatarGroup.setVisibility(View.VISIBLE);
            ((TextView) holder.rlAvatarGroup.findViewById(R.id.tvAvatar)).setText(GroupHelper.getAvatarInitials(group));
            String avatarUrl = GroupHelper.getAvatarUrl(context, group, false);
            // Without an avatar URL the image is hidden, leaving the initials set on tvAvatar just
            // above.
            if (avatarUrl != null) {
                holder.rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) holder.rlAvatarGroup.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
            } else {
                holder.rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        } else {
            holder.tvName.setText(MembershipHelper.getFullName(context, membership));
            holder.rlAvatarMembership.setVisibility(View.VISIBLE);
            ((TextView) holder.rlAvatarMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarInitials(membership));
            String avatarUrl = MembershipHelper.getAvatarUrl(context, membership, true);
            if (avatarUrl != null) {
                holder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) holder.rlAvatarMembership.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
            } else {
                holder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        }

        // Both the date text and its color come from the moment's created value.
        holder.tvSub.setText(DateHelper.getSimpleDateFormat(context, moment.getCreated()));
        LabelHelper.setTextColor(context, moment.getCreated(), holder.tvSub);

        // The body stays hidden unless it is non-null and non-empty.
        holder.tvBody.setVisibility(View.GONE);
        if (moment.getBody() != null && moment.getBody().length() > 0) {
            holder.tvBody.setText(moment.getBody());
            holder.tvBody.setVisibility(View.VISIBLE);
        }

        // Reset on every bind so a recycled row that showed more photos hides them before this
        // moment's count is applied.
        holder.llPhotos.setVisibility(View.GONE);
        holder.llPhotosTop.setVisibility(View.GONE);
        holder.llPhotosBottom.setVisibility(View.GONE);
        holder.imgPhoto1.setVisibility(View.GONE);
        holder.imgPhoto2.setVisibility(View.GONE);
        holder.imgPhoto3.setVisibility(View.GONE);
        holder.rlMorePhotos.setVisibility(View.GONE);
        holder.tvPhotoCount.setVisibility(View.GONE);
        // With one image only photo1 in the top row shows; two adds photo2; three opens the bottom
        // row with photo3; four shows the more-photos block with photo4; e.g. six images also show
        // "+2".
        if (moment.getImages() != null && moment.getImages().size() > 0) {
            holder.llPhotos.setVisibility(View.VISIBLE);
            holder.llPhotosTop.setVisibility(View.VISIBLE);

            // Only the id of each image entry is used to build the large image URL.
            holder.imgPhoto1.setImageURI(Uri.parse(ImageHelper.getLargeImageById(context, moment.getImages().get(0).get_id())));
            holder.imgPhoto1.setVisibility(View.VISIBLE);

            if (moment.getImages().size() > 1) {
                holder.imgPhoto2.setImageURI(Uri.parse(ImageHelper.getLargeImageById(context, moment.getImages().get(1).get_id())));
                holder.imgPhoto2.setVisibility(View.VISIBLE);
            }

            if (moment.getImages().size() > 2) {
                // The bottom row appears only from the third image on.
                holder.llPhotosBottom.setVisibility(View.VISIBLE);

                holder.imgPhoto3.setImageURI(Uri.parse(ImageHelper.getLargeImageById(context, moment.getImages().get(2).get_id())));
                holder.imgPhoto3.setVisibility(View.VISIBLE);
            }

            if (moment.getImages().size() > 3) {
                holder.rlMorePhotos.setVisibility(View.VISIBLE);
                holder.imgPhoto4.setImageURI(Uri.parse(ImageHelper.getLargeImageById(context, moment.getImages().get(3).get_id())));
            }

            if (moment.getImages().size() > 4) {
                holder.tvPhotoCount.setVisibility(View.VISIBLE);
                // The overflow is the image count minus the four shown, e.g. seven images give
                // "+3".
                holder.tvPhotoCount.setText("+" + (moment.getImages().size() - 4));
            }
        }

        // get comment count
        VolleyFeedLoader volleyLoader = new VolleyFeedLoader(this, getContext());
        // A new loader is created on every bind with this adapter and context; it is asked for the
        // count keyed by "moment_id" and is given tvComments as the view for the result.
        volleyLoader.getCommentCount("moment_id", moment.get_id(), holder.tvComments);

        return view;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (moments == null) {
            return 0;
        }
        return moments.size();
    }

    @Override
    public Moment getItem(int position) {
        // Returns null for an empty list instead of throwing; with a non-empty list an
        // out-of-range position still throws from List.get.
        if (moments.size() > 0) {
            return moments.get(position);
        }
        return null;
    }

    /**
     * Holds the child views found once at inflation so binds skip repeated lookups.
     */
    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public RelativeLayout rlAvatarGroup;
        public RelativeLayout rlAvatarMembership;
        public TextView tvBody;
        public LinearLayout llPhotos;
        public LinearLayout llPhotosTop;
        public LinearLayout llPhotosBottom;
        public SimpleDraweeView imgPhoto1;
        public SimpleDraweeView imgPhoto2;
        public SimpleDraweeView imgPhoto3;
        public SimpleDraweeView imgPhoto4;
        public RelativeLayout rlMorePhotos;
        public TextView tvPhotoCount;
        public TextView tvComments;
    }
}
