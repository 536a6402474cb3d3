/*
 * Tests the detail screens for news, events, documents, groups, member profiles and surveys
 * against the stub server, as well as the comment, label and group helpers those screens use. The
 * screen tests follow one pattern. They adjust seed records through server.find and put, log in as
 * member m1 of community c1 through mainAsAnna, and then open a detail screen with string extras
 * via open or controller. When the app does not yet hold an item, rebuilt waits for the screen to
 * fetch it and redraw. The helper tests work without the server: they build models from JSON with
 * Gson and fill the DataController singleton directly. The private helpers at the end read view
 * text and visibility, and query the server's stored records.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.adapter.AdapterSurveys;
import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentGroupMemberships;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;

/** Detail screens (jobs 31–35, 41) and the helpers they rest on. */
public class DetailsTest extends AppTestCase {

    /**
     * Stub-server collection paths. ANSWERS holds the answers of the open survey, each carrying
     * the memberships that voted for it.
     */
    private static final String NEWS = "communities/c1/modules/mod-news/pages/page-news/news";
    private static final String EVENTS = "communities/c1/modules/mod-events/events";
    private static final String ANSWERS = "communities/c1/modules/det-mod-surveys/pages/det-page-surveys/surveys/det-survey-open/answers";

    // ------------------------------------------------------------------ jobs

    @Test
    public void newsItemFromCacheFromServerOrNotFound() {
        // news-1 is already loaded by the app before the screen opens, so the screen fills from
        // memory. The assertion below checks that no request ending in /news/news-1 was made.
        mainAsAnna();
        ActDetailNews cached = open(ActDetailNews.class, "module_id", "mod-news", "page_id", "page-news", "news_id", "news-1");
        assertEquals("Voorjaarsschoonmaak in de wijk", text(cached, R.id.tvName));
        assertTrue(text(cached, R.id.tvBody).contains("Koffie staat klaar"));
        assertFalse(server.requests().stream().anyMatch(r -> r.endsWith("/news/news-1")));

        // Published after the app loaded its news: fetched, then the screen is rebuilt with it.
        JsonObject late = new JsonParser().parse("{\"_id\":\"news-late\",\"created\":\"2019-03-12T09:00:00.000Z\","
                + "\"title\":\"Straatfeest verzet\",\"body\":\"<p>Het straatfeest is een week later.</p>\",\"images\":[]}").getAsJsonObject();
        // Stored after login, so the app does not hold it. The screen has to GET it and then
        // rebuild itself.
        server.put(NEWS, late);
        ActDetailNews fetched = rebuilt(controller(ActDetailNews.class, "module_id", "mod-news", "page_id", "page-news", "news_id", "news-late"), "/news/news-late");
        assertEquals("Straatfeest verzet", text(fetched, R.id.tvName));
        assertTrue(text(fetched, R.id.tvBody).contains("een week later"));

        // news-gone exists neither in the app nor on the server, so the screen finishes and shows
        // the not-found toast.
        ActDetailNews missing = open(ActDetailNews.class, "module_id", "mod-news", "page_id", "page-news", "news_id", "news-gone");
        waitFor(missing::isFinishing);
        assertTrue(ShadowToast.showedToast(missing.getString(R.string.common_toast_not_found)));
    }

    @Test
    public void eventAttendanceIsStoredAndCountedAndListed() {
        // The dashboard loads only the events from a week ago to 91 days ahead: the event is moved two weeks ahead.
        JsonObject summer = server.find(EVENTS, "det-event-1");
        summer.addProperty("beginDate", inDays(14, 0));
        summer.addProperty("endDate", inDays(14, 8));
        summer.addProperty("articleUrl", "www.example.org/zomerfeest");
        server.put(EVENTS, summer);
        mainAsAnna();
        ActDetailEvent event = open(ActDetailEvent.class, "event_id", "det-event-1");
        assertEquals("Zomerfeest", text(event, R.id.tvName));

        // "Read more" opens the article; the save control hands the event to a calendar app.
        event.findViewById(R.id.btnExternalArticle).performClick();
        assertEquals("http://www.example.org/zomerfeest", shadowOf(event).getNextStartedActivity().getDataString());
        event.findViewById(R.id.btnSaveEvent).performClick();
        Intent save = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, save.getAction());
        assertEquals("Zomerfeest", save.getStringExtra("title"));
        // Sign-up without an end date: the registration lines say so instead of staying blank.
        assertEquals("Registration is open", text(event, R.id.tvRegister));
        // The seeded sign-up has no end date, so the registration lines show fixed texts.
        assertEquals("No closing date", text(event, R.id.tvRegisterDate));
        // The registration section appears only once the attendance data has loaded. The seed data
        // gives 1 present, 0 maybe and 1 absent.
        waitFor(() -> visible(event, R.id.llRegistered));
        assertTotals(event, "1", "0", "1");

