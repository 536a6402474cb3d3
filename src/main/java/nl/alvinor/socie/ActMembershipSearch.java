/*
 * Lets the user pick one membership from the locally held list and hands its id back to the
 * calling screen. onCreate loads the list from DataController into a private adapter. The toolbar
 * search view feeds every text change into that adapter's filter, which rebuilds the visible rows
 * from a fixed full copy by case-insensitive substring match on the full name. Tapping a row
 * returns RESULT_OK with the membership id in the "membership_id" extra and closes the screen. Row
 * positions always refer to the filtered list, so lookups go through the adapter.
 */
package nl.alvinor.socie;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;

public class ActMembershipSearch extends ParentCommunityActivity {

    /**
     * Created in onCreate; the row click handler and the search query listener both read it.
     */
    private MembershipSearchAdapter membershipSearchAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_membership_search);

        ToolbarHelper.init(this, getString(R.string.memberships_page_title));

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent();
                // position indexes the currently filtered rows, so the membership comes from the
                // adapter and not from the list loaded in onCreate.
                intent.putExtra("membership_id", membershipSearchAdapter.getMembership(position).get_id());
                // The caller gets the chosen id in the "membership_id" extra; leaving through the
                // home button sets no result here.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // A null list becomes an empty one, so the adapter can still copy it and report zero rows.
        List<Membership> memberships = DataController.getInstance().getMemberships();
        if(memberships == null) {
            memberships = new ArrayList<>();
        }
        membershipSearchAdapter = new MembershipSearchAdapter(memberships, this);
        listView.setAdapter(membershipSearchAdapter);
    }

    /**
     * Inflates the menu, tints the search field's text and hint with the text color from
     * ColorHelper, and wires live filtering to the search view.
     */
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.activity_main, paramMenu);
        MenuItem menuItem = paramMenu.findItem(R.id.action_search);
        if (menuItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            if (searchView != null) {

                ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(ColorHelper.getTextColor(ActMembershipSearch.this));
                ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(ColorHelper.getTextColor(ActMembershipSearch.this));
            }
        }

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default handling; filtering
                // has already happened while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters. Trimming makes "ann " and "ann" give the same matches,
                // and returning true marks the change as handled.
                membershipSearchAdapter.filter(newText.trim());
                listView.invalidate();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {

            // Returning true from both callbacks lets the search view collapse and expand
            // normally.
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item) {

                return true;
            }
        });

        MenuItem searchItem = paramMenu.findItem(R.id.action_search);
        searchItem.setVisible(true);

        MenuHelper.init(ActMembershipSearch.this, paramMenu);
        return true;
    }

    /**
     * Recolors the search icon each time the menu is prepared; mutate gives this view its own
     * drawable state, so the color filter does not spread to other users of the same drawable.
     */
    public boolean onPrepareOptionsMenu(Menu paramMenu) {
        MenuItem menuItem = paramMenu.findItem(R.id.action_search);
        if (menuItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            if (searchView != null) {
                ImageView image = (ImageView) searchView.findViewById(R.id.search_button);
                image.setImageResource(R.drawable.ic_search);
                if (image.getDrawable() != null) {
                    image.getDrawable().mutate();
                    image.getDrawable().setColorFilter(ColorHelper.getTextColor(ActMembershipSearch.this), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return super.onPrepareOptionsMenu(paramMenu);
    }

    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        switch (paramMenuItem.getItemId()) {
            // The search item is consumed here; expanding it is left to its action view.
            case R.id.action_search:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * Keeps two lists. memberships is a fixed copy of everything passed in, and parkingList is
     * what the rows show. Count, rows and getMembership all read parkingList, so filtering only
     * swaps that reference.
     */
    private class MembershipSearchAdapter extends BaseAdapter {
        private List<Membership> parkingList;
        private ArrayList<Membership> memberships;
        public Context context;

        private MembershipSearchAdapter(List<Membership> parkingList, Context context) {
            this.parkingList = parkingList;
            this.context = context;

            this.memberships = new ArrayList<>();
            // Copying into a separate list means that replacing parkingList in filter never
            // shrinks the full set that later searches start from.
            this.memberships.addAll(this.parkingList);
        }

        @Override
        public int getCount() {
            return parkingList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public Membership getMembership(int position) {
            return parkingList.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Each row is filled from the filtered list at this position.
            Membership membership = parkingList.get(position);
            ViewHolder viewHolder;

            // A recycled row already carries its ViewHolder in its tag, so the findViewById
            // lookups run only once per inflated row.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.adapter_view_membership, null);

                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvName);
                viewHolder.tvSub = (TextView) view.findViewById(R.id.tvSub);
                viewHolder.imgAvatar = (SimpleDraweeView) view.findViewById(R.id.imgAvatar);
                viewHolder.tvAvatar = (TextView) view.findViewById(R.id.tvAvatar);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvTitle.setText(MembershipHelper.getFullName(context, parkingList.get(position)));

            // The subtitle is shown only when a single tennis rating exists; the double rating is
            // printed next to it whatever its value.
            if(membership.getExtraFields().get("tennisRatingSingle") != null) {
                viewHolder.tvSub.setVisibility(TextView.VISIBLE);
                viewHolder.tvSub.setText(getString(R.string.memberships_label_tennis_rating,
                        String.valueOf(membership.getExtraFields().get("tennisRatingSingle")),
                        String.valueOf(membership.getExtraFields().get("tennisRatingDouble"))));
            } else {
                viewHolder.tvSub.setVisibility(TextView.GONE);
            }

            // Initials are set on every row. The image is hidden when there is no avatar URL, so a
            // recycled row never keeps the previous member's picture.
            viewHolder.tvAvatar.setText(MembershipHelper.getAvatarInitials(membership));
            String avatarURL = MembershipHelper.getAvatarUrl(context, membership, true);
            if (avatarURL != null) {
                viewHolder.imgAvatar.setVisibility(SimpleDraweeView.VISIBLE);
                viewHolder.imgAvatar.setImageURI(avatarURL);
            } else {
                viewHolder.imgAvatar.setVisibility(SimpleDraweeView.GONE);
            }

            return view;
        }

        /**
         * Both the query and each full name are lowercased with the default locale before a
         * substring check. For example, "Jan" matches "Marjan de Vries" because "jan" occurs
         * inside "marjan de vries". An empty query restores every membership. A new list is built
         * on each call, and notifyDataSetChanged then redraws the rows.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            parkingList = new ArrayList<>();
            if (charText.length() == 0) {
                parkingList.addAll(memberships);
            } else {
                for (Membership membership : memberships) {
                    if (charText.length() != 0 && MembershipHelper.getFullName(ActMembershipSearch.this, membership).toLowerCase(Locale.getDefault()).contains(charText)) {
                        parkingList.add(membership);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Caches the four row views so recycled rows skip the lookups.
         */
        private class ViewHolder {
            public SimpleDraweeView imgAvatar;
            public TextView tvAvatar;
            public TextView tvSub;
            public TextView tvTitle;
        }

    }
}
