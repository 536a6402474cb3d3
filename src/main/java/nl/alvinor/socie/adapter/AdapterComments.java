/*
 * Renders each comment as a list row with a header naming either the group it was posted in or the
 * posting member, a dated subtitle, an optional body and a strip of photo thumbnails. getView
 * reuses recycled rows through a ViewHolder kept in the view's tag. It resets every optional part
 * (both avatars, the body and the photo strip) before filling it, so nothing from the comment a
 * row showed earlier stays visible. The member and the group are looked up by id from the shared
 * DataController singleton at bind time. Tapping a thumbnail opens ActPhotoViewer with the
 * large-image URLs of all the comment's photos and the index of the one tapped.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActPhotoViewer;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.KeyId;

public class AdapterComments extends ArrayAdapter<Comment> {

    /**
     * Caches the row's child views so findViewById runs only once per inflated row; it is stored
     * with setTag and read back on every later bind.
     */
    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public TextView tvBody;
        public RelativeLayout rlAvatarMembership;
        public RelativeLayout rlAvatarGroup;
        public LinearLayout llPhotos;
    }

    private final Context context;
    private final List<Comment> comments;

    public AdapterComments(Context context, List<Comment> items) {
        super(context, R.layout.adapter_view_comment, items);
        this.context = context;
        this.comments = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Comment comment = comments.get(position);

        // Only a null view means a fresh row; a non-null one is a recycled row whose tag already
        // holds its ViewHolder.
        if (view == null) {
            // 1. Inflate view
            view = LayoutInflater.from(context).inflate(R.layout.adapter_view_comment, null);

            // 2. Create view holder
            final ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvSub = (TextView) view.findViewById(R.id.tvSub);
            holder.tvBody = (TextView) view.findViewById(R.id.tvBody);
            holder.rlAvatarMembership = (RelativeLayout) view.findViewById(R.id.rlAvatarMembership);
            holder.rlAvatarGroup = (RelativeLayout) view.findViewById(R.id.rlAvatarGroup);
            holder.llPhotos = (LinearLayout) view.findViewById(R.id.llPhotos);

            // 3. Tag holder
            view.setTag(holder);
        }

        // 4. Get the holder, so that we can start manipulating the views
        ViewHolder holder = (ViewHolder) view.getTag();

        // Both avatar containers start hidden, and one of them is shown below depending on whether
        // the comment has a group id.
        holder.rlAvatarGroup.setVisibility(View.GONE);
        holder.rlAvatarMembership.setVisibility(View.GONE);

        // Looked up in both branches: it is the byline author of a group comment and the title of
        // a personal one.
        Membership membership = DataController.getInstance().getMembership(comment.getMembership_id());

        // A non-empty group id makes the group the title, and the member is named in the subtitle
        // together with the date; a null or empty id takes the personal branch.
        if (comment.getGroup_id() != null && comment.getGroup_id().length() > 0) {
            Group group = DataController.getInstance().getGroup(comment.getGroup_id());

            holder.tvName.setText(GroupHelper.getName(context, group));
            holder.tvSub.setText(context.getString(
                            R.string.common_by,
                            DateHelper.getSimpleDateFormat(context, comment.getCreated()),
                            MembershipHelper.getFullName(context, membership)
                    )
            );
            holder.rlAvatarGroup.setVisibility(View.VISIBLE);
            ((TextView) holder.rlAvatarGroup.findViewById(R.id.tvAvatar)).setText(GroupHelper.getAvatarInitials(group));
            String imageUrl = GroupHelper.getAvatarUrl(context, group, false);

            // With no avatar URL the image view is hidden, so a recycled row does not show the
            // previous comment's picture.
            if (imageUrl != null) {
                holder.rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) holder.rlAvatarGroup.findViewById(R.id.imgAvatar)).setImageURI(imageUrl);
            } else {
                holder.rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        } else {
            holder.tvName.setText(MembershipHelper.getFullName(context, membership));
            holder.tvSub.setText(DateHelper.getSimpleDateFormat(context, comment.getCreated()));
            holder.rlAvatarMembership.setVisibility(View.VISIBLE);
            ((TextView) holder.rlAvatarMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarInitials(membership));
            String imageUrl = MembershipHelper.getAvatarUrl(context, membership, true);

            if (imageUrl != null) {
                holder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) holder.rlAvatarMembership.findViewById(R.id.imgAvatar)).setImageURI(imageUrl);
            } else {
                holder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        }

        // Runs after both branches because each of them sets tvSub; LabelHelper picks the colour
        // from the creation date.
        LabelHelper.setTextColor(context, comment.getCreated(), holder.tvSub);

        // Hidden first and shown only for a non-empty body, so a recycled row for a comment
        // without text collapses the body.
        holder.tvBody.setVisibility(View.GONE);

        if (comment.getBody() != null && comment.getBody().length() > 0) {
            holder.tvBody.setText(comment.getBody());
            holder.tvBody.setVisibility(View.VISIBLE);
        }

        // A recycled view may still hold the photos of another comment
        holder.llPhotos.removeAllViews();
        holder.llPhotos.setVisibility(View.GONE);

        // A null or empty image list leaves the strip both cleared and hidden.
        if (comment.getImages() != null && comment.getImages().size() > 0) {
            holder.llPhotos.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(context);

            // One thumbnail is inflated per image and added in list order.
            for (int i = 0; i < comment.getImages().size(); i++) {
                RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.view_comment_photo, null);

                SimpleDraweeView imgPhoto = (SimpleDraweeView) item.findViewById(R.id.imgPhoto);
                imgPhoto.setImageURI(Uri.parse(ImageHelper.getThumbImageById(context, comment.getImages().get(i).get_id())));

                // The loop variable changes on each pass and so cannot be captured by the
                // anonymous listener; the tag carries the index instead and becomes the viewer's
                // starting page.
                item.setTag(i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent photoPicker = new Intent(context, ActPhotoViewer.class);
                        Bundle b = new Bundle();

                        // Built on each tap from all the comment's images, not only the tapped
                        // one, so the viewer can page through them; tapping the second of three
                        // thumbnails passes three URLs and skipTo 1.
                        final ArrayList<String> imageUrls = new ArrayList<>();
                        for (@SuppressWarnings("unchecked") KeyId keyId : comment.getImages())
                            imageUrls.add(ImageHelper.getLargeImageById(context, keyId.get_id()));

                        b.putInt("skipTo", (Integer) v.getTag());
                        b.putStringArrayList("urls", imageUrls);

                        photoPicker.putExtras(b);
                        context.startActivity(photoPicker);
                    }
                });

                holder.llPhotos.addView(item);
            }
        }

        // 5. Return view
        return view;
    }

    /**
     * Reports zero rows when the list handed to the constructor was null.
     */
    @Override
    public int getCount() {
        if (comments == null)
            return 0;
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        // Returns null for an empty list instead of calling get on it.
        if (comments.size() > 0) {
            return comments.get(position);
        } else {
            return null;
        }
    }


}
