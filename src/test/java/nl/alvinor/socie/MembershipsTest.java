/*
 * Drives the community and membership screens end to end under Robolectric. Each test stores a
 * login and follows the splash screen to the membership activity. One test taps a community row
 * and picks a membership from the dialog; the other opens community search, filters it and joins a
 * community. Results are checked against the default shared preferences, the data controller
 * singleton and the records held by the test server. Two private helpers build a row tap from
 * touch events and find the first view of a given type in a view tree, depth first.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nl.alvinor.socie.data.DataController;

/** Jobs 10 and 11: pick a community and membership; find and join a community. */
public class MembershipsTest extends AppTestCase {

    @Test
    public void pickMembership() {
        // With both the community id and the membership id null, the splash leads to the
        // membership picker rather than the main screen.
        storeLogin("anna@example.org", "Secret123", null, null);
        ActUserMemberships memberships = followTo(launch(ActSplashscreen.class), ActUserMemberships.class);
        RecyclerView list = memberships.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the test waits until it is shown and holds exactly
        // this user's two communities before reading row 0.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals("Buurtvereniging De Linde", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // The tap opens the membership choice dialog for the first community, and ShadowDialog
        // then returns the latest dialog shown.
        tapRow(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("Tim de Vries", choices.getAdapter().getItem(1).toString());
        // Position 1 picks the second membership, so community c1 and membership m2 must be
        // written to preferences.
        choices.performItemClick(null, 1, 1);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(memberships);
        assertEquals("c1", prefs.getString("community_id", null));
        assertEquals("m2", prefs.getString("membership_id", null));
        // Following the started intent leads back to the splash, which now has stored ids and goes
        // on to the main screen; there the data controller must hold the chosen membership and
        // community.
        ActSplashscreen splash = (ActSplashscreen) follow(memberships);
        followTo(splash, ActMain.class);
        assertEquals("m2", DataController.getInstance().getUserMembership().get_id());
        assertEquals("Buurtvereniging De Linde", DataController.getInstance().getCommunity().getName());
    }

    @Test
    public void findAndJoinCommunity() {
        // Adds a square logo to the first community's customization so its search row has a logo;
        // the row-reuse check below depends on this.
        JsonObject customization = server.find("communities/c1/customizations", "cust-c1");
        JsonObject logo = new JsonObject();
        logo.addProperty("_id", "img-c1-overview");
        customization.getAsJsonObject("images").add("logo_SQR500", logo);
        server.put("communities/c1/customizations", customization);
        storeLogin("bob@example.org", "Secret123", null, null);
        ActUserMemberships memberships = followTo(launch(ActSplashscreen.class), ActUserMemberships.class);
        View btnSearch = memberships.findViewById(R.id.btnSearch);
        waitFor(() -> btnSearch.getVisibility() == View.VISIBLE);
        btnSearch.performClick();
        ActCommunitySearch search = (ActCommunitySearch) follow(memberships);
        ListView list = search.findViewById(R.id.communitiesListView);
        // The adapter appears only once the community list has loaded, and filtering before that
        // would have nothing to filter.
        waitFor(() -> list.getAdapter() != null);

        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
        searchView.setQuery("vereniging", false);
        // The query matches case-insensitively: "vereniging" keeps two communities and "MUZIEK"
        // keeps one.
        assertEquals(2, list.getAdapter().getCount());
        searchView.setQuery("MUZIEK", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row that showed De Linde's logo, reused for a club without images, shows none.
        searchView.setQuery("linde", false);
        // A null convertView builds a fresh row, which is then passed back as convertView for a
        // different item, as the list does when it recycles rows.
        View row = list.getAdapter().getView(0, null, list);
        searchView.setQuery("stappers", false);
        list.getAdapter().getView(0, row, list);
        // A null controller means the image view was cleared, not left holding the previous logo.
        assertNull(((SimpleDraweeView) row.findViewById(R.id.imgLogo)).getController());
        searchView.setQuery("opgeheven", false);
        // A query that matches nothing shows the no-results view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.noResults).getVisibility());

        searchView.setQuery("muziek", false);
        // Clicking the single match joins that community and returns to the membership activity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(follow(search) instanceof ActUserMemberships);
        boolean joined = false;
        // Scans the server's membership records of community c2 for one tied to the searching
        // user's id; the |= keeps the flag true once any record matches.
        for (JsonElement m : server.list("communities/c2/memberships")) {
            joined |= m.getAsJsonObject().has("user_id") && "u-bob".equals(m.getAsJsonObject().get("user_id").getAsString());
        }
        assertTrue(joined);
    }

    /** A tap (down and up) on the row at the position, as the list's touch listener reads it. */
    private static void tapRow(RecyclerView list, int position) {
        // The row's centre comes from its left and top plus half its size; for example, a row at
        // top 120 with height 80 gives y 160.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Both events share one down time and the up follows 50 ms later, so the pair reads as a
        // tap.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // Events taken from the pool with obtain are handed back with recycle once they have been
        // dispatched.
        down.recycle();
        up.recycle();
    }

    /**
     * Depth-first search that checks the view itself, then each child in order, and returns the
     * first match or null when there is none; here it reaches the SearchView inside the window's
     * decor view.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
