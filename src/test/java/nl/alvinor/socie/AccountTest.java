/*
 * Robolectric tests walk the account flows through the real screens: logging in, password reset,
 * registration with e-mail verification, logging out and switching user, account deletion and
 * password change. Each test reaches its screen from ActSplashscreen, types into fields and
 * clicks. It then checks some of the following: the next screen opened, the latest toast, the fake
 * server's users, the request lines and mails it recorded, and the default shared preferences. The
 * inherited helpers launch, follow, followTo, waitFor and storeLogin move between screens and wait
 * for asynchronous work; private helpers at the end fill forms, read text and count requests.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-9: log in, recover a password, register, verify, account settings, delete, change password. */
public class AccountTest extends AppTestCase {

    /**
     * Three attempts on one screen, in order: without a password, with a wrong one, then with the
     * right one.
     */
    @Test
    public void logIn() {
        ActLogin login = openFromStart(R.id.tvLogin, ActLogin.class);
        type(login, R.id.email, "anna@example.org");
        login.findViewById(R.id.btnLogin).performClick();
        // Idling the main looper lets anything the click posted run first, so the count of 0 shows
        // that the empty password stopped the login before any request was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sent("POST login/socie"));

        type(login, R.id.password, "Wrong1234");
        login.findViewById(R.id.btnLogin).performClick();
        waitForToast("Wrong e-mail address or password");

        type(login, R.id.password, "Secret123");
        login.findViewById(R.id.btnLogin).performClick();
        ActUserMemberships memberships = followTo(login, ActUserMemberships.class);
        RecyclerView list = memberships.findViewById(R.id.recycler_view);
        // Loading is asynchronous, so the test polls until the list holds two items and is shown
        // instead of asserting at once.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getVisibility() == View.VISIBLE);
        // A successful login stores the password under AUTH_PASSWORD; logOut and deleteAccount
        // check that it is removed again.
        assertEquals("Secret123", prefs().getString("AUTH_PASSWORD", null));
    }

    @Test
    public void recoverPassword() {
        ActLogin login = openFromStart(R.id.tvLogin, ActLogin.class);
        type(login, R.id.email, "nobody@example.org");
        login.findViewById(R.id.btnReset).performClick();
        waitForToast("Unknown e-mail address");

        type(login, R.id.email, "Anna@example.org");
        login.findViewById(R.id.btnReset).performClick();
        waitForToast(login.getString(R.string.login_toast_reset_success, "anna@example.org"));
        // After a successful reset the button is hidden, so a second reset cannot be started from
        // this screen.
        assertEquals(View.GONE, login.findViewById(R.id.btnReset).getVisibility());
        JsonObject mail = lastMail();
        assertEquals("anna@example.org", mail.get("to").getAsString());
        assertEquals("recovery", mail.get("type").getAsString());
    }

    @Test
    public void createAccount() {
        ActRegistration registration = openFromStart(R.id.btnRegister, ActRegistration.class);
        // Three local rejections in order: passwords that differ, "secret" rejected as invalid,
        // and terms left unchecked.
        fillRegistration(registration, "new@example.org", "Secret123", "Secret124", true);
        waitForToast(registration.getString(R.string.registration_toast_different_passwords));
        fillRegistration(registration, "new@example.org", "secret", "secret", true);
        waitForToast(registration.getString(R.string.registration_toast_invalid_password));
        fillRegistration(registration, "new@example.org", "Secret123", "Secret123", false);
        waitForToast(registration.getString(R.string.registration_toast_terms));
        // None of the three rejected forms reached the server.
        assertEquals(0, sent("POST public/socie_user_register"));

        // An address that already exists gets the server's in-use message, and the screen stays
        // open.
        fillRegistration(registration, "anna@example.org", "Secret123", "Secret123", true);
        waitForToast("This e-mail address is already in use");

        fillRegistration(registration, "new@example.org", "Secret123", "Secret123", true);
        assertEquals(ActRegistrationPending.class.getName(), nextIntent(registration).getComponent().getClassName());
        JsonObject user = server.user("new@example.org");
        // A new user starts unverified and receives a verification mail, not a recovery mail.
        assertFalse(user.get("verified").getAsBoolean());
        assertEquals("verification", lastMail().get("type").getAsString());
    }

