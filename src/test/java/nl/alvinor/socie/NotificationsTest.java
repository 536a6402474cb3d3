/*
 * Drives the notification screens and services under Robolectric against the server replacement
 * held by AppTestCase, then calls NotificationHelper directly. The inbox and settings tests log in
 * through the splash screen, reach the notifications screen through ActMain and the membership
 * hub, and check both the text on screen and the records the server holds afterwards. The push
 * test starts the token and messaging services with hand-built intents, then follows the posted
 * notification's tap intent back through the splash screen to the detail screen. The helper test
 * builds Notification models from JSON strings and checks which activity and extras each reference
 * yields and which text each message key yields.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.fcm.FirebaseMessageService;
import nl.alvinor.socie.helper.fcm.FirebaseTokenService;
import nl.alvinor.socie.model.Notification;

/** Jobs 67 (read my notifications), 68 (push and follow settings), 69 (receive a push), and NotificationHelper's rules. */
public class NotificationsTest extends AppTestCase {

    /**
     * Display name of community c1 in the fixture data; the inbox prompt and the push title are
     * both expected to contain it.
     */
    private static final String COMMUNITY = "Buurtvereniging De Linde";

    /** As the user does: the splash as anna in c1/m1, ActMain's drawer header, then the hub's notifications row. */
    private ActMembershipNotifications openInbox() {
        // Community c1 and membership m1 are stored before launch, and every server path this
        // class reads or edits assumes that pair.
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        // followTo is used to get from the splash screen to ActMain, whatever screens it passes on
        // the way.
        ActMain main = followTo(launch(ActSplashscreen.class), ActMain.class);
        // Under Robolectric a click only records the start intent; follow then launches it, so
        // each lookup after a follow runs on the new screen.
        main.findViewById(R.id.llMainMembership).performClick();
        Activity hub = follow(main);
        hub.findViewById(R.id.llNotifications).performClick();
        return (ActMembershipNotifications) follow(hub);
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; contentEquals
     * compares character content, so styled text still matches. Returns null when no view matches,
     * which the asserts use as "not shown".
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched in order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails with a ClassCastException when the id belongs to a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the preference from the stored membership, so asserts check what reached the server
     * rather than what a switch shows.
     */
    private boolean pushEnabled() {
        return server.find("communities/c1/memberships", "m1").getAsJsonObject("preferences").get("isPushEnabled").getAsBoolean();
    }

    @Test
    public void inboxAsksToEnablePushThenListsAndOpensReferencedContent() {
        // Push is turned off on the server before the inbox opens, so the screen has to offer to
        // turn it on first.
        JsonObject m1 = server.find("communities/c1/memberships", "m1");
        m1.getAsJsonObject("preferences").addProperty("isPushEnabled", false);
        server.put("communities/c1/memberships", m1);

        ActMembershipNotifications inbox = openInbox();
        View loading = inbox.findViewById(R.id.viewLoading);
        // The loading view carries the prompt: the test waits until its action button reads "Turn
        // on", and then expects the prompt text to name the community.
        waitFor(() -> "Turn on".equals(text(loading, R.id.btnAction)));
        assertEquals("Turn on notifications to stay informed by " + COMMUNITY + ".", text(loading, R.id.tvLoadingName));
        loading.findViewById(R.id.btnAction).performClick();
        // Waiting for the toast puts the pushEnabled read below after the server update.
        waitFor(() -> "Notifications turned on".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pushEnabled());

        ListView list = inbox.findViewById(R.id.listView);
        // Waits until the adapter exists and holds all five fixture notifications of m1; the
        // loading view is expected to be gone by then.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, loading.getVisibility());
        // Expected texts in list order; rows are checked by index, so the order the server returns
        // must be kept.
        String[] messages = {"New article Voorjaarsschoonmaak in de wijk in Nieuws", "New document Notulen ledenvergadering in Documenten",
                "New album Buurtborrel in Foto's", "New post by Bart Bakker in Momenten", "Carla Smit commented on Buurtborrel"};
        for (int i = 0; i < messages.length; i++) {
            // Passing null as convertView makes the adapter build a fresh row, so no recycled view
            // can show stale text.
            assertEquals(messages[i], text(list.getAdapter().getView(i, null, list), R.id.tvMessage));
        }

        // The view argument is null; only position and id are passed to the row's click handling.
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity removes the intent it returns, so the second click below reads
        // its own intent.
        Intent news = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ActDetailNews.class.getName(), news.getComponent().getClassName());
        assertEquals("news-1", news.getStringExtra("news_id"));
        // Launching the intent proves the referenced article loads and shows its title.
        assertNotNull(withText(launch(news).getWindow().getDecorView(), "Voorjaarsschoonmaak in de wijk"));
        // Row 4 is the comment notification; its reference opens the photo viewer, and the photo's
        // id travels as image_id.
        list.performItemClick(null, 4, 4);
        Intent photo = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ActPhotoViewer.class.getName(), photo.getComponent().getClassName());
        assertEquals("photo-borrel", photo.getStringExtra("image_id"));
    }

    /** The follow switch of the settings row showing this module name (a fresh row, bound to the current state). */
    private static Switch row(ListView list, String moduleName) {
        // Rebuilds each row from the adapter so the switch reflects the adapter's current data; if
        // the name is absent the test fails with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (moduleName.equals(text(row, R.id.tvName))) {
                return row.findViewById(R.id.switchNotifications);
            }
        }
        throw new AssertionError("No row " + moduleName);
    }

    /**
     * The follower record joining a module to membership m1; null means m1 does not follow that
     * module, so this is the server-side state behind a module switch.
     */
    private JsonObject follower(String moduleId) {
        for (JsonElement e : server.list("communities/c1/followers")) {
            JsonObject f = e.getAsJsonObject();
            if (moduleId.equals(f.get("module_id").getAsString()) && "m1".equals(f.get("membership_id").getAsString())) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void pushAndFollowSettingsAreStoredOnTheServer() {
        ActMembershipNotifications inbox = openInbox();
        // The settings screen is reached through the inbox's options menu.
        shadowOf(inbox).clickMenuItem(R.id.action_notifications_settings);
        ActMembershipNotificationsSettings settings = (ActMembershipNotificationsSettings) follow(inbox);
        ListView list = settings.findViewById(R.id.listView);
        // Follow data arrives after the list, so the test waits until the followed news row shows
        // as checked before reading the other rows.
        waitFor(() -> list.getAdapter() != null && row(list, "Nieuws").isChecked());
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(row(list, "Documenten").isChecked());
        assertFalse(row(list, "Momenten").isChecked());

        // Turning the documents switch on must create a follower record; turning the news switch
        // off must delete one.
        row(list, "Documenten").performClick();
        waitFor(() -> follower("mod-documents") != null);
        // Rows are rebuilt from adapter data, so this waits until the screen's own state has
        // caught up with the server.
        waitFor(() -> row(list, "Documenten").isChecked());
        row(list, "Nieuws").performClick();
        waitFor(() -> follower("mod-news") == null);

        // The screen's own switch holds the membership's push preference, apart from the
        // per-module rows.
        Switch push = settings.findViewById(R.id.switchNotifications);
        assertTrue(push.isChecked());
        // setChecked fires a checked-change listener the same way a user's toggle does.
        push.setChecked(false);
        waitFor(() -> !pushEnabled());
        // With push off the module switches are disabled but keep their follow state, as the two
        // asserts below show.
        waitFor(() -> !row(list, "Momenten").isEnabled());
        assertTrue(row(list, "Documenten").isChecked());
        assertFalse(row(list, "Nieuws").isChecked());
    }

    @Test
    public void pushIsShownAndItsTapOpensContentOfItsMembershipAndTokenIsRegisteredAgain() {
        // The stored login points at c2/m3 while the push names c1/m1, so the tap has to switch
        // the selected membership.
        storeLogin("anna@example.org", "Secret123", "c2", "m3");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The flag is set first so the token refresh below can be seen to clear it, which makes
        // the next login register the token again.
        prefs.edit().putBoolean("firebaseTokenRegistered", true).commit();
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as the system
        // would.
        Robolectric.buildService(FirebaseTokenService.class, new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH))
                .create().startCommand(0, 1);
        assertFalse(prefs.getBoolean("firebaseTokenRegistered", true));

        // Extras mirror a message data payload; the key, module type, module name and title are
        // meant to build the same text the inbox shows for this item.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("community_id", "c1").putExtra("membership_id", "m1").putExtra("notification_id", "n-news")
                .putExtra("community", COMMUNITY).putExtra("membership", "Anna de Vries")
                .putExtra("messageKey", "NEW_CONTENT").putExtra("moduleType", "NEWS").putExtra("moduleName", "Nieuws")
                .putExtra("contentTitle", "Voorjaarsschoonmaak in de wijk");
        Robolectric.buildService(FirebaseMessageService.class, message).create().startCommand(0, 1);

        // The shadow NotificationManager keeps every posted notification; exactly one is expected.
        List<android.app.Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(COMMUNITY, shown.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals("New article Voorjaarsschoonmaak in de wijk in Nieuws",
                shown.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // A tap goes through the splash screen, and the asserts below expect it to have stored c1
        // and m1 before ActMain opens.
        assertEquals(ActSplashscreen.class.getName(), tap.getComponent().getClassName());
        ActMain main = followTo(launch(tap), ActMain.class);
        assertEquals("c1", prefs.getString("community_id", null));
        assertEquals("m1", prefs.getString("membership_id", null));
        // The notification is fetched by its id from the push, shown by a GET on its path.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET communities/c1/notifications/n-news")));
        // After ActMain, the next started activity is the detail of the referenced article.
        Activity opened = follow(main);
        assertTrue(opened instanceof ActDetailNews);
        assertNotNull(withText(opened.getWindow().getDecorView(), "Voorjaarsschoonmaak in de wijk"));

        // Token registration finishes in the background, so the test waits for the flag before
        // expecting one device record with the current token.
        waitFor(() -> prefs.getBoolean("firebaseTokenRegistered", false));
        JsonArray devices = server.list("users/u-anna/devices");
        assertEquals(1, devices.size());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), devices.get(0).getAsJsonObject().get("firebaseToken").getAsString());
    }

    /**
     * Builds a Notification through Gson with a fixed id and plain message; reference is raw JSON
     * placed under objectReference, or left out when null.
     */
    private static Notification notification(String reference) {
        return new Gson().fromJson("{\"_id\":\"n\",\"message\":\"Plain text\""
                + (reference == null ? "" : ",\"objectReference\":" + reference) + "}", Notification.class);
    }

    @Test
    public void notificationHelperIntentPerReferenceAndMessagePerKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Every reference below carries these two ids, so only the extra content ids decide the
        // target.
        String ids = "\"module_id\":\"mod\",\"page_id\":\"page\"";

        // Each reference holds two content ids, and the chosen activity shows the order they are
        // checked in: news before document, document before album, album before moment, moment
        // before photo.
        Intent news = NotificationHelper.getIntentForReference(activity, notification("{" + ids + ",\"news_id\":\"nw\",\"document_id\":\"doc\"}"));
        assertEquals(ActDetailNews.class.getName(), news.getComponent().getClassName());
        assertEquals("nw", news.getStringExtra("news_id"));
        assertEquals("page", news.getStringExtra("page_id"));
        Intent document = NotificationHelper.getIntentForReference(activity, notification("{" + ids + ",\"document_id\":\"doc\",\"album_id\":\"al\"}"));
        assertEquals(ActDetailDocument.class.getName(), document.getComponent().getClassName());
        assertEquals("doc", document.getStringExtra("document_id"));
        Intent album = NotificationHelper.getIntentForReference(activity, notification("{" + ids + ",\"album_id\":\"al\",\"moment_id\":\"mo\"}"));
        assertEquals(ActDetailMediaAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals("al", album.getStringExtra("album_id"));
        Intent moment = NotificationHelper.getIntentForReference(activity, notification("{" + ids + ",\"moment_id\":\"mo\",\"photo_id\":\"ph\"}"));
        assertEquals(ActDetailMoment.class.getName(), moment.getComponent().getClassName());
        assertEquals("mo", moment.getStringExtra("moment_id"));
        // A moment intent carries module_id but, unlike the news intent, no page_id.
        assertEquals("mod", moment.getStringExtra("module_id"));
        assertNull(moment.getStringExtra("page_id"));
        Intent photo = NotificationHelper.getIntentForReference(activity, notification("{" + ids + ",\"photo_id\":\"ph\"}"));
        assertEquals(ActPhotoViewer.class.getName(), photo.getComponent().getClassName());
        assertEquals("ph", photo.getStringExtra("image_id"));
        // A reference with none of the known content ids yields null, as does no reference at all;
        // callers must handle null.
        assertNull(NotificationHelper.getIntentForReference(activity, notification("{" + ids + ",\"group_id\":\"g\"}")));
        assertNull(NotificationHelper.getIntentForReference(activity, notification(null)));

        // Without a reference the stored message text is returned as it is.
        assertEquals("Plain text", NotificationHelper.getLocalizedMessage(activity, notification(null)));
        // Keys and module types appear here in lower and mixed case, and the push test uses upper
        // case, so matching is expected not to depend on case.
        String content = "{\"messageKey\":\"new_content\",\"moduleName\":\"Mod\",\"contentTitle\":\"Title\",\"senderName\":\"Sender\",\"moduleType\":";
        assertEquals("New document Title in Mod", NotificationHelper.getLocalizedMessage(activity, notification(content + "\"DOCUMENTS\"}")));
        assertEquals("New album Title in Mod", NotificationHelper.getLocalizedMessage(activity, notification(content + "\"media\"}")));
        assertEquals("New post by Sender in Mod", NotificationHelper.getLocalizedMessage(activity, notification(content + "\"MOMENTS\"}")));
        // A module type with no text, and any unknown key, yield null rather than the plain
        // message.
        assertNull(NotificationHelper.getLocalizedMessage(activity, notification(content + "\"EVENTS\"}")));
        assertNull(NotificationHelper.getLocalizedMessage(activity, notification("{\"messageKey\":\"OTHER\"}")));
        // A comment's text grows with what is present: the bare phrase, "on" plus the content
        // title, or "by" plus the sender.
        assertEquals("New comment", NotificationHelper.getLocalizedMessage(activity, notification("{\"messageKey\":\"NEW_COMMENT\"}")));
        assertEquals("New comment on Title",
                NotificationHelper.getLocalizedMessage(activity, notification("{\"messageKey\":\"NEW_COMMENT\",\"contentTitle\":\"Title\"}")));
        assertEquals("New comment by Sender",
                NotificationHelper.getLocalizedMessage(activity, notification("{\"messageKey\":\"NEW_COMMENT\",\"senderName\":\"Sender\"}")));
    }
}
