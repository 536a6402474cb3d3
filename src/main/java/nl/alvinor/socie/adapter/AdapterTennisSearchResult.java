/*
 * Lists tennis search results, resolving each result to a membership through its external
 * reference to get the name and avatar. The result's own singles strength and remarks are shown
 * only when they are non-empty. Rows are recycled through a ViewHolder stored as the view's tag,
 * so each optional field is hidden first and re-shown per row.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;

public class AdapterTennisSearchResult extends ArrayAdapter<TennisSearchResponse> {
    private final Context context;
    /**
     * The same list given to ArrayAdapter, cast without checking, so every element is assumed to
     * be a TennisSearchResponse.
     */
    private List<TennisSearchResponse> tennisSearchResponse;

    public AdapterTennisSearchResult(Context context, List<?> objects) {
        super(context, R.layout.adapter_view_tennis_search_result, (List<TennisSearchResponse>) objects);
        this.context = context;
        this.tennisSearchResponse = (List<TennisSearchResponse>) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TennisSearchResponse tmpTennisSearchResponse = this.tennisSearchResponse.get(position);
        // The membership may be null; it is passed as is to the name, initials and avatar helpers.
        Membership tmpMembership = DataController.getInstance().getMembershipByExternalReference(tmpTennisSearchResponse.getExternalReference());

        ViewHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled view is offered; otherwise the cached holder is taken
            // from the tag.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_view_tennis_search_result, null);

            holder = new AdapterTennisSearchResult.ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            holder.imgAvatar = (SimpleDraweeView) convertView.findViewById(R.id.imgAvatar);
            holder.tvAvatar = (TextView) convertView.findViewById(R.id.tvAvatar);
            holder.tvStrength = (TextView) convertView.findViewById(R.id.tvStrength);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = MembershipHelper.getFullName(this.context, tmpMembership);

        holder.tvTitle.setText(name);

        // Reset first so a recycled row doesn't keep the strength of a previous result;
        // TextUtils.isEmpty treats null and "" alike.
        holder.tvStrength.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(tmpTennisSearchResponse.getStrength_single())) {
            holder.tvStrength.setVisibility(View.VISIBLE);
            holder.tvStrength.setText(tmpTennisSearchResponse.getStrength_single());
        }


        // Same reset for the remarks line, shown only when the result carries non-empty remarks.
        holder.tvSub.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(tmpTennisSearchResponse.getRemarks())) {
            holder.tvSub.setVisibility(View.VISIBLE);
            holder.tvSub.setText(tmpTennisSearchResponse.getRemarks());
        }

        holder.tvAvatar.setText(MembershipHelper.getAvatarInitials(tmpMembership));

        // A null URL hides the image so the initials set above show instead.
        String url = MembershipHelper.getAvatarUrl(this.context, tmpMembership, true);
        if (url != null) {
            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.imgAvatar.setImageURI(url);
        } else {
            holder.imgAvatar.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of a NullPointerException.
        if (this.tennisSearchResponse == null) {
            return 0;
        } else {
            return this.tennisSearchResponse.size();
        }
    }

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgAvatar;
        public TextView tvAvatar;
        public TextView tvStrength;
    }
}