    @Test
    public void verifyEmailAndContinue() throws Exception {
        ActRegistration registration = openFromStart(R.id.btnRegister, ActRegistration.class);
        // An address that no seed membership carries: the new user has no memberships yet.
        fillRegistration(registration, "henk@example.org", "Secret123", "Secret123", true);
        // The pending screen is built by hand from the intent that registration started; setup()
        // runs it through create, start and resume.
        ActivityController<ActRegistrationPending> controller =
                Robolectric.buildActivity(ActRegistrationPending.class, nextIntent(registration)).setup();
        try {
            ActRegistrationPending pending = controller.get();
            assertEquals(pending.getString(R.string.registration_validation_pending_subtitle, "henk@example.org"),
                    text(pending, R.id.tvSub));
            // At least two login posts show that the screen keeps trying while the address is
            // unverified, and the null check shows that none of those attempts opened a screen.
            waitFor(() -> sent("POST login/socie") >= 2);
            assertNull(shadowOf(pending).peekNextStartedActivity());

            // Opening the mail's link over HTTP performs the verification on the fake server, and
            // 200 means it was accepted.
            HttpURLConnection link = (HttpURLConnection) new URL(lastMail().get("link").getAsString()).openConnection();
            assertEquals(200, link.getResponseCode());
            // Once verified, the pending screen moves on to the success screen, which in turn
            // opens the memberships list.
            Activity success = follow(pending);
            assertTrue(success instanceof ActRegistrationSuccess);
            ActUserMemberships memberships = (ActUserMemberships) follow(success);
            // The new address has no memberships, so the list shows its empty placeholder title.
            waitFor(() -> memberships.getString(R.string.user_memberships_placeholder_empty_title)
                    .equals(text(memberships, R.id.membershipsTitle)));
        } finally {
            // The controller was built by hand, so its lifecycle is ended here, inside finally, so
            // that it also ends when an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void logOut() {
        ActUserAccount account = openAccount();
        assertEquals("Socie account", text(account, R.id.tvAccount));
        account.findViewById(R.id.btnLogout).performClick();
        // Logging out only happens after the confirmation dialog's positive button is pressed.
        confirmDialog();
        assertTrue(follow(account) instanceof ActStart);
        assertNull(prefs().getString("AUTH_PASSWORD", null));
        // The username stays stored after logout; only the password is removed.
        assertEquals("anna@example.org", prefs().getString("AUTH_USERNAME", null));
        // sent() matches by prefix, so any token value after "firebaseToken=" counts, and the 1
        // requires exactly one such device removal.
        waitFor(() -> sent("DELETE users/u-anna/devices?firebaseToken=") == 1);
    }

    @Test
    public void logOutThenAnotherUserLogsIn() {
        JsonObject bob = server.user("bob@example.org");
        // Bob is marked as not migrated before the run; the final assertion shows that his login
        // set the flag to true.
        bob.addProperty("migrated", false);
        server.put("users", bob);
        ActLogin login = openFromStart(R.id.tvLogin, ActLogin.class);
        // Dora logs in and out first, so Bob's login is the second one in the same process.
        type(login, R.id.email, "dora@example.org");
        type(login, R.id.password, "Secret123");
        login.findViewById(R.id.btnLogin).performClick();
        ActUserMemberships memberships = followTo(login, ActUserMemberships.class);
        shadowOf(memberships).clickMenuItem(R.id.action_settings);
        ActUserAccount account = (ActUserAccount) follow(memberships);
        account.findViewById(R.id.btnLogout).performClick();
        confirmDialog();
        ActStart start = (ActStart) follow(account);
        start.findViewById(R.id.tvLogin).performClick();
        ActLogin again = (ActLogin) follow(start);
        type(again, R.id.email, "bob@example.org");
        type(again, R.id.password, "Secret123");
        again.findViewById(R.id.btnLogin).performClick();
        followTo(again, ActUserMemberships.class);
        assertTrue(server.user("bob@example.org").get("migrated").getAsBoolean());
    }

    @Test
    public void deleteAccount() {
        ActUserAccount account = openAccount();
        // The account row opens the details screen, where the remove button is.
        account.findViewById(R.id.llAccount).performClick();
        ActUserAccountDetails details = (ActUserAccountDetails) follow(account);
        assertEquals("anna@example.org", text(details, R.id.tvEmailAddress));
        details.findViewById(R.id.btnRemove).performClick();
        confirmDialog();
        assertTrue(follow(details) instanceof ActStart);
        // Deletion removes the user from the server and clears the stored password.
        assertNull(server.user("anna@example.org"));
        assertNull(prefs().getString("AUTH_PASSWORD", null));
    }

    @Test
    public void changePassword() {
        ActUserAccount account = openAccount();
        account.findViewById(R.id.llPassword).performClick();
        ActUserPasswordChange change = (ActUserPasswordChange) follow(account);
        type(change, R.id.password, "NewSecret1");
        type(change, R.id.password2, "NewSecret1");
        change.findViewById(R.id.btnSavePassword).performClick();
        // The screen finishes by itself after a successful save, and only then is the toast
        // checked.
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.user_password_change_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("NewSecret1", server.user("anna@example.org").get("password").getAsString());
        assertEquals("NewSecret1", prefs().getString("AUTH_PASSWORD", null));

        // The next start signs in with the stored new password.
        long logins = sent("POST login/socie");
        followTo(launch(ActSplashscreen.class), ActUserMemberships.class);
        // The count is taken before the relaunch, so the +1 shows exactly one new login made at
        // start with the new password.
        assertEquals(logins + 1, sent("POST login/socie"));
    }

    // ------------------------------------------------------------------ helpers

    /** The app's start without a stored login (ActStart), then the screen the given view opens. */
    private <T extends Activity> T openFromStart(int viewId, Class<T> screen) {
        // Without a stored login the splash screen leads to ActStart.
        ActStart start = followTo(launch(ActSplashscreen.class), ActStart.class);
        start.findViewById(viewId).performClick();
        return screen.cast(follow(start));
    }

    /** Anna's start: the memberships list, its menu's settings item, the account screen. */
    private ActUserAccount openAccount() {
        // Storing Anna's credentials first makes the splash screen go straight to the memberships
        // list instead of ActStart.
        storeLogin("anna@example.org", "Secret123", null, null);
        ActUserMemberships memberships = followTo(launch(ActSplashscreen.class), ActUserMemberships.class);
        shadowOf(memberships).clickMenuItem(R.id.action_settings);
        return (ActUserAccount) follow(memberships);
    }

    /**
     * Fills and submits the form in one call; every field is typed again each time, so an earlier
     * attempt leaves nothing behind.
     */
    private static void fillRegistration(ActRegistration screen, String email, String pw, String pw2, boolean terms) {
        type(screen, R.id.email, email);
        type(screen, R.id.password, pw);
        type(screen, R.id.password2, pw2);
        ((CheckBox) screen.findViewById(R.id.cbTerms)).setChecked(terms);
        screen.findViewById(R.id.btnRegister).performClick();
    }

    /**
     * Assumes the latest dialog is an AppCompat AlertDialog; any other kind of dialog makes the
     * cast fail.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent nextIntent(Activity from) {
        // The one-element array lets the lambda hand out the intent, since a local variable
        // captured by a lambda must be effectively final. getNextStartedActivity removes the
        // intent from the queue, so each intent is returned only once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Sets the text directly, with no focus change or key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is compared, so a matching toast that has already been replaced by
     * another one never counts.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private long sent(String prefix) {
        // Prefix match: "POST login/socie" counts every recorded request line that starts with
        // those words.
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    private JsonObject lastMail() {
        // Needs at least one mail; with none, size() - 1 is -1 and get fails.
        JsonArray mails = server.mails();
        return mails.get(mails.size() - 1).getAsJsonObject();
    }

    private static SharedPreferences prefs() {
        // The app's default preferences, the same store that the AUTH_ keys are checked in.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
