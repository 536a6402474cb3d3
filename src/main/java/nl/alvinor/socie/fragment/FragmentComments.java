/*
 * Shows the comments on one item, named by an id field and value, and lets the user follow or
 * unfollow that item and act on single comments. onResume starts two requests through
 * VolleyFeedLoader, handing it this fragment; the public on...Result methods take the replies,
 * store the sorted comments and follower_id, and redraw the list and the follow button. Following
 * needs push notifications: if they are off, a dialog can enable them, and the membership refresh
 * that follows calls followComments again. Every UI update is guarded by isFragmentUIActive, since
 * replies may arrive after the fragment has left its activity.
 */
package nl.alvinor.socie.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.alvinor.socie.ActDetailGroup;
import nl.alvinor.socie.ActDetailMembership;
import nl.alvinor.socie.ActMessageEditor;
import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterComments;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentComments extends Fragment {

    /**
     * Sent on with follow and report requests, while idKey and idValue name the commented item for
     * every load.
     */
    private String module_id;
    private String idKey;
    private String idValue;
    /**
     * Id of the user's follow record for this item, or null when not following; the button's click
     * handler and both button styles depend on whether it is null.
     */
    private String follower_id;
    private TextView tvComments;
    private ListView listView;
    /**
     * Sorted oldest first by onCommentsResult, so a list row position indexes straight into it.
     */
    private List<Comment> comments;
    private TextView btnFollow;

    /**
     * Arguments go into a Bundle rather than fields so they survive the fragment being recreated;
     * readBundle reads them back.
     */
    public static FragmentComments newInstance(String module_id, String idKey, String idValue) {
        FragmentComments f = new FragmentComments();
        Bundle b = new Bundle();
        b.putString("module_id", module_id);
        b.putString("idKey", idKey);
        b.putString("idValue", idValue);
        f.setArguments(b);
        return f;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            this.module_id = bundle.getString("module_id");
            this.idKey = bundle.getString("idKey");
            this.idValue = bundle.getString("idValue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comments, container, false);
        readBundle(getArguments());

        // Without an item id nothing can be loaded, so the views are left unwired and the bare
        // layout is shown.
        if(idKey == null || idValue == null) {
            return rootView;
        }

        tvComments = rootView.findViewById(R.id.tvComments);
        btnFollow = rootView.findViewById(R.id.btnFollow);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null follower_id means not following, so a click follows; otherwise it deletes
                // the existing follow record.
                if(follower_id == null){
                    followComments();
                } else {
                    unFollowComments();
                }
            }
        });

        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the adapter is built from this same list, so row positions match
                // list indexes.
                showCommentDialog(comments.get(position));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the editor or
        // report screens opened below.
        if(getActivity() != null && !getActivity().isFinishing()){
            getComments();
        }
    }

    //
    // API calls for Comments
    //

    public void getComments() {
        if(isFragmentUIActive()) {
            // Comments and followers are two separate requests; their replies arrive independently
            // in onCommentsResult and onFollowerResult.
            new VolleyFeedLoader(this, getContext()).getComments(idKey, idValue);
            new VolleyFeedLoader(this, getContext()).getFollowers(idKey, idValue);
        }
    }

    public void onCommentsResult(List<Comment> comments) {
        this.comments = comments;

        // Compares creation values ascending, e.g. comments created at t3, t1, t2 end up ordered
        // t1, t2, t3.
        Comparator c = new Comparator<Comment>() {
            @Override
            public int compare(Comment c1, Comment c2) {
                return c1.getCreated().compareTo(c2.getCreated());
            }
        };
        Collections.sort(this.comments , c);

        updateListView();
    }

    public void onFollowerResult(List<Follower> follower) {
        // Push notifications off counts as not following, even when the server returns a follow
        // record; only then is the first record's id kept.
        if(follower == null || follower.size() <= 0 || !DataController.getInstance().getUserMembership().getPreferences().isPushEnabled()) {
            this.follower_id = null;
            setBtnFollow();
        } else {
            this.follower_id = follower.get(0).get_id();
            setBtnFollowing();
        }
    }

    private void updateListView() {
        if(isFragmentUIActive()) {
            // Exactly one comment uses the singular text; zero or more than one fill the count
            // into the plural text, e.g. 0 or 4.
            if(comments.size() == 1) {
                tvComments.setText(R.string.comments_count_one);
            } else {
                tvComments.setText(getString(R.string.comments_count_many, comments.size()));
            }
            listView.setAdapter(new AdapterComments(getContext(), comments));
            // Fixes the list's height to fit all rows, since the list itself is given its full
            // height rather than scrolling.
            setListViewHeightBasedOnChildren(listView);
        }
    }

    public void onCommentDeletedResult() {
        // Reloads both comments and followers so the removed comment disappears from the list.
        getComments();
        Toast.makeText(getContext(), R.string.comments_toast_removed, Toast.LENGTH_SHORT).show();
    }


    //
    // Follow actions
    //

    public void followComments() {
        // With push off, the dialog is shown instead; the follow request only goes out when push
        // is on and no follow record exists yet.
        if(!DataController.getInstance().getUserMembership().getPreferences().isPushEnabled()) {
            dialogNotificationsEnable();
        } else if(follower_id == null){
            // Hidden until onSetFollowerResult shows it again in its new style, which stops a
            // second click from sending a duplicate follow.
            btnFollow.setVisibility(View.GONE);
            new VolleyFeedLoader(this, getContext()).setFollower(module_id, idKey, idValue);
        }
    }

    private void unFollowComments() {
        // Hidden while the delete is pending; onDeleteFollowerResult shows it again as a follow
        // button.
        btnFollow.setVisibility(View.GONE);
        new VolleyFeedLoader(this, getContext()).deleteFollower(follower_id);
    }

    public void onSetFollowerResult(String follower_id) {
        this.follower_id = follower_id;
        setBtnFollowing();

        UtilAnalytics.logEvent(getContext(), "Comments Follow");
    }

    public void onDeleteFollowerResult() {
        this.follower_id = null;
        setBtnFollow();

        UtilAnalytics.logEvent(getContext(), "Comments Unfollow");
    }

    /**
     * Outlined style with blue text for the not-following state; also makes the button visible
     * again after a request hid it.
     */
    private void setBtnFollow() {
        if (isFragmentUIActive()) {
            btnFollow.setBackgroundResource(R.drawable.bg_rounded_blue_border);
            btnFollow.setTextColor(ContextCompat.getColor(getContext(), R.color.txt_blue));
            btnFollow.setText(R.string.common_follow);
            btnFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filled style with white text for the following state.
     */
    private void setBtnFollowing() {
        if (isFragmentUIActive()) {
            btnFollow.setBackgroundResource(R.drawable.bg_rounded_blue_full);
            btnFollow.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            btnFollow.setText(R.string.common_following);
            btnFollow.setVisibility(View.VISIBLE);
        }
    }


    //
    // Comment options
    //

    private void showCommentDialog(final Comment comment) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.comments_options_title);

        // Options depend on the comment: your own comment with text gives Profile, Copy, Edit,
        // Remove, Report; an admin viewing someone else's gets Profile, Copy, Remove, Report; an
        // empty body drops Copy.
        final List<String>  names = new ArrayList<>();
        names.add(getString(R.string.comments_options_profile));
        if(comment.getBody()!= null && comment.getBody().length()> 0) {
            names.add(getString(R.string.comments_options_copy));
        }

        String member = DataController.getInstance().getUserMembership().get_id();
        // Author check compares membership ids ignoring case; only when it fails is the admin role
        // checked for the comment's community.
        if(member.equalsIgnoreCase(comment.getMembership_id())) {
            names.add(getString(R.string.comments_options_edit));
            names.add(getString(R.string.comments_options_remove));
        }
        else if(SocieAuthHandler.getInstance().hasRole(comment.getCommunity_id(), member, "admin")) {
            names.add(getString(R.string.comments_options_remove));
        }
        names.add(getString(R.string.common_report));

        builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen row is matched by its label text, not its index, because the list
                // length varies with the options added above.
                if (names.get(which).equalsIgnoreCase(getString(R.string.comments_options_profile))) {
                    // Comments posted as a group open that group's page; all others open the
                    // author's membership page.
                    if(comment.getGroup_id() != null && comment.getGroup_id().length() > 0){
                        openGroup(comment.getGroup_id());
                    } else {
                        openMembership(comment.getMembership_id());
                    }
                } else if (names.get(which).equalsIgnoreCase(getString(R.string.comments_options_copy))) {
                    copyText(comment.getBody());
                } else if(names.get(which).equalsIgnoreCase(getString(R.string.comments_options_edit))) {
                    Intent i = new Intent(getContext(), ActMessageEditor.class);
                    i.putExtra("comment_id", comment.get_id());
                    startActivityForResult(i, 1);
                } else if(names.get(which).equalsIgnoreCase(getString(R.string.comments_options_remove))) {
                    dialogConfirm(comment.get_id());
                } else if(names.get(which).equalsIgnoreCase(getString(R.string.common_report))) {
                    Intent i = new Intent(getContext(), ActTicket.class);
                    Bundle b = new Bundle();
                    b.putString("module_id", module_id);
                    // The report screen receives the comment itself as the item, using the same
                    // idKey/idValue pair shape this fragment takes.
                    b.putString("idKey", "comment_id");
                    b.putString("idValue", comment.get_id());
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });

        // Guarded because the dialog needs a live context; a dialog opened after the fragment is
        // removed would fail.
        if(isFragmentUIActive()) builder.show();
    }

    private void openGroup(String group_id) {
        Intent intent = new Intent(getContext(), ActDetailGroup.class);
        Bundle bundle = new Bundle();
        bundle.putString("group_id", group_id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openMembership(String membership_id ) {
        Intent intent = new Intent(getContext(), ActDetailMembership.class);
        Bundle bundle = new Bundle();
        bundle.putString("membership_id", membership_id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void copyText(String text) {
        ClipData clip = ClipData.newPlainText("text", text);
        // Puts the body on the clipboard as plain text, then shows the copied text in a toast as
        // confirmation.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }



    //
    // Dialogs
    //

    private void dialogConfirm(final String comment_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.comments_dialog_title);
        builder.setMessage(R.string.comments_dialog_text);
        builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button deletes; onCommentDeletedResult then reloads the list.
                new VolleyFeedLoader(FragmentComments.this, getContext()).deleteComment(comment_id);
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        if (isFragmentUIActive()) builder.show();
    }

    private void dialogNotificationsEnable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setTitle(R.string.overview_push_notification_title);
        builder.setMessage(getString(R.string.overview_push_notification_message, DataController.getInstance().getCommunity().getName()));
        builder.setPositiveButton(R.string.overview_push_notification_enable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Turns push on locally and saves it; updateMembershipPreferencesResult then
                // reloads the membership, and onMembershipResult retries followComments, which now
                // passes the push check.
                MembershipPreferences preferences = DataController.getInstance().getUserMembership().getPreferences();
                preferences.setPushEnabled(true);
                new VolleyFeedLoader(FragmentComments.this, getContext()).updateMembershipPreferences(preferences);
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (isFragmentUIActive()) builder.show();
    }



    //
    // API calls for Membership
    //

    public void updateMembershipPreferencesResult() {
        // Reloads the membership so the stored preferences match what the server saved before
        // following is retried.
        new VolleyFeedLoader(this, getContext()).getUserMembership();
    }

    public void onMembershipResult() {
        // Second step of the enable-push chain: with push now on, this sends the follow request.
        followComments();
    }


    //
    // Helper functions
    //

    private boolean isFragmentUIActive() {
        // True only while the fragment is attached and not being removed or detached, the state in
        // which views and context can be used.
        return isAdded() && !isDetached() && !isRemoving();
    }

    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Rows are measured at the list's current width with no height limit, so each reports its
        // full content height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row back as the reusable view, so the adapter may rebind one
            // view for every row instead of inflating many.
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets layout params set, since later rows reuse the same view.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        // Set height of listview based on children
        totalHeight = totalHeight + 300;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100 pixels with 2-pixel dividers give 300 + 300 + 2 × 2 = 604
        // pixels.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


}
