/*
 * Exercises each module list screen under Robolectric, along with the date, membership-name and
 * event helpers. Most tests first adjust records on the test server. openModule then logs in with
 * a stored community and membership, follows the splash to the main activity and clicks the module
 * in its menu. shown waits for the pager's visible fragment of a type, while text, shownRow,
 * shownText and tap read or click rows, scrolling them into view first. Taps return the intent the
 * host started, checked for target class and extras; the helper tests instead set modules on the
 * data controller singleton directly.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentDistricts;
import nl.alvinor.socie.fragment.FragmentDocuments;
import nl.alvinor.socie.fragment.FragmentEventsMonth;
import nl.alvinor.socie.fragment.FragmentEventsWeek;
import nl.alvinor.socie.fragment.FragmentGroups;
import nl.alvinor.socie.fragment.FragmentMediaAlbums;
import nl.alvinor.socie.fragment.FragmentMemberships;
import nl.alvinor.socie.fragment.FragmentMoments;
import nl.alvinor.socie.fragment.FragmentNews;
import nl.alvinor.socie.fragment.FragmentSocialMedia;
import nl.alvinor.socie.fragment.FragmentSurveys;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.DayEvents;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.MembershipPerson;
import nl.alvinor.socie.model.nested.ModulePreferences;

/**
 * Jobs 18–24 and 26–28: the module lists, each opened from the main screen's module menu as anna
 * (c1, m1) after the splash, against the server replacement (seed/lists.json, ListsEndpoints).
 */
public class ModuleListsTest extends AppTestCase {

    // ------------------------------------------------------------------ 18 news

    @Test
    public void newsListShowsCommentCountsAndOpensNews() {
        // Turning on canComment for the news module makes rows show a comment count, and the wait
        // below checks counts ending in 2 and 0.
        JsonObject module = server.find("communities/c1/modules", "mod-news");
        module.getAsJsonObject("preferences").addProperty("canComment", true);
        server.put("communities/c1/modules", module);

        ActMain main = openModule("mod-news");
        ListView list = list(shown(main, FragmentNews.class));
        // The counts are part of the wait condition, so the assertions below run only after the
        // counts are filled in, not just after two rows exist.
        waitFor(() -> list.getChildCount() == 2 && text(list, 1, R.id.tvComments).endsWith(" 0")
                && text(list, 0, R.id.tvComments).endsWith(" 2"));
        assertEquals("Voorjaarsschoonmaak in de wijk", text(list, 0, R.id.tvName));
        assertEquals("Nieuwe bestuursleden gezocht", text(list, 1, R.id.tvName));

        // Tapping the second row must start the news detail with the module, page and news ids as
        // extras.
        Intent intent = tap(main, list, 1);
        assertEquals(ActDetailNews.class.getName(), intent.getComponent().getClassName());
        assertEquals("mod-news", intent.getStringExtra("module_id"));
        assertEquals("page-news", intent.getStringExtra("page_id"));
        assertEquals("news-2", intent.getStringExtra("news_id"));
    }

    // ------------------------------------------------------------------ 19 calendar

