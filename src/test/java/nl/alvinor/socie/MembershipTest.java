/*
 * Robolectric tests that sign in from a stored login, reach the membership hub from the main
 * screen's drawer header, and check what the hub shows and which screen each of its rows starts.
 * Other tests edit the profile, crop and upload an avatar and confirm a birth date, then read the
 * outcome back from the test server's stored memberships and pictures. The last test calls
 * MembershipHelper directly after a real start and changes the MEMBERS module's and the
 * community's preferences in place, so each later assertion in it sees the earlier changes. Small
 * helpers read a TextView's text, find a view by its text and capture the intent a click starts.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;

/** Jobs 12 (my membership hub) and 13 (edit my profile and avatar), and MembershipHelper's rules. */
public class MembershipTest extends AppTestCase {

    /** As the user does: the splash as anna in c1/m1, then the membership header of ActMain's drawer. */
    private ActUserMembership openHub() {
        // The login is stored before the splash starts, and every test that signs in through the
        // app does this first.
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        ActMain main = followTo(launch(ActSplashscreen.class), ActMain.class);
        // follow(main) launches what this click started; the cast fails with ClassCastException if
        // the header starts any other screen.
        main.findViewById(R.id.llMainMembership).performClick();
        return (ActUserMembership) follow(main);
    }

    /**
     * A wrong id fails fast: NullPointerException when it is not in the layout, ClassCastException
     * when the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes one started intent from the activity's shadow and returns null if the click started
     * nothing, so each call must match exactly one click.
     */
    private static Intent clicked(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first view in the tree showing this text, or null. */
    private static View withText(View view, String text) {
        // contentEquals compares characters, so an Editable or spanned text matches a plain String
        // with the same characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order and depth first, so the match returned is the
            // first one in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hubShowsCardAndCountsAndOpensItsScreens() {
        ActUserMembership hub = openHub();
        // Waits on both counts together; every assertion below runs only once they read 1 and 5.
        waitFor(() -> "1".equals(text(hub, R.id.tvEventsCount)) && "5".equals(text(hub, R.id.tvNotificationsCount)));
        assertEquals("Anna de Vries", text(hub, R.id.name));
        assertEquals("anna@example.org", text(hub, R.id.email));
        // The initials take the first letters of the first and last names and skip the middle
        // name, the same rule that gives JD further down.
        assertEquals("AV", text(hub, R.id.tvAvatar));
        assertEquals("1", text(hub, R.id.tvGroupsCount));
        assertEquals("Your Socie account", text(hub, R.id.tvMyAccount));

        Intent events = clicked(hub, hub.findViewById(R.id.llEvents));
        // The intent the row fired is launched for real so its list adapter can be checked.
        ListView eventList = launch(events).findViewById(R.id.lvUserItems);
        assertEquals(1, eventList.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, which is then searched for the
        // event's title.
        assertNotNull(withText(eventList.getAdapter().getView(0, null, eventList), "Voorjaarsschoonmaak"));

        Intent groups = clicked(hub, hub.findViewById(R.id.llGroups));
        ListView groupList = launch(groups).findViewById(R.id.lvUserItems);
        assertEquals(1, groupList.getAdapter().getCount());
        assertNotNull(withText(groupList.getAdapter().getView(0, null, groupList), "Bestuur"));

        // Only the target class is checked; this screen is not launched.
        assertEquals(ActMembershipNotifications.class.getName(),
                clicked(hub, hub.findViewById(R.id.llNotifications)).getComponent().getClassName());
        Intent profile = clicked(hub, hub.findViewById(R.id.llMembership));
        assertEquals(ActDetailMembership.class.getName(), profile.getComponent().getClassName());
        // The profile row passes the signed-in membership id, the same m1 that storeLogin stored.
        assertEquals("m1", profile.getStringExtra("membership_id"));
        // The click goes to the label's parent, the clickable row that holds tvMyAccount.
        assertEquals(ActUserAccount.class.getName(),
                clicked(hub, (View) hub.findViewById(R.id.tvMyAccount).getParent()).getComponent().getClassName());
        Intent memberships = clicked(hub, hub.findViewById(R.id.btnMemberships));
        assertEquals(ActUserMemberships.class.getName(), memberships.getComponent().getClassName());
        // The default false means a missing extra fails this assertion too.
        assertTrue(memberships.getBooleanExtra("INTENT_CAN_GO_BACK", false));

        // anna is admin of m1: the admin row opens the web portal for the app type.
        Intent portal = clicked(hub, hub.findViewById(R.id.llAdmin));
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        // The full URL is the failure message, so a wrong link shows up in the report.
        assertTrue(portal.getDataString(), portal.getDataString().startsWith("https://www.community-admin.example/beheer/#/login/"));
    }

    @Test
    public void hubBroughtBackWithoutItsCommunityHandsOverToTheSplash() {
        // As after the process was gone: the login is stored, the community is not loaded.
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        // Started directly without the splash, so the login is present but the community has never
        // been loaded.
        ActUserMembership hub = launch(ActUserMembership.class);
        // The hub finishes during creation instead of showing anything.
        assertTrue(hub.isFinishing());
        assertEquals(ActSplashscreen.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileEditIsSavedAndAvatarCroppedSquareAndUploaded() throws Exception {
        ActUserMembership hub = openHub();
        ActDetailMembership detail = launch(clicked(hub, hub.findViewById(R.id.llMembership)));
        // The edit screen is started for a result, so it is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        ActUserMembershipEdit edit = launch(shadowOf(detail).getNextStartedActivityForResult().intent);

        assertEquals("Anna", text(edit, R.id.firstName));
        ((EditText) edit.findViewById(R.id.firstName)).setText("Annemarie");
        ((EditText) edit.findViewById(R.id.city)).setText("Amersfoort");
        ((EditText) edit.findViewById(R.id.mobileNumber)).setText("06-87654321");
        // Selects the unknown gender that is asserted below as UNKNOWN.
        edit.findViewById(R.id.llUnknown).performClick();
        ((EditText) edit.findViewById(R.id.llExtraFields).findViewWithTag("ef-diet")).setText("Vegetarisch");
        // Save has no id used here, so it is found by its text.
        withText(edit.getWindow().getDecorView(), "Save").performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject m1 = server.find("communities/c1/memberships", "m1");
        assertEquals("Annemarie", m1.getAsJsonObject("person").get("firstName").getAsString());
        assertEquals("UNKNOWN", m1.getAsJsonObject("person").get("gender").getAsString());
        assertEquals("06-87654321", m1.getAsJsonObject("person").get("mobileNumber").getAsString());
        assertEquals("Amersfoort", m1.getAsJsonObject("address").get("city").getAsString());
        assertEquals("Vegetarisch", m1.getAsJsonObject("extraFields").get("ef-diet").getAsString());
        // ef-1 was never touched; this shows that saving one extra field keeps the others' values.
        assertEquals("1001", m1.getAsJsonObject("extraFields").get("ef-1").getAsString());

        // Avatar: a 300x200 picture is picked, cropped 1:1 and uploaded, and the membership names it.
        ShadowToast.reset();
        // The avatar opens the cropper for a result, and the cropper in turn asks for content to
        // pick.
        edit.findViewById(R.id.rlAvatar).performClick();
        ShadowActivity.IntentForResult cropRequest = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        CropImageActivity crop = launch(cropRequest.intent);
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 300x200 PNG in the app's cache directory stands for the picked file and is handed over
        // as a file Uri.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The cropper's confirm button is found by the platform's localized OK text.
        withText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Returning the crop result under the original request lets the edit screen handle it as
        // its own result.
        shadowOf(edit).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // Toasts were reset before the avatar click, so this waits for a new Saved and not the one
        // from the profile save.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The person's image_id is the key of the stored picture record.
        String imageId = server.find("communities/c1/memberships", "m1").getAsJsonObject("person").get("image_id").getAsString();
        JsonObject stored = server.find("communities/c1/pictures", imageId);
        assertEquals("m1", stored.get("membership_id").getAsString());
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(stored.get("data").getAsString())));
        // A 1:1 crop of 300x200 keeps the shorter side, so the upload is 200x200.
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());

        // Shown again after the next start, as read from the server.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the screens above started and the test did not follow
        }
        // A fresh start through the splash shows the edited first name in the main screen's
        // header.
        ActMain main = followTo(launch(ActSplashscreen.class), ActMain.class);
        assertEquals("Annemarie de Vries", text(main, R.id.tvMainName));
    }