        // Tapping present raises the present total to 2 and stores PRESENT for m1 in the event's
        // registration group on the server.
        event.findViewById(R.id.llPresent).performClick();
        waitFor(() -> "2".equals(text(event, R.id.tvTotalPresent)));
        assertEquals("PRESENT", attendance("m1"));
        assertTrue(visible(event, R.id.tvPresentOn));

        // Switching to maybe moves m1's single entry, so present falls back to 1 and maybe becomes
        // 1. Tapping maybe again removes m1 from the group, and attendance then returns null.
        event.findViewById(R.id.llMaybe).performClick();
        waitFor(() -> "1".equals(text(event, R.id.tvTotalMaybe)));
        assertEquals("MAYBE", attendance("m1"));
        assertTotals(event, "1", "1", "1");
        assertFalse(visible(event, R.id.tvPresentOn));

        event.findViewById(R.id.llMaybe).performClick();
        waitFor(() -> "0".equals(text(event, R.id.tvTotalMaybe)));
        assertNull(attendance("m1"));

        // The absent group opens the attendees screen with three pages, already turned to page 2.
        // The absent list there holds only m6, and tapping that row opens m6's profile.
        event.findViewById(R.id.llGroupAbsent).performClick();
        ActDetailEventGroup attendees = (ActDetailEventGroup) follow(event);
        ViewPager pager = attendees.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        FragmentGroupMemberships absent = (FragmentGroupMemberships) ((ViewPagerAdapter) pager.getAdapter()).getItem(2);
        ListView list = absent.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("m6", ((Membership) list.getAdapter().getItem(0)).get_id());
        list.performItemClick(null, 0, 0);
        assertEquals("m6", shadowOf(attendees).getNextStartedActivity().getStringExtra("membership_id"));
    }

    @Test
    public void documentFileUrlGoesToTheDownloadManager() throws Exception {
        mainAsAnna();
        // Not loaded by the list yet: fetched, then the screen is rebuilt with it.
        ActDetailDocument document = rebuilt(controller(ActDetailDocument.class,
                "module_id", "mod-documents", "page_id", "page-documents", "document_id", "det-doc-1"), "/documents/det-doc-1");
        // The file title uses the plural string for 2 files.
        assertEquals("Huishoudelijk reglement", text(document, R.id.tvName));
        assertEquals(document.getString(R.string.common_file_files, 2), text(document, R.id.tvFileTitle));

        // Without storage permission the app asks for it and downloads nothing.
        pickFile(document, 1);
        // The second file is picked while storage write permission is missing. The screen then
        // asks for it, and the DownloadManager receives no request.
        waitFor(() -> shadowOf(document).getLastRequestedPermission() != null);
        assertTrue(Arrays.asList(shadowOf(document).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        DownloadManager manager = (DownloadManager) document.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());

        // Once the permission is granted, the same pick makes exactly one download request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickFile(document, 1);
        waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        Cursor download = manager.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        String url = download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI));
        // The download URL is the server address plus the file path, with the bearer token as an
        // Authorization query parameter. The space is encoded as %20.
        assertEquals(server.url() + "communities/c1/amazon_files/det-file-2?Authorization=bearer%20"
                + SocieAuthHandler.getInstance().getSocieToken(), url);
        long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals("text/plain", shadowOf(shadowOf(manager).getRequest(id)).getMimeType());
        // The URL is fetched directly from the stub server, which shows it serves the file's text.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("Bijlage bij het reglement.", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void groupListsMembersWithTitlesAndOpensProfile() {
        mainAsAnna();
        // Two members are shown in order, each with the title from the group record. Tapping the
        // first row opens det-m8's profile.
        ActDetailGroup group = open(ActDetailGroup.class, "group_id", "det-g-green");
        assertEquals("Wij onderhouden het groen in de wijk.", text(group, R.id.tvAbout));
        LinearLayout members = group.findViewById(R.id.llGroupMembers);
        assertEquals(2, members.getChildCount());
        assertEquals("Dirk Jansen", text(members.getChildAt(0), R.id.tvName));
        assertEquals("Coördinator", text(members.getChildAt(0), R.id.tvSub));
        assertEquals("Carla Smit", text(members.getChildAt(1), R.id.tvName));
        assertEquals("Vrijwilliger", text(members.getChildAt(1), R.id.tvSub));

        members.getChildAt(0).performClick();
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(ActDetailMembership.class.getName(), next.getComponent().getClassName());
        assertEquals("det-m8", next.getStringExtra("membership_id"));
    }

    @Test
    public void memberProfileAsksAccessCodeThenShowsFieldsAndGroups() {
        // An access code on the members module makes each profile ask for it before showing
        // details.
        JsonObject members = server.find("communities/c1/modules", "mod-members");
        members.getAsJsonObject("preferences").addProperty("accessCode", "4711");
        server.put("communities/c1/modules", members);
        mainAsAnna();

        ActDetailMembership profile = open(ActDetailMembership.class, "membership_id", "det-m8");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etAccessCode)).setText("1234");
        // A wrong code keeps the dialog open and shows the error line. The phone field stays
        // empty, so no details are filled in before the code is accepted.
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvWrongAccessCode).getVisibility());
        assertEquals("", text(profile, R.id.tvPhone));

        ((EditText) dialog.findViewById(R.id.etAccessCode)).setText("4711");
        // With the right code, the dialog closes after the main looper idles. The profile then
        // fills in its about text, phone, one extra field and one group.
        dialog.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(profile.isFinishing());
        assertEquals("Tuinier en vrijwilliger van het eerste uur.", text(profile, R.id.tvAbout));
        assertEquals("030-7654321", text(profile, R.id.tvPhone));
        assertFalse(visible(profile, R.id.llMobile));
        LinearLayout extra = profile.findViewById(R.id.llExtraFields);
        assertEquals(1, extra.getChildCount());
        assertEquals("Hobby", text(extra.getChildAt(0), R.id.tvName));
        assertEquals("Tuinieren", text(extra.getChildAt(0), R.id.tvSub));
        LinearLayout groups = profile.findViewById(R.id.llMemberGroups);
        assertEquals(1, groups.getChildCount());
        assertEquals("Werkgroep Groen", text(groups.getChildAt(0), R.id.tvName));
        assertEquals("Coördinator", text(groups.getChildAt(0), R.id.tvSub));
        // Tapping the group row opens that group's detail screen, with group_id det-g-green.
        groups.getChildAt(0).performClick();
        assertEquals("det-g-green", shadowOf(profile).getNextStartedActivity().getStringExtra("group_id"));
        // Dirk has no middle name: the contact is named without one.
        profile.findViewById(R.id.btnAddToContacts).performClick();
        assertEquals("Dirk Jansen", shadowOf(profile).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void memberProfileShowsGroupsBesideAGroupWithoutMembers() {
        // A copy of the green group is stored under a new id, with no groupMemberships key at all.
        // The profile must then still list the green group and skip the copy without failing.
        JsonObject empty = server.find("communities/c1/groups", "det-g-green");
        empty.addProperty("_id", "det-g-new");
        empty.remove("groupMemberships");
        server.put("communities/c1/groups", empty);
        mainAsAnna();

        ActDetailMembership profile = open(ActDetailMembership.class, "membership_id", "det-m8");
        LinearLayout groups = profile.findViewById(R.id.llMemberGroups);
        assertEquals(1, groups.getChildCount());
        assertEquals("Werkgroep Groen", text(groups.getChildAt(0), R.id.tvName));
    }

    @Test
    public void surveyVoteIsStoredAndMovesAndClosedShowsResults() {
        ActMain main = mainAsAnna();
        // Opening the surveys module shows a list backed by AdapterSurveys. findSurveyList waits
        // until it holds two surveys: position 0 is open and position 1 is closed.
        main.openModule(DataController.getInstance().getModule("det-mod-surveys"));
        ListView list = findSurveyList(main.getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        ActDetailSurvey survey = (ActDetailSurvey) follow(main);
        RadioGroup radios = survey.findViewById(R.id.radioAnswers);
        // The two answer buttons arrive after a load. The vote button stays disabled until an
        // answer is chosen.
        waitFor(() -> radios.getChildCount() == 2);
        assertFalse(survey.findViewById(R.id.btnVote).isEnabled());

        radios.getChildAt(0).performClick();
        survey.findViewById(R.id.btnVote).performClick();
        waitFor(() -> visible(survey, R.id.llAnswers));
        // m1's vote is appended after m5's existing vote on the yes answer. That brings the total
        // to 3 votes.
        assertEquals(Arrays.asList("m5", "m1"), votes("det-answer-yes"));
        assertTrue(ShadowToast.showedToast(survey.getString(R.string.surveys_toast_voted)));
        assertEquals(survey.getResources().getQuantityString(R.plurals.surveys_votes_total, 3, 3), text(survey, R.id.tvVoted));

        // A changed vote moves from the old answer to the new one.
        survey.findViewById(R.id.tvEdit).performClick();
        ((RadioButton) radios.getChildAt(1)).performClick();
        // A changed vote removes m1 from the yes answer and adds it to the no answer. The results
        // then show the no answer first, in bold.
        survey.findViewById(R.id.btnVote).performClick();
        waitFor(() -> votes("det-answer-no").contains("m1") && !votes("det-answer-yes").contains("m1"));
        LinearLayout answers = survey.findViewById(R.id.llAnswers);
        waitFor(() -> visible(survey, R.id.llAnswers) && "Nee, liever niet".equals(text(answers.getChildAt(0), R.id.tvAnswer)));
        assertEquals(Typeface.BOLD, ((TextView) answers.getChildAt(0).findViewById(R.id.tvAnswer)).getTypeface().getStyle());

        // A closed survey shows its results and offers no vote.
        list.performItemClick(null, 1, 1);
        // The closed survey shows only its results, without answer buttons or an edit link, plus a
        // closed line.
        ActDetailSurvey closed = (ActDetailSurvey) follow(main);
        waitFor(() -> visible(closed, R.id.llAnswers));
        assertFalse(visible(closed, R.id.radioAnswers));
        assertFalse(visible(closed, R.id.tvEdit));
        assertTrue(visible(closed, R.id.tvSubClosed));
        assertEquals("12 januari", text(((ViewGroup) closed.findViewById(R.id.llAnswers)).getChildAt(0), R.id.tvAnswer));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void commentHelperAllowsCommentsOnlyWhereTheModuleAndItemAllow() {
        // Module and news items are built from JSON with Gson. A news item is a feed item when it
        // has a feed_id; it also gets an externalReference in the third case.
        Module open = parse("{\"_id\":\"m\",\"preferences\":{\"canComment\":true}}", Module.class);
        Module closed = parse("{\"_id\":\"m\",\"preferences\":{\"canComment\":false}}", Module.class);
        News own = parse("{\"_id\":\"n\"}", News.class);
        News feed = parse("{\"_id\":\"n\",\"feed_id\":\"f\"}", News.class);
        News feedWithReference = parse("{\"_id\":\"n\",\"feed_id\":\"f\",\"externalReference\":\"x\"}", News.class);

        // Commenting in a module needs canComment set to true. If the module is false, lacks
        // preferences or is null, the answer is false.
        assertTrue(CommentHelper.canCommentInModule(open));
        assertFalse(CommentHelper.canCommentInModule(closed));
        assertFalse(CommentHelper.canCommentInModule(parse("{\"_id\":\"m\"}", Module.class)));
        assertFalse(CommentHelper.canCommentInModule(null));

        // On a news item, both the module and the item must allow it. Own items are allowed, feed
        // items only with an externalReference, and a null item never.
        assertTrue(CommentHelper.canCommentOnNewsItem(open, own));
        assertFalse(CommentHelper.canCommentOnNewsItem(open, feed));
        assertTrue(CommentHelper.canCommentOnNewsItem(open, feedWithReference));
        assertFalse(CommentHelper.canCommentOnNewsItem(closed, own));
        assertFalse(CommentHelper.canCommentOnNewsItem(open, null));
    }

    @Test
    public void labelHelperMarksWhatIsNewerThanTheLastLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // The last login is set at 1000000 ms since the epoch. A date after it, 2000000, turns the
        // label blue. A date before it, 500000, turns it gray, or the color passed in.
        DataController.getInstance().setLastLogin(new Date(1000000));
        TextView label = new TextView(context);
        int blue = context.getResources().getColor(R.color.txt_blue);
        int gray = context.getResources().getColor(R.color.txt_light_gray);
        int red = context.getResources().getColor(R.color.txt_red);

        LabelHelper.setTextColor(context, new Date(2000000), label);
        assertEquals(blue, label.getCurrentTextColor());
        LabelHelper.setTextColor(context, new Date(500000), label);
        assertEquals(gray, label.getCurrentTextColor());
        LabelHelper.setTextColor(context, new Date(500000), label, R.color.txt_red);
        assertEquals(red, label.getCurrentTextColor());
        // With a null date, the label still reads red after the call.
        LabelHelper.setTextColor(context, null, label);
        assertEquals(red, label.getCurrentTextColor());
    }

    @Test
    public void groupHelperFindsMembersGroupsAndNames() {
        Context context = RuntimeEnvironment.getApplication();
        DataController data = DataController.getInstance();
        // m1 is the user, and only m1 and m2 are known memberships. Before any groups are set, m1
        // belongs to none.
        data.setUserMembership(parse("{\"_id\":\"m1\"}", Membership.class));
        data.setMemberships(Arrays.asList(parse("{\"_id\":\"m1\"}", Membership.class), parse("{\"_id\":\"m2\"}", Membership.class)));
        assertTrue(GroupHelper.getMembershipGroups("m1").isEmpty());
        data.setGroups(Arrays.asList(
                group("{\"_id\":\"board\",\"name\":\"Board A\",\"photo\":\"http://x/p.png\",\"groupMemberships\":[{\"_id\":\"m1\",\"title\":\"Chair\"},"
                        + "{\"_id\":\"m2\"},{\"_id\":\"m9\"}],\"preferences\":{\"isGroupVisible\":true,\"canComment\":true,\"type\":\"DEFAULT\"}}"),
                group("{\"_id\":\"hidden\",\"name\":\"Youth Choir North East\",\"images\":[{\"_id\":\"img1\"}],\"groupMemberships\":[{\"_id\":\"m1\"}],"
                        + "\"preferences\":{\"isGroupVisible\":false,\"canComment\":true}}"),
                group("{\"_id\":\"event\",\"name\":\"Big  Band\",\"groupMemberships\":[{\"_id\":\"m1\",\"category\":\"present\"},"
                        + "{\"_id\":\"m2\",\"category\":\"ABSENT\"},{\"_id\":\"m9\",\"category\":\"PRESENT\"}],"
                        + "\"preferences\":{\"isGroupVisible\":true,\"type\":\"EVENT\"}}")));

        // board lists m1, m2 and m9, but only the known memberships come back. The event group's
        // m1 has category "present" in lower case yet matches "PRESENT", while m9 is dropped as
        // unknown.
        assertEquals(Arrays.asList("m1", "m2"), ids(GroupHelper.getMembershipsOfGroup("board")));
        assertTrue(GroupHelper.getMembershipsOfGroup("unknown").isEmpty());
        assertEquals(Arrays.asList("m1"), ids(GroupHelper.getMembershipsOfGroupCategory("event", "PRESENT")));
        // m1 is in all three groups, but only board counts as visible or as a group to post for.
        // hidden has isGroupVisible false. event has type EVENT and no canComment.
        assertEquals(Arrays.asList("board", "hidden", "event"), ids(GroupHelper.getMembershipGroups("m1")));
        assertEquals(Arrays.asList("board"), ids(GroupHelper.getMembershipGroupsVisible("m1")));
        assertEquals(Arrays.asList("board"), ids(GroupHelper.getGroupsToPostOnBehalf()));

        assertEquals("Board A", GroupHelper.getName(context, data.getGroup("board")));
        assertEquals(context.getString(R.string.common_group_removed), GroupHelper.getName(context, null));
        // Initials come from the group name. The double space in "Big  Band" still gives two
        // letters, and a null group gives "?".
        assertEquals("Boa", GroupHelper.getAvatarInitials(data.getGroup("board")));
        assertEquals("YCN", GroupHelper.getAvatarInitials(data.getGroup("hidden")));
        assertEquals("BB", GroupHelper.getAvatarInitials(data.getGroup("event")));
        assertEquals("?", GroupHelper.getAvatarInitials(null));
        // A photo URL is returned as is. Without one, an image _id is used, and a group with
        // neither yields null when the last argument is false.
        assertEquals("http://x/p.png", GroupHelper.getAvatarUrl(context, data.getGroup("board"), true));
        assertTrue(GroupHelper.getAvatarUrl(context, data.getGroup("hidden"), true).contains("img1"));
        assertNull(GroupHelper.getAvatarUrl(context, data.getGroup("event"), false));
    }

    // ------------------------------------------------------------------ helpers

    private ActMain mainAsAnna() {
        // Stores m1's login with community c1. It then follows the activities started from the
        // splash screen until the main screen shows, which loads the app's data.
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        return followTo(launch(ActSplashscreen.class), ActMain.class);
    }

    /** Opens a screen with the string extras its caller passes (name, value, ...). */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        // setup has already created, started, resumed and shown the screen, so the returned
        // activity is ready to inspect.
        return controller(type, extras).get();
    }

    private static <T extends Activity> ActivityController<T> controller(Class<T> type, String... extras) {
        // Extras come in name-value pairs, so an odd number of strings throws
        // ArrayIndexOutOfBoundsException at the last name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The screen once it has fetched its item (GET ending in path) and recreated itself with it. */
    private <T extends Activity> T rebuilt(ActivityController<T> controller, String path) {
        // The screen gains a tvName only after it has fetched the item and recreated itself. The
        // request log is then checked for a GET whose path, with the query string removed, ends in
        // the given path.
        waitFor(() -> controller.get().findViewById(R.id.tvName) != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET ") && r.split("\\?")[0].endsWith(path)));
        return controller.get();
    }

    /** Now plus days and hours, in the server's date format. */
    private static String inDays(int days, int hours) {
        // The pattern and the UTC zone give the server's ISO form with milliseconds and a literal
        // Z. The 24L and 3600000L keep the sum in long. For inDays(14, 8) that is (14*24 + 8) *
        // 3600000 = 1,238,400,000 ms ahead. At 25 days or more, int arithmetic would overflow past
        // 2,147,483,647.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + (days * 24L + hours) * 3600000L));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Checks only the view's own visibility flag, not whether a parent hides it.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertTotals(Activity event, String present, String maybe, String absent) {
        assertEquals(present, text(event, R.id.tvTotalPresent));
        assertEquals(maybe, text(event, R.id.tvTotalMaybe));
        assertEquals(absent, text(event, R.id.tvTotalAbsent));
    }

    /** The category the server holds for the membership in the event's registration group, or null. */
    private String attendance(String membershipId) {
        // Reads the registration group det-g-event-1 from the server on each call, so it reflects
        // the latest request. It returns the stored category, or null when the membership is not
        // in the group.
        for (JsonElement e : server.find("communities/c1/groups", "det-g-event-1").getAsJsonArray("groupMemberships")) {
            if (membershipId.equals(e.getAsJsonObject().get("_id").getAsString())) {
                return e.getAsJsonObject().get("category").getAsString();
            }
        }
        return null;
    }

    private List<String> votes(String answerId) {
        List<String> ids = new ArrayList<>();
        // Returns the voting membership ids in the order the server stores them. The first test
        // relies on that order, m5 then m1.
        for (JsonElement e : server.find(ANSWERS, answerId).getAsJsonArray("memberships")) {
            ids.add(e.getAsJsonObject().get("_id").getAsString());
        }
        return ids;
    }

    /** Taps the files row, then the file at this place in the picker. */
    private static void pickFile(Activity document, int index) {
        // Passes a real row view from the adapter to performItemClick, so a listener that reads
        // the clicked view does not get null.
        document.findViewById(R.id.llFiles).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView files = picker.getListView();
        files.performItemClick(files.getAdapter().getView(index, null, files), index, index);
    }

    private ListView findSurveyList(View view) {
        ListView[] found = new ListView[1];
        // Searches the whole window again on each poll, because the list may not exist yet or may
        // not have both surveys when the module first opens.
        waitFor(() -> (found[0] = surveyList(view)) != null && found[0].getAdapter().getCount() == 2);
        return found[0];
    }

    private static ListView surveyList(View view) {
        // A depth-first search that returns the first ListView backed by AdapterSurveys, or null.
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof AdapterSurveys) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = surveyList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    private static Group group(String json) {
        return parse(json, Group.class);
    }

    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            // Any item that is not a Group is cast to Membership, so the list must hold only these
            // two types.
            ids.add(item instanceof Group ? ((Group) item).get_id() : ((Membership) item).get_id());
        }
        return ids;
    }
}