    @Test
    public void calendarWeekAndMonthShowTheEventsOfTheirPeriod() {
        // Adds two events today, at 10 and 13, and one about 400 days ahead that falls outside
        // both the week and the month shown.
        server.put("communities/c1/modules/mod-events/events", event("event-today-1", "Koffieochtend", 0, 10));
        server.put("communities/c1/modules/mod-events/events", event("event-today-2", "Klaverjassen", 0, 13));
        server.put("communities/c1/modules/mod-events/events", event("event-later", "Zomerfeest", 400, 15));
        // As a sports club c1 also has anna's own All United events (seed/teams.json): her bar duty today.
        JsonObject club = server.find("communities", "c1");
        club.addProperty("appType", "SPORT");
        server.put("communities", club);

        ActMain main = openModule("mod-events");
        ListView week = list(shown(main, FragmentEventsWeek.class));
        waitFor(() -> week.getAdapter() != null);
        // Seven days: six placeholders, today's two events and anna's bar duty (not AU1003's refereeing;
        // the 2019 and next year's events are not in this week).
        assertEquals(9, week.getAdapter().getCount());
        // The first event is found by name because the placeholders before it depend on today's
        // weekday; the next two entries must follow it in time order.
        int koffie = position(week, "Koffieochtend");
        assertEquals("Klaverjassen", ((Event) week.getAdapter().getItem(koffie + 1)).getName());
        assertEquals("Bardienst", ((Event) week.getAdapter().getItem(koffie + 2)).getName());
        // The week is fetched with a from-date query on the events endpoint, which the server's
        // request log must contain.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("mod-events/events?from=")));

        Intent intent = tap(main, week, koffie);
        assertEquals(ActDetailEvent.class.getName(), intent.getComponent().getClassName());
        assertEquals("event-today-1", intent.getStringExtra("event_id"));

        // The menu switches to months: tapping today lists its events below the grid.
        shadowOf(main).clickMenuItem(R.id.action_calendar_view);
        // After the menu switch, shown waits for the month fragment to be visible in the pager.
        View month = shown(main, FragmentEventsMonth.class).getView();
        GridView grid = month.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        // Scans the grid's day cells for today, skipping cells with a null date; if none match,
        // today stays -1.
        int today = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Date date = ((DayEvents) grid.getAdapter().getItem(i)).getDate();
            if (date != null && DateHelper.onSameDay(date, new Date())) {
                today = i;
            }
        }
        // Clicking today's cell fills the list below the grid with that day's three events.
        grid.performItemClick(null, today, today);
        ListView dayList = month.findViewById(R.id.listView);
        waitFor(() -> dayList.getAdapter() != null && dayList.getAdapter().getCount() == 3);
        assertEquals("Koffieochtend", shownText(dayList, 0, R.id.tvName));
        assertEquals("Klaverjassen", shownText(dayList, 1, R.id.tvName));
        assertEquals("Bardienst", shownText(dayList, 2, R.id.tvName));
        // Row 1 of the day list is the second event of the day.
        intent = tap(main, dayList, 1);
        assertEquals(ActDetailEvent.class.getName(), intent.getComponent().getClassName());
        assertEquals("event-today-2", intent.getStringExtra("event_id"));
    }

    // ------------------------------------------------------------------ 20 moments

    @Test
    public void momentsArePagedByTenAndEmptyOffersTheEditor() {
        // Adds ten copies of an existing moment with new ids and bodies, so the module holds more
        // than one page of ten.
        for (int i = 0; i < 10; i++) {
            JsonObject moment = server.find("communities/c1/modules/mod-moments/moments", "moment-2");
            moment.addProperty("_id", "moment-x" + i);
            moment.addProperty("body", "Extra bericht " + i);
            server.put("communities/c1/modules/mod-moments/moments", moment);
        }

        ActMain main = openModule("mod-moments");
        FragmentMoments fragment = shown(main, FragmentMoments.class);
        ListView list = list(fragment);
        // The list starts from the moment the dashboard cached (the newest) and goes on with the first page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10 && list.getChildCount() > 0);
        assertEquals("Onze nieuwe buurttuin is open.", text(list, 0, R.id.tvBody));
        assertEquals("Anna de Vries", text(list, 0, R.id.tvName));

        // Scrolling to the end asks for the next page, which holds the rest (other seeds add moments too), each once.
        int all = server.list("communities/c1/modules/mod-moments/moments").size();
        // The total is bounded so one page after the first covers everything: the cached newest
        // moment plus a first page of ten make 11, and a next page of up to ten makes at most 21.
        assertTrue(all > 11 && all <= 21);
        // Selecting the last item triggers loading of the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        // The count reaching the server total means the second page has arrived.
        waitFor(() -> list.getAdapter().getCount() == all);
        // Collecting the ids in a set proves no moment was appended twice, because the set size
        // must equal the count.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < all; i++) {
            shown.add(((Moment) list.getAdapter().getItem(i)).get_id());
        }
        assertEquals(all, shown.size());

        // Pulling reloads from the first page of 10.
        int pulled = server.requests().size();
        pullToRefresh(fragment);
        // Searching only the new part of the log shows that the pull itself asked for the first
        // page, with limit 10 and skip 0.
        waitFor(() -> server.requests().subList(pulled, server.requests().size())
                .contains("GET communities/c1/modules/mod-moments/moments?limit=10&skip=0") && list.getAdapter().getCount() >= 10);

        // The detail screen answers RESULT_OK (the moments were deleted meanwhile): reload from 0, empty.
        Intent detail = tap(main, list, 0);
        assertEquals(ActDetailMoment.class.getName(), detail.getComponent().getClassName());
        // Every moment is deleted on the server before the result arrives, so the reload comes
        // back empty.
        for (JsonElement e : server.list("communities/c1/modules/mod-moments/moments")) {
            server.remove("communities/c1/modules/mod-moments/moments", e.getAsJsonObject().get("_id").getAsString());
        }
        int before = server.requests().size();
        // receiveResult hands RESULT_OK for the detail intent to the activity, as if the detail
        // screen had finished.
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        View empty = fragment.getView().findViewById(R.id.viewLoading);
        TextView button = fragment.getView().findViewById(R.id.btnAction);
        waitFor(() -> server.requests().subList(before, server.requests().size())
                .contains("GET communities/c1/modules/mod-moments/moments?limit=10&skip=0"));
        // With nothing loaded, the loading view shows the empty-state text and the action button.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.moments_empty_text), ((TextView) empty.findViewById(R.id.tvLoadingName)).getText().toString());
        assertEquals(main.getString(R.string.moments_empty_btn), button.getText().toString());

        // The empty-state button starts the message editor for this module.
        button.performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ActMessageEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("mod-moments", editor.getStringExtra("module_id"));
    }

    // ------------------------------------------------------------------ 21 albums

    @Test
    public void albumsListFeedsFirstAndEmptyOffersModeratorTheEditor() {
        ActMain main = openModule("mod-media");
        FragmentMediaAlbums fragment = shown(main, FragmentMediaAlbums.class);
        ListView list = list(fragment);
        // The wait is for three child views, so rows 3 and 4 are read with shownText, which
        // scrolls them into view first.
        waitFor(() -> list.getChildCount() == 3);
        // Row 0 is the feed, listed before any album.
        assertEquals("Foto's op Facebook", text(list, 0, R.id.tvName));
        // The albums newest first (other screens' seeds add theirs), each counting its photos.
        assertEquals("Buurtborrel", text(list, 1, R.id.tvName));
        assertEquals("Zomerfeest 2019", text(list, 2, R.id.tvName));
        assertEquals("Koningsdag 2018", shownText(list, 3, R.id.tvName));
        // The subtitle must end with the photo-count string formatted for zero photos.
        assertTrue(text(list, 3, R.id.tvSub).endsWith(main.getString(R.string.common_photo_multi, 0)));
        assertEquals("Buurtbarbecue", shownText(list, 4, R.id.tvName));

        // The feed row opens its link with ACTION_VIEW rather than an app screen.
        Intent feed = tap(main, list, 0);
        assertEquals(Intent.ACTION_VIEW, feed.getAction());
        assertEquals("https://www.facebook.com/delinde/photos", feed.getDataString());

        Intent album = tap(main, list, 4);
        assertEquals(ActDetailMediaAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals("album-2", album.getStringExtra("album_id"));
        assertEquals("page-media", album.getStringExtra("page_id"));

        // RESULT_OK reloads; with no albums and feeds left, the admin is offered a new album.
        for (String path : new String[]{"albums", "feeds"}) {
            // Deletes every album and feed of the media page so the reload has nothing to list.
            for (JsonElement e : server.list("communities/c1/modules/mod-media/pages/page-media/" + path)) {
                server.remove("communities/c1/modules/mod-media/pages/page-media/" + path, e.getAsJsonObject().get("_id").getAsString());
            }
        }
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, null);
        TextView button = fragment.getView().findViewById(R.id.btnAction);
        // The wait ends when the button carries the empty-album label, which appears only after
        // the reload.
        waitFor(() -> main.getString(R.string.media_albums_empty_btn).equals(button.getText().toString()));
        button.performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ActMediaAlbumEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("mod-media", editor.getStringExtra("module_id"));
        assertEquals("page-media", editor.getStringExtra("page_id"));
    }

    // ------------------------------------------------------------------ 22 documents

    @Test
    public void documentsListOpensDocument() {
        ActMain main = openModule("mod-documents");
        ListView list = list(shown(main, FragmentDocuments.class));
        // Other screens' seeds add documents to this page: this test's own are found by id.
        waitFor(() -> list.getChildCount() > 0 && row(list, "doc-2") >= 0);
        assertEquals("Huishoudelijk reglement", shownText(list, row(list, "doc-1"), R.id.tvName));
        assertEquals("Notulen ledenvergadering 2018", shownText(list, row(list, "doc-2"), R.id.tvName));

        // The position comes from row, so the tap hits this document wherever other documents
        // place it.
        Intent intent = tap(main, list, row(list, "doc-2"));
        assertEquals(ActDetailDocument.class.getName(), intent.getComponent().getClassName());
        assertEquals("mod-documents", intent.getStringExtra("module_id"));
        assertEquals("page-documents", intent.getStringExtra("page_id"));
        assertEquals("doc-2", intent.getStringExtra("document_id"));
    }

    // ------------------------------------------------------------------ 23 social media

    @Test
    public void socialMediaListsFeedsAndPostsAndOpensTheirLinks() {
        ActMain main = openModule("mod-social");
        ListView list = list(shown(main, FragmentSocialMedia.class));
        // Row 0 is a feed, row 1 a post with its content, and row 2 a post whose subtitle is the
        // author handle.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("De Linde op Facebook", text(list, 0, R.id.tvName));
        assertEquals("De Linde", text(list, 1, R.id.tvName));
        assertEquals("Zaterdag is de voorjaarsschoonmaak, doe mee!", text(list, 1, R.id.tvContent));
        assertEquals("wijkagent_utrecht", text(list, 2, R.id.tvSub));

        // Tapping a feed row starts a view of its link.
        assertEquals("https://www.facebook.com/delinde", tap(main, list, 0).getDataString());
        // No Twitter app here: the post opens its author's profile in the browser.
        assertEquals("https://twitter.com/wijkagent_utrecht", tap(main, list, 2).getDataString());
    }

    // ------------------------------------------------------------------ 24 surveys

    @Test
    public void surveysListShowsOpenAndClosedAndOpensSurvey() {
        ActMain main = openModule("mod-surveys");
        ListView list = list(shown(main, FragmentSurveys.class));
        // Row 0 is the open survey and row 1 the closed one.
        waitFor(() -> list.getChildCount() == 2);
        View open = list.getChildAt(0);
        View closed = list.getChildAt(1);
        assertEquals("Welke dag voor de buurtborrel?", text(list, 0, R.id.tvName));
        // The surveys_closes string is formatted with an empty argument and trimmed to get its
        // fixed prefix, which the open survey's subtitle must start with.
        assertTrue(text(list, 0, R.id.tvSub).startsWith(main.getString(R.string.surveys_closes, "").trim()));
        // The closed marker is hidden on the open row and shown on the closed one.
        assertEquals(View.GONE, open.findViewById(R.id.tvSubClosed).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tvSubClosed).getVisibility());

        Intent intent = tap(main, list, 1);
        assertEquals(ActDetailSurvey.class.getName(), intent.getComponent().getClassName());
        assertEquals("mod-surveys", intent.getStringExtra("module_id"));
        assertEquals("page-surveys", intent.getStringExtra("page_id"));
        assertEquals("survey-2", intent.getStringExtra("survey_id"));
    }

    // ------------------------------------------------------------------ 26 member directory

    @Test
    public void memberDirectoryFollowsLastNameOrderWithLetterIndex() {
        JsonObject module = server.find("communities/c1/modules", "mod-members");
        // LAST_NAME order changes both the server sort and the way names and the letter index are
        // shown.
        module.getAsJsonObject("preferences").addProperty("orderBy", "LAST_NAME");
        server.put("communities/c1/modules", module);

        ActMain main = openModule("mod-members");
        View view = shown(main, FragmentMemberships.class).getView();
        ListView list = view.findViewById(R.id.listView);
        // The letter index lies over the list (the rows have letter headers of the same id).
        TextView index = null;
        // Only the fragment root's direct children are scanned, so the overlay index is found
        // rather than a row header deeper in the list; if several match, the last one wins.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getId() == R.id.tvFirstChar) {
                index = (TextView) ((ViewGroup) view).getChildAt(i);
            }
        }
        // Copied to a final local so the lambdas below can capture it.
        TextView letter = index;
        // Waits for the index letter to be filled in as well as for the first rows.
        waitFor(() -> list.getChildCount() > 0 && letter.getText().length() > 0);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("A", letter.getText().toString());
        List<String> names = new ArrayList<>();
        // Each row is scrolled to and read in turn, because text reads the child at i minus the
        // first visible position and so needs the row on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            waitFor(() -> list.getChildCount() > 0);
            names.add(text(list, i, R.id.tvName));
        }
        // Scrolled to the second row, the index shows its letter.
        list.setSelection(1);
        waitFor(() -> list.getFirstVisiblePosition() == 1);
        assertEquals("B", letter.getText().toString());
        // Dirk Jansen (det-m8) is the member profile of seed/details.json.
        assertEquals("[Aalders, Zeger, Bakker, Bart, Jansen, Dirk, Jansen, Eva, Smit, Carla, Vries, Anna de, Vries, Tim de]", names.toString());
        // The sort query must name lastName before firstName, which is checked by comparing their
        // positions in the request string.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET communities/c1/memberships?sort=")
                && r.indexOf("lastName") < r.indexOf("firstName")));

        Intent intent = tap(main, list, 0);
        assertEquals(ActDetailMembership.class.getName(), intent.getComponent().getClassName());
        assertEquals("m7", intent.getStringExtra("membership_id"));
    }

    // ------------------------------------------------------------------ 27 member search

    @Test
    public void memberSearchAsksTheServerFromThreeCharacters() {
        ActMain main = openModule("mod-members");
        shown(main, FragmentMemberships.class);
        shadowOf(main).clickMenuItem(R.id.action_search);
        ActMembershipsSearch search = (ActMembershipsSearch) follow(main);
        EditText field = search.findViewById(R.id.etSearch);
        TextView prompt = search.findViewById(R.id.tvLoadingName);
        // Before any input, the prompt asks for at least three letters.
        assertEquals("Type at least 3 letters to search for members", prompt.getText().toString());

        // Two letters plus an explicit search action must not reach the server.
        field.setText("vr");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // waitFor serves as a 1.5 s pause, so any delayed search would have fired before the log
        // is checked.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("memberships_search")));
        assertTrue(prompt.isShown());
        assertEquals("Type at least 3 letters to search for members", prompt.getText().toString());

        // Three letters start a search without the search action being pressed.
        field.setText("vri");
        ListView list = search.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET communities/c1/memberships_search?q=")));
        assertEquals("Anna de Vries", text(list, 0, R.id.tvName));
        assertEquals("Tim de Vries", text(list, 1, R.id.tvName));

        // Clicking row 1 opens the second match's membership detail.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ActDetailMembership.class.getName(), intent.getComponent().getClassName());
        assertEquals("m2", intent.getStringExtra("membership_id"));
    }

    // ------------------------------------------------------------------ 28 groups and districts

    @Test
    public void groupsAndDistrictsTabsListVisibleGroups() {
        ActMain main = openModule("mod-members");
        ViewPager pager = main.findViewById(R.id.vpMainModule);
        // The members module's pager has three pages; the tests read the groups at index 1 and the
        // districts at index 2.
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        ListView groups = list(shown(main, FragmentGroups.class));
        // Other screens' seeds add groups of their own: this test's are found by id. Only visible
        // plain groups are listed here: not the hidden Kascommissie (g5) nor the districts.
        waitFor(() -> groups.getChildCount() > 0 && row(groups, "g3") >= 0);
        assertTrue(row(groups, "g1") >= 0);
        assertEquals(-1, row(groups, "g5"));
        assertEquals(-1, row(groups, "g2"));
        assertEquals(-1, row(groups, "g4"));
        int feest = row(groups, "g3");
        assertEquals("Bestuur", shownText(groups, row(groups, "g1"), R.id.tvName));
        assertEquals("Feestcommissie", shownText(groups, feest, R.id.tvName));
        // The member count is passed to the label string as the text "3".
        assertEquals(main.getString(R.string.groups_label_members, "3"), shownText(groups, feest, R.id.tvSub));
        Intent intent = tap(main, groups, feest);
        assertEquals(ActDetailGroup.class.getName(), intent.getComponent().getClassName());
        assertEquals("g3", intent.getStringExtra("group_id"));

        pager.setCurrentItem(2);
        ListView districts = list(shown(main, FragmentDistricts.class));
        // The districts page lists g2 and g4 but not the plain group g1.
        waitFor(() -> districts.getChildCount() > 0 && row(districts, "g4") >= 0);
        assertEquals(-1, row(districts, "g1"));
        assertEquals("Wijk Noord", shownText(districts, row(districts, "g2"), R.id.tvName));
        assertEquals("Members: 1", shownText(districts, row(districts, "g2"), R.id.tvSub));
        assertEquals("Wijk Zuid", shownText(districts, row(districts, "g4"), R.id.tvName));
        assertEquals("g4", tap(main, districts, row(districts, "g4")).getStringExtra("group_id"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void dateHelperPeriods() {
        Context context = RuntimeEnvironment.getApplication();
        // at builds dates relative to today, so these checks hold on whatever day the test runs.
        Date today18 = at(0, 18, 0);
        assertTrue(DateHelper.onSameDay(at(0, 0, 0), at(0, 23, 59)));
        assertFalse(DateHelper.onSameDay(at(0, 23, 59), at(1, 0, 0)));
        // A null second date never counts as the same day.
        assertFalse(DateHelper.onSameDay(today18, null));
        // Exactly 24 hours is more than one day; a minute less is not.
        assertTrue(DateHelper.moreThenOneDay(today18, at(1, 18, 0)));
        assertFalse(DateHelper.moreThenOneDay(today18, at(1, 17, 59)));
        assertFalse(DateHelper.moreThenOneDay(today18, null));

        // A period on one day: day and time until the end time; over days: day until day.
        assertEquals("Today at 18:00 until 22:00", DateHelper.getSimpleDateFormat(context, today18, at(0, 22, 0)));
        assertEquals("Tomorrow until " + DateHelper.getDateNoTime(context, at(3, 10, 0)),
                DateHelper.getSimpleDateFormat(context, at(1, 10, 0), at(3, 10, 0)));
        // The date form without a time ends with the month name.
        assertTrue(DateHelper.getDateNoTime(context, at(3, 10, 0)).endsWith(DateHelper.getMonthName(at(3, 10, 0))));
        // Long ago (another year, over 30 days): the date with its year.
        assertEquals("10 March 2019", DateHelper.getSimpleDateFormat(context, new GregorianCalendar(2019, Calendar.MARCH, 10, 9, 0).getTime()));
        // A null date formats to the empty string.
        assertEquals("", DateHelper.getSimpleDateFormat(context, null));

        // 40 days ago counts as more than a month ago; 20 days ago does not.
        assertTrue(DateHelper.isMoreThanMonthAgo(at(-40, 12, 0)));
        assertFalse(DateHelper.isMoreThanMonthAgo(at(-20, 12, 0)));
    }

    @Test
    public void membershipHelperNamesFollowTheModuleOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // Installs a members module with empty preferences as the only module, so MembershipHelper
        // reads its name order from it.
        Module members = new Module();
        members.set_id("mod-members");
        members.setType("MEMBERS");
        members.setPreferences(new ModulePreferences());
        DataController.getInstance().setModules(Collections.singletonList(members));

        // FIRST_NAME (or none): first middle last.
        members.getPreferences().setOrderBy("FIRST_NAME");
        assertEquals("Anna de Vries", MembershipHelper.getFullName(context, "Anna", "de", "Vries"));
        // The initials take the first and last name and skip the middle part, giving A and V.
        assertEquals("AV", MembershipHelper.getAvatarInitials(membership("Anna", "de", "Vries", null)));
        // LAST_NAME: last, first middle; the initials turn round too.
        members.getPreferences().setOrderBy("last_name");
        assertEquals("Vries, Anna de", MembershipHelper.getFullName(context, "Anna", "de", "Vries"));
        assertEquals("Vries, Anna", MembershipHelper.getFullName(context, "Anna", null, "Vries"));
        assertEquals("VA", MembershipHelper.getAvatarInitials(membership("Anna", "de", "Vries", null)));
        // Partial names in either order.
        assertEquals("Vries, de", MembershipHelper.getFullName(context, null, "de", "Vries"));
        assertEquals("Anna", MembershipHelper.getFullName(context, "Anna", null, null));

        // No name: the e-mail address, else "unknown"; no membership: "removed".
        assertEquals("eva@example.org", MembershipHelper.getFullName(context, membership(null, null, null, "eva@example.org")));
        assertEquals(context.getString(R.string.common_membership_unknown), MembershipHelper.getFullName(context, null, null, null));
        assertEquals(context.getString(R.string.common_membership_removed), MembershipHelper.getFullName(context, (Membership) null));
        // With a one-letter first name and no last name, the initials are the first two characters
        // of the e-mail, in lower case.
        assertEquals("ev", MembershipHelper.getAvatarInitials(membership("E", null, null, "eva@example.org")));
    }

    @Test
    public void eventHelperTimesWeekStartAndColours() {
        Context context = RuntimeEnvironment.getApplication();
        // An event spanning two whole days from midnight reads as all day.
        assertEquals(context.getString(R.string.events_label_event_all_day), EventHelper.getBeginTimeOfEvent(context, event(at(0, 0, 0), at(2, 0, 0))));
        // An event that starts at midnight and ends the same day shows only its end time.
        assertEquals("Ends at 15:00", EventHelper.getBeginTimeOfEvent(context, event(at(0, 0, 0), at(0, 15, 0))));
        assertEquals("18:00 - 20:30", EventHelper.getBeginTimeOfEvent(context, event(at(0, 18, 0), at(0, 20, 30))));
        // An event that ends on a later day, or has no end, shows only its start time.
        assertEquals("Starts at 18:00", EventHelper.getBeginTimeOfEvent(context, event(at(0, 18, 0), at(1, 2, 0))));
        assertEquals("Starts at 18:00", EventHelper.getBeginTimeOfEvent(context, event(at(0, 18, 0), null)));

        // Installs an events module with one page so the helpers can look up its week start and
        // page colour.
        Module events = new Module();
        events.set_id("mod-events");
        events.setType("EVENTS");
        events.setPreferences(new ModulePreferences());
        KeyId page = new KeyId();
        page.set_id("page-events");
        events.setPages(Collections.singletonList(page));
        DataController.getInstance().setModules(Collections.singletonList(events));
        // Without a setting the week starts on Monday, "sunday" selects Sunday, and other values
        // or an unknown module id fall back to Monday.
        assertEquals(Calendar.MONDAY, EventHelper.getFirstDayOfWeek("mod-events"));
        events.getPreferences().setFirstWeekDay("sunday");
        assertEquals(Calendar.SUNDAY, EventHelper.getFirstDayOfWeek("mod-events"));
        events.getPreferences().setFirstWeekDay("ZONDAG");
        assertEquals(Calendar.MONDAY, EventHelper.getFirstDayOfWeek("mod-events"));
        assertEquals(Calendar.MONDAY, EventHelper.getFirstDayOfWeek("unknown"));

        // Personal events are red; a module's only page needs no colour label.
        assertEquals(context.getResources().getColor(R.color.bg_label_red), EventHelper.getCalendarColor(context, null));
        assertEquals(R.drawable.circle_red, EventHelper.getCalendarDrawable(null));
        assertEquals(context.getResources().getColor(R.color.transparent), EventHelper.getCalendarColor(context, "page-events"));
        assertEquals(R.drawable.circle_blue, EventHelper.getCalendarDrawable("page-events"));
    }

    // ------------------------------------------------------------------ helpers

    /** Today plus days, at hour:minute local time. */
    private static Date at(int days, int hour, int minute) {
        // Calendar.add rolls across month and year ends, so negative or large day offsets work;
        // zeroing seconds and milliseconds makes equal arguments give equal dates.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Event event(Date begin, Date end) {
        Event event = new Event();
        event.setBeginDate(begin);
        event.setEndDate(end);
        return event;
    }

    /**
     * Builds a membership that has only a person part, with null fields left as given, for the
     * name and initials checks.
     */
    private static Membership membership(String first, String middle, String last, String email) {
        MembershipPerson person = new MembershipPerson();
        person.setFirstName(first);
        person.setMiddleName(middle);
        person.setLastName(last);
        person.setEmailAddress(email);
        Membership membership = new Membership();
        membership.setPerson(person);
        return membership;
    }

    /** The splash as anna with c1/m1, then the module picked from the main screen's module menu. */
    private ActMain openModule(String moduleId) {
        // Stores the login with community c1 and membership m1 so the splash goes straight to the
        // main screen.
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        ActMain main = followTo(launch(ActSplashscreen.class), ActMain.class);
        ListView menu = main.findViewById(R.id.lvMainModules);
        // The menu items are module objects, and the first whose id matches is clicked, with the
        // index passed as both position and id.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((Module) menu.getAdapter().getItem(i)).get_id().equals(moduleId)) {
                menu.performItemClick(null, i, i);
                return main;
            }
        }
        // Reached only when no menu item has this id.
        throw new AssertionError("No menu module " + moduleId);
    }

    /** The fragment of this type that the main screen's pager shows. */
    private static <T extends Fragment> T shown(ActMain main, Class<T> type) {
        // A one-element array carries the match out of the lambda, which can capture only
        // effectively final locals.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only a fragment that is user-visible and already has a view counts, so an
                // offscreen pager neighbour of the same type is passed over.
                if (type.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    private static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.listView);
    }

    /** The text of a view in a shown row. */
    private static String text(ListView list, int row, int id) {
        // A ListView keeps child views only for visible rows, so the adapter position is shifted
        // by the first visible one; row 5 with position 3 first visible is child 2, and an
        // off-screen row gives "" instead of failing.
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        return child == null ? "" : ((TextView) child.findViewById(id)).getText().toString();
    }

    /** The position of the list's item (a model object with an _id) with this id, or -1. */
    private static int row(ListView list, String id) {
        // The adapter null check sits in the loop condition so that a list without an adapter
        // yields -1; each item is cast to AbstractSavableObject, so only lists of such models can
        // be searched.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (id.equals(((AbstractSavableObject) list.getAdapter().getItem(i)).get_id())) {
                return i;
            }
        }
        return -1;
    }

    /** The shown view of a row, brought into view. */
    private static View shownRow(AdapterView<?> list, int row) {
        // Selected again while waiting: an answer that sets a new adapter scrolls the list back.
        waitFor(() -> {
            list.setSelection(row);
            // The wait ends once a child view exists for the row.
            return list.getChildAt(row - list.getFirstVisiblePosition()) != null;
        });
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /** The text of a view in the row, brought into view first. */
    private static String shownText(ListView list, int row, int id) {
        shownRow(list, row);
        return text(list, row, id);
    }

    /** Taps the row (brought into view) and answers the activity it starts. */
    private static Intent tap(Activity host, AdapterView<?> list, int row) {
        // The row's own view is passed as the clicked view, so listeners that read it get the real
        // row.
        list.performItemClick(shownRow(list, row), row, row);
        // Robolectric records the activities the host started, and this takes the next one from
        // that queue.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("Nothing started");
        }
        return intent;
    }

    /** Pulls the fragment's list down, as the swipe does: the refresh layout calls its listener. */
    private static void pullToRefresh(Fragment fragment) {
        SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.swipeRefreshLayout);
        try {
            // Reads the listener from the private field mListener and calls it directly, as a
            // swipe would; if the field cannot be read, the test fails with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int position(ListView list, String eventName) {
        // Returns the position of the first event with this name, and fails the test if there is
        // none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (eventName.equals(((Event) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("No event " + eventName);
    }

    /** An event of an hour on the day daysFromNow days from today, at the hour (local time), in the server's format. */
    private static JsonObject event(String id, String name, int daysFromNow, int hour) {
        // The begin is today plus daysFromNow at the given hour in local time, and the end is one
        // hour later.
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, daysFromNow);
        begin.set(Calendar.HOUR_OF_DAY, hour);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        // Timestamps are written in UTC with milliseconds and a literal Z, so a 10:00 local begin
        // appears as 09:00Z at UTC+1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject event = new JsonObject();
        event.addProperty("_id", id);
        event.addProperty("module_id", "mod-events");
        event.addProperty("page_id", "page-events");
        event.addProperty("name", name);
        event.addProperty("location", "Buurthuis De Linde");
        event.addProperty("beginDate", format.format(begin.getTime()));
        // The same Calendar is moved on one hour for the end, after the begin has already been
        // formatted.
        begin.add(Calendar.HOUR_OF_DAY, 1);
        event.addProperty("endDate", format.format(begin.getTime()));
        // The event gets an empty images array.
        event.add("images", new JsonArray());
        return event;
    }
}
