/*
 * Tests comment threads, following, posting as a group and reporting, against the stub server.
 * Each test first edits the server's seed records through find and put. It then logs in as member
 * m1 of community c1 and walks from the splash screen to the main screen. After that it launches
 * the screen under test with string extras. The private helpers read the UI: fragment views are
 * found by class after idling, and list-dialog items are read from the latest AlertDialog's
 * adapter. Each step asserts both what the screen shows and what the server now holds.
 */
package nl.alvinor.socie;

import static nl.alvinor.socie.MediaTest.pick;
import static nl.alvinor.socie.MediaTest.string;
import static nl.alvinor.socie.MediaTest.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.fragment.FragmentCommentBar;
import nl.alvinor.socie.fragment.FragmentComments;

/** Jobs 42, 43 and 44: read comments and follow a thread, post a comment, report content. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest extends AppTestCase {

    /**
     * Stub-server collection paths for community c1, used with server.find, put and list to seed
     * and then inspect stored records.
     */
    private static final String COMMENTS = "communities/c1/comments";
    private static final String FOLLOWERS = "communities/c1/followers";

    @Test
    public void commentsFollowUnfollowAndOptions() {
        // Saved without a group, as the app saves it: group_id "".
        JsonObject saved = server.find(COMMENTS, "comment-park-1");
        // The seeded comment is rewritten with an empty group_id and stored back, so the list must
        // show a comment that carries no group.
        saved.addProperty("group_id", "");
        server.put(COMMENTS, saved);
        ActDetailMoment moment = openMoment("moment-park");
        View comments = fragmentView(moment, FragmentComments.class);
        TextView count = comments.findViewById(R.id.tvComments);
        TextView follow = comments.findViewById(R.id.btnFollow);
        // One wait covers both conditions, so the test continues only once the count reads 2 and
        // the button reads Follow.
        waitFor(() -> "2 comments".contentEquals(count.getText()) && "Follow".contentEquals(follow.getText()));

        // The first click stores a follower record for m1 on moment-park with module mod-moments.
        // The second click removes it again, so followerOf then returns null.
        follow.performClick();
        waitFor(() -> "Following".contentEquals(follow.getText()));
        JsonObject follower = followerOf("moment_id", "moment-park");
        assertEquals("mod-moments", string(follower, "module_id"));
        follow.performClick();
        waitFor(() -> "Follow".contentEquals(follow.getText()));
        assertNull(followerOf("moment_id", "moment-park"));

        // Another member's comment: an admin may copy, remove and report it, not edit it.
        ListView list = comments.findViewById(R.id.listView);
        // Tapping position 0 opens the options dialog for the first comment, which belongs to
        // another member (m6, as the profile intent shows). For it, four options are offered, and
        // Edit is not among them.
        list.performItemClick(null, 0, 0);
        List<String> options = options();
        assertEquals(4, options.size());
        assertFalse(options.contains("Edit"));
        choose("Copy text");
        ClipboardManager clipboard = (ClipboardManager) moment.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Prachtig weer was het!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.performItemClick(null, 0, 0);
        choose("View profile");
        // getNextStartedActivity removes the intent it returns, so each later check sees only
        // activities started after this one.
        Intent profile = shadowOf(moment).getNextStartedActivity();
        assertEquals(ActDetailMembership.class.getName(), profile.getComponent().getClassName());
        assertEquals("m6", profile.getStringExtra("membership_id"));

        list.performItemClick(null, 0, 0);
        choose("Remove");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the removal drops the count from 2 to 1 and deletes comment-park-1 on the
        // server.
        waitFor(() -> "1 comment".contentEquals(count.getText()));
        assertNull(server.find(COMMENTS, "comment-park-1"));
        assertEquals(moment.getString(R.string.comments_toast_removed), ShadowToast.getTextOfLatestToast());

        // The own comment offers edit, which opens the editor for it.
        list.performItemClick(null, 0, 0);
        // After the removal, position 0 holds comment-park-2, which belongs to m1, so Edit is
        // offered.
        assertTrue(options().contains("Edit"));
        choose("Edit");
        // The editor is started for a result, so it shows up in getNextStartedActivityForResult
        // rather than getNextStartedActivity.
        Intent editor = shadowOf(moment).getNextStartedActivityForResult().intent;
        assertEquals(ActMessageEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("comment-park-2", editor.getStringExtra("comment_id"));
    }

    @Test
    public void postCommentWithPhotoAsGroupReloadsTheList() throws Exception {
        // The board (g1, where m1 is chairman) may take part in discussions.
        JsonObject board = server.find("communities/c1/groups", "g1");
        // canComment is turned on for group g1 so that it is offered as an identity to post under.
        board.getAsJsonObject("preferences").addProperty("canComment", true);
        server.put("communities/c1/groups", board);
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        followTo(launch(ActSplashscreen.class), ActMain.class);

        // The comments screen is launched directly for photo-summer-1 in module mod-media; the
        // seed data gives it one comment.
        ActComments thread = launch(new Intent(RuntimeEnvironment.getApplication(), ActComments.class)
                .putExtra("module_id", "mod-media").putExtra("photo_id", "photo-summer-1"));
        View comments = fragmentView(thread, FragmentComments.class);
        TextView count = comments.findViewById(R.id.tvComments);
        waitFor(() -> "1 comment".contentEquals(count.getText()));

        View bar = fragmentView(thread, FragmentCommentBar.class);
        // The avatar opens a list whose first item is m1's own name. Choosing the group entry
        // switches the bar to the group avatar.
        bar.findViewById(R.id.rlAvatarMembership).performClick();
        assertEquals("Anna de Vries", options().get(0));
        choose("Bestuur");
        assertTrue(bar.findViewById(R.id.rlAvatarGroup).isShown());

        // The photo button leads to the picker, which MediaTest.pick answers with a freshly
        // written image file; the preview appears once it is loaded.
        bar.findViewById(R.id.ivBtnPhoto).performClick();
        pick(thread, writeImage("stage.jpg"));
        waitFor(() -> bar.findViewById(R.id.viewPhotoPreview).isShown());
        ((EditText) bar.findViewById(R.id.etMessage)).setText("Mooi podium!");
        // Sending reloads the list to 2 comments, shows the success toast and empties the message
        // field.
        bar.findViewById(R.id.ivBtnSend).performClick();
        waitFor(() -> "2 comments".contentEquals(count.getText()));
        assertEquals(thread.getString(R.string.comments_toast_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) bar.findViewById(R.id.etMessage)).getText().toString());

        JsonObject posted = null;
        // Keeps the last stored comment whose body matches the text typed above.
        for (JsonElement e : server.list(COMMENTS)) {
            if ("Mooi podium!".equals(string(e, "body"))) {
                posted = e.getAsJsonObject();
            }
        }
        assertEquals("g1", string(posted, "group_id"));
        assertEquals("m1", string(posted, "membership_id"));
        assertEquals("photo-summer-1", string(posted, "photo_id"));
        // The first attached image's _id points to a picture record, whose path places it under
        // the comments folder.
        String photoId = posted.getAsJsonArray("images").get(0).getAsJsonObject().get("_id").getAsString();
        assertEquals("communities/c1/comments/", string(server.find("communities/c1/pictures", photoId), "path"));
        // Posting also makes m1 a follower of the photo. That record can arrive after the list
        // reloads, so the test waits for it.
        waitFor(() -> followerOf("photo_id", "photo-summer-1") != null);
    }

    @Test
    public void reportSendsATicketAndARefusalShowsTheFailure() {
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        followTo(launch(ActSplashscreen.class), ActMain.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActTicket.class)
                .putExtra("module_id", "mod-moments").putExtra("idKey", "moment_id").putExtra("idValue", "moment-park");

        // The first ticket POST is answered with status 500. The screen then shows the failure
        // toast and stays open. The refusal is cleared afterwards so the second attempt reaches
        // the server.
        server.refuse("POST", "communities/c1/tickets", 500);
        ActTicket refused = launch(intent);
        refused.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> refused.getString(R.string.common_status_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        server.clearRefusals();

        // A new screen is built from the same intent, since the first one still holds the failed
        // attempt's state.
        ActTicket ticket = launch(intent);
        assertEquals("Anna de Vries", ((TextView) ticket.findViewById(R.id.tvName)).getText().toString());
        ((Spinner) ticket.findViewById(R.id.spOnBehalf)).setSelection(1);
        ((EditText) ticket.findViewById(R.id.etBody)).setText("Dit hoort hier niet.");
        // On success the screen finishes itself and shows the ticket toast. The stored ticket
        // carries type CONTENT_OFFENSIVE, the typed body and m1 as ticketMembership_id.
        ticket.findViewById(R.id.btnSubmit).performClick();
        waitFor(ticket::isFinishing);
        assertEquals(ticket.getString(R.string.ticket_toast), ShadowToast.getTextOfLatestToast());
        JsonObject stored = null;
        // Keeps the last ticket whose moment_id is moment-park.
        for (JsonElement e : server.list("communities/c1/tickets")) {
            stored = "moment-park".equals(string(e, "moment_id")) ? e.getAsJsonObject() : stored;
        }
        assertEquals("CONTENT_OFFENSIVE", string(stored, "type"));
        assertEquals("Dit hoort hier niet.", string(stored, "body"));
        assertEquals("m1", string(stored, "ticketMembership_id"));
    }

    /**
     * Stores m1's login, follows the started activities from the splash screen to the main screen,
     * and then opens the moment's detail screen for module mod-moments.
     */
    private ActDetailMoment openMoment(String momentId) {
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        followTo(launch(ActSplashscreen.class), ActMain.class);
        return launch(new Intent(RuntimeEnvironment.getApplication(), ActDetailMoment.class)
                .putExtra("module_id", "mod-moments").putExtra("moment_id", momentId));
    }

    /**
     * Idles the main looper first so pending fragment transactions commit. It then returns the
     * view of the first attached fragment of the class, or throws AssertionError if there is none.
     */
    private static View fragmentView(FragmentActivity host, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Matches only follower records of member m1 for the given key and id, and returns null when
     * none is stored.
     */
    private JsonObject followerOf(String key, String id) {
        for (JsonElement e : server.list(FOLLOWERS)) {
            if (id.equals(string(e, key)) && "m1".equals(string(e, "membership_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The items of the list dialog shown last. */
    private static List<String> options() {
        // Assumes the latest dialog is an AlertDialog and turns each adapter item into a string
        // with String.valueOf.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /**
     * Clicks the option at its index in the latest list dialog. It then idles the main looper so
     * the choice's handlers run before the test goes on.
     */
    private static void choose(String option) {
        int position = options().indexOf(option);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
