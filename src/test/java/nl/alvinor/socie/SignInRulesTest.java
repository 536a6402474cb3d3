/*
 * Robolectric tests that drive the app's screens against the local test server from AppTestCase
 * and check how sign-in behaves: the roles and refresh of the stored token, what each login
 * failure code shows, and how error codes reach other screens. Each test stores or types a login,
 * launches activities, and uses waitFor to block until an asynchronous result is visible. It then
 * checks the server's request log, user records and mails. The shared helpers fill the login form,
 * count logged requests by prefix, and search a view tree for a widget type.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.util.UtilServer;

/**
 * The rules the sign-in jobs rest on: the token's lifetime, refresh and roles in SocieAuthHandler,
 * and the status codes and error bodies VolleyFeedLoader hands to the screens' failure callbacks.
 */
public class SignInRulesTest extends AppTestCase {

    @Test
    public void tokenRolesRefreshAndExpiry() throws Exception {
        storeLogin("anna@example.org", "Secret123", null, null);
        ActUserMemberships memberships = followTo(launch(ActSplashscreen.class), ActUserMemberships.class);
        RecyclerView list = memberships.findViewById(R.id.recycler_view);
        // Two adapter items mean the sign-in and the memberships load have both finished, so the
        // auth singleton is filled before its fields are read.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        SocieAuthHandler auth = SocieAuthHandler.getInstance();
        assertEquals("u-anna", auth.getUser_id());
        assertTrue(auth.hasRole("c1", "m1", "admin"));
        assertFalse(auth.hasRole("c1", "m2", "admin"));
        // The community id here is upper-case, and a role is still expected for it.
        assertTrue(auth.hasRole("C1", "m2", "user"));

        // A token that lives 3 seconds: valid at first; past half its lifetime the next loaders
        // refresh it once.
        server.setTokenLifetime(3);
        // The current token was issued with the default lifetime, so a fresh login is forced to
        // get one that carries the 3-second lifetime.
        String longLived = auth.getSocieToken();
        new VolleyFeedLoader(null, memberships).loginSocie();
        waitFor(() -> !longLived.equals(auth.getSocieToken()));
        String first = auth.getSocieToken();
        assertTrue(auth.isTokenValid());
        // Logins are counted from here on, so the later checks compare against this baseline and
        // not against the absolute total.
        long logins = sent("POST login/socie");
        // 1600 ms is just past half of the 3-second lifetime (1500 ms), which is the point where
        // loaders refresh the token.
        Thread.sleep(1600);
        new VolleyFeedLoader(null, memberships);
        // Two loaders are created back to back, yet the check below expects only one extra login,
        // so concurrent loaders must share a single refresh.
        new VolleyFeedLoader(null, memberships);
        waitFor(() -> !first.equals(auth.getSocieToken()));
        assertEquals(logins + 1, sent("POST login/socie"));

        // Expired: the search needs a valid token and sends the user to the splash; the server
        // refuses the old token (401) and the memberships list signs in again.
        Thread.sleep(4100); // the server counts whole seconds
        // About 5.7 seconds have passed since the first short token, well beyond its 3 seconds.
        assertFalse(auth.isTokenValid());
        Activity search = launch(ActCommunitySearch.class);
        assertTrue(search.isFinishing());
        assertEquals(ActSplashscreen.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // This restores a long lifetime, so the token from the coming sign-in cannot expire before
        // the remaining checks run.
        server.setTokenLifetime(3600);
        ActUserMemberships again = launch(ActUserMemberships.class);
        RecyclerView list2 = again.findViewById(R.id.recycler_view);
        waitFor(() -> list2.getAdapter().getItemCount() == 2);
        assertTrue(auth.isTokenValid());
        // Two logins in all: the one refresh above and this one sign-in after the 401.
        assertEquals(logins + 2, sent("POST login/socie"));
    }

    @Test
    public void loginFailureCodes() throws Exception {
        // No login is stored here, so the splash leads to the start screen.
        followTo(launch(ActSplashscreen.class), ActStart.class);

        // No answer at all (code 0, no error body): the screen's own message.
        ActLogin login = launch(ActLogin.class);
        // Port 0 asks the OS for a free port. The socket closes when the try block ends, so
        // nothing listens there and the request gets no response at all.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(UtilServer.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        logIn(login, "anna@example.org");
        waitFor(() -> login.getString(R.string.login_toast_reset_error).equals(ShadowToast.getTextOfLatestToast()));
        // The real server address is put back before the next login, which expects the server to
        // answer.
        System.setProperty(UtilServer.SERVER_PROPERTY, server.url());

        // 417: the server's security notice in a dialog, then registration.
        ActLogin eve = launch(ActLogin.class);
        logIn(eve, "eve@example.org");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("For your security"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the registration screen, and follow returns that next
        // activity.
        ActRegistration again = (ActRegistration) follow(eve);
        // Registering again with the same address drops the notice and sends a verification mail.
        ((EditText) again.findViewById(R.id.email)).setText("eve@example.org");
        ((EditText) again.findViewById(R.id.password)).setText("Secret456");
        ((EditText) again.findViewById(R.id.password2)).setText("Secret456");
        ((CheckBox) again.findViewById(R.id.cbTerms)).setChecked(true);
        again.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ActRegistrationPending.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Registering again removes the notice flag from the server's user record.
        assertFalse(server.user("eve@example.org").has("securityNotice"));
        // The newest entry in the mail list is the verification mail.
        assertEquals("eve@example.org", server.mails().get(server.mails().size() - 1).getAsJsonObject().get("to").getAsString());

        // 412: Firebase sign-in, token, migration, and a second login that succeeds. A failed
        // migration gives the form back, and the splash (with the stored login) goes on to ActStart.
        server.refuse("POST", "public/socie_user_migrate", 500);
        ActLogin dora = launch(ActLogin.class);
        logIn(dora, "dora@example.org");
        waitFor(() -> dora.getString(R.string.common_toast_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed migration, the button is enabled and the spinner hidden, so the user
        // can try again.
        assertTrue(dora.findViewById(R.id.btnLogin).isEnabled());
        assertEquals(View.GONE, dora.findViewById(R.id.progressBarLoading).getVisibility());
        assertTrue(follow(launch(ActSplashscreen.class)) instanceof ActStart);
        server.clearRefusals();
        logIn(dora, "dora@example.org");
        followTo(dora, ActUserMemberships.class);
        // The test expects exactly three Firebase logins in total across the failed attempt, the
        // splash and the retry.
        assertEquals(3, sent("POST login/firebase"));
        assertTrue(server.user("dora@example.org").get("migrated").getAsBoolean());
    }

    @Test
    public void statusCodesReachScreens() {
        storeLogin("bob@example.org", "Secret123", null, null);
        // A 404 on available memberships must show the empty-list subtitle and not an error.
        server.refuse("GET", "users/u-bob/membershipsavailable", 404);
        ActUserMemberships memberships = followTo(launch(ActSplashscreen.class), ActUserMemberships.class);
        TextView subtitle = memberships.findViewById(R.id.membershipsSubTitle);
        waitFor(() -> subtitle.getText().length() > 0);
        assertEquals(memberships.getString(R.string.user_memberships_placeholder_empty_subtitle, "bob@example.org"), subtitle.getText().toString());
        assertEquals(View.GONE, memberships.findViewById(R.id.progressBarLoading).getVisibility());

        // 403: a private community without a membership for this e-mail address.
        ActCommunitySearch search = launch(ActCommunitySearch.class);
        ListView list = search.findViewById(R.id.communitiesListView);
        waitFor(() -> list.getAdapter() != null);
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("linde", false);
        // getView(0, null, list) builds the view of the first row so that a real item click can be
        // done.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> search.getString(R.string.search_toast_no_membership, "bob@example.org").equals(ShadowToast.getTextOfLatestToast()));

        // 500 on delete: the account stays.
        server.refuse("DELETE", "users/u-bob", 500);
        ActUserAccountDetails details = launch(ActUserAccountDetails.class);
        details.findViewById(R.id.btnRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> details.getString(R.string.common_toast_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, details.findViewById(R.id.progressBarLoading).getVisibility());
        // The user still being there on the server shows that no later request removed the
        // account.
        assertNotNull(server.user("bob@example.org"));
    }

    /**
     * Every account in these tests uses the same password, Secret123.
     */
    private static void logIn(ActLogin login, String email) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("Secret123");
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Logged requests are strings that begin with the method and path. Any request whose text
     * starts with the prefix is counted, including longer paths that share it.
     */
    private long sent(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * A depth-first search that checks the view itself before its children and returns the first
     * match. It returns null if the tree has none.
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