    @Test
    public void birthDatePickerStartsOnTheStoredDayWestOfUtc() {
        // The JVM default zone is saved here and put back in finally so later tests run in their
        // usual zone.
        TimeZone zone = TimeZone.getDefault();
        // West of UTC, an instant at the start of a UTC day falls on the local day before, so
        // reading the stored date in local time would show 16 instead of 17.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ActUserMembership hub = openHub();
            ActDetailMembership detail = launch(clicked(hub, hub.findViewById(R.id.llMembership)));
            shadowOf(detail).clickMenuItem(R.id.action_edit);
            ActUserMembershipEdit edit = launch(shadowOf(detail).getNextStartedActivityForResult().intent);
            // Focusing the birth date field is what opens the date picker dialog.
            edit.findViewById(R.id.birthDate).requestFocus();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertEquals(17, picker.getDatePicker().getDayOfMonth());
            // Confirming without changing the date checks that the save does not shift it by a day
            // either.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            withText(edit.getWindow().getDecorView(), "Save").performClick();
            waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
            JsonObject m1 = server.find("communities/c1/memberships", "m1");
            assertTrue(m1.getAsJsonObject("person").get("birthDate").getAsString().startsWith("1985-05-17"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Gson fills only the fields present in the JSON, which is how each case below leaves names or
     * e-mail out.
     */
    private static Membership membership(String json) {
        return new Gson().fromJson(json, Membership.class);
    }

    @Test
    public void membershipHelperNamesInitialsVisibilityAndOwnMemberships() {
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        followTo(launch(ActSplashscreen.class), ActMain.class);
        // A bare Activity is enough as a context for the helper's string resources, such as the
        // unknown and removed member texts.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        DataController data = DataController.getInstance();
        // Changes to this module's preferences are made in place and hold for the rest of the
        // test.
        Module members = data.getModuleByType("MEMBERS");

        // Names and initials follow the MEMBERS module's orderBy; empty names fall back to e-mail, then "unknown".
        Membership full = membership("{\"_id\":\"x1\",\"person\":{\"firstName\":\"Jan\",\"middleName\":\"van\",\"lastName\":\"Dijk\"}}");
        Membership lastOnly = membership("{\"_id\":\"x2\",\"person\":{\"middleName\":\"de\",\"lastName\":\"Wit\",\"emailAddress\":\"wit@example.org\"}}");
        Membership oneLetter = membership("{\"_id\":\"x3\",\"person\":{\"firstName\":\"J\",\"emailAddress\":\"jo@example.org\"}}");
        Membership noName = membership("{\"_id\":\"x4\",\"person\":{}}");
        assertEquals("Jan van Dijk", MembershipHelper.getFullName(context, full));
        assertEquals("JD", MembershipHelper.getAvatarInitials(full));
        // Without a first name the last name leads, followed by a comma and the middle name.
        assertEquals("Wit, de", MembershipHelper.getFullName(context, lastOnly));
        // With no first name the initials are the first two letters of the last name; for a
        // one-letter first name and no last name they are the first two of the e-mail.
        assertEquals("Wi", MembershipHelper.getAvatarInitials(lastOnly));
        assertEquals("jo", MembershipHelper.getAvatarInitials(oneLetter));
        // No names at all gives the unknown-member text, not the e-mail.
        assertEquals("Unknown member", MembershipHelper.getFullName(context, noName));
        // The cast selects the Membership overload over the one taking an id.
        assertEquals("Removed member", MembershipHelper.getFullName(context, (Membership) null));
        assertEquals("?", MembershipHelper.getAvatarInitials(null));
        // Switching orderBy to LAST_NAME reverses both the full name and the initials, from JD to
        // DJ.
        members.getPreferences().setOrderBy("LAST_NAME");
        assertEquals("Dijk, Jan van", MembershipHelper.getFullName(context, full));
        assertEquals("DJ", MembershipHelper.getAvatarInitials(full));
        // The String overload looks the membership up by id among the loaded community's members.
        assertEquals("Vries, Anna de", MembershipHelper.getFullName(context, "m1"));

        // Visibility and avatar: own always; others in a private community unless hidden or, with
        // visibleStatus ACTIVE, not active; image_id wins over photo.
        Membership other = membership("{\"_id\":\"x5\",\"person\":{\"photo\":\"http://photo/x5.jpg\",\"image_id\":\"img-x5\"},"
                + "\"status\":{\"id\":\"INACTIVE\"},\"preferences\":{\"isMembershipVisible\":true}}");
        assertTrue(MembershipHelper.isMembershipVisible(data.getUserMembership()));
        // An INACTIVE member is still visible while no visibleStatus is set and the community is
        // private.
        assertTrue(MembershipHelper.isMembershipVisible(other));
        String avatar = MembershipHelper.getAvatarUrl(context, other, true);
        assertTrue(avatar, avatar.contains("img-x5"));
        // With image_id cleared the plain photo URL is returned instead.
        other.getPerson().setImage_id(null);
        assertEquals("http://photo/x5.jpg", MembershipHelper.getAvatarUrl(context, other));
        // With ACTIVE required the inactive member is hidden, and a hidden member has no avatar
        // URL.
        members.getPreferences().setVisibleStatus("ACTIVE");
        assertFalse(MembershipHelper.isMembershipVisible(other));
        assertNull(MembershipHelper.getAvatarUrl(context, other));
        members.getPreferences().setVisibleStatus(null);
        other.getPreferences().setMembershipVisible(false);
        assertFalse(MembershipHelper.isMembershipVisible(other));
        other.getPreferences().setMembershipVisible(true);
        // In a community that is not private the other member is hidden, while the user's own
        // membership stays visible.
        data.getCommunity().setPrivate(false);
        assertFalse(MembershipHelper.isMembershipVisible(other));
        assertTrue(MembershipHelper.isMembershipVisible(data.getUserMembership()));

        // The user's own memberships among the community's: by user id (m1, m2), none of the others.
        assertEquals(2, MembershipHelper.getUserMemberships().size());
        // Each returned membership must be m1 or m2, so none of the others leak in.
        for (Membership own : MembershipHelper.getUserMemberships()) {
            assertTrue(own.get_id().equals("m1") || own.get_id().equals("m2"));
        }
    }
}
