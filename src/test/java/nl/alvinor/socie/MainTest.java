/*
 * Drives the app in Robolectric against AppTestCase's server stub. Most scenarios store a login,
 * launch the splash screen and follow the started activities to ActMain. They then click drawer
 * rows, toolbar items, dialogs and views, and check the next started Intent, the shown fragment or
 * the requests the server logged. A second group sets DataController's modules, groups, membership
 * and community directly, and checks the menu filter and ModuleHelper's type, follow and
 * access-code rules. The helpers poll with waitFor until a condition holds rather than asserting
 * at once, and pass results out of lambdas through one-element arrays.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nl.alvinor.socie.act_tennis.ActTennisSearch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.*;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;

/**
 * Main screen: loading the community from the splash, ActMain's menu and module
 * screens, the dashboard, community information, website, bar tab and parish lookup modules.
 * Most jobs run as tess@example.org in the tennis club c-tc of stubs/server/seed/main.json.
 */
public class MainTest extends AppTestCase {

    /**
     * Login email for most jobs; startMain stores it with the same password every time.
     */
    private static final String TESS = "tess@example.org";

    // ------------------------------------------------------------------ job 2

    @Test
    public void splashLoadsCommunityAndOpensMain() {
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        // Every request the splash must have made while loading the community. requested also
        // accepts each one with a query string after it.
        String[] counted = {"GET communities/c-tc", "GET communities/c-tc/memberships/tc-m1",
                "GET communities/c-tc/customizations", "GET communities/c-tc/modules", "GET communities/c-tc/groups",
                "GET communities/c-tc/pages", "GET communities/c-tc/extrafields", "GET communities/c-tc/advertisements",
                "GET communities/c-tc/memberships", "GET communities/c-tc/modules/tc-news/pages/tc-page-news/news",
                "GET communities/c-tc/modules/tc-events/events"};
        for (String request : counted) {
            // The failure message carries the server's whole request log, so a miss shows what was
            // asked instead.
            assertTrue(request + server.requests(), requested(request));
        }
        // The device registration is polled, not asserted at once like the counted requests above.
        waitFor(() -> requested("POST users/u-tess/devices"));
        // The loaded data is read back from the DataController singleton: the seed gives three
        // memberships, one group and one stored news item.
        DataController data = DataController.getInstance();
        assertEquals("Tennisclub Het Net", data.getCommunity().getName());
        assertEquals("tc-m1", data.getUserMembership().get_id());
        assertEquals(3, data.getMemberships().size());
        assertEquals(1, data.getGroups().size());
        assertEquals(1, data.getStoredPageItems("tc-page-news").size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void splashStopsAtTerminatedPrivateWithoutRoleAndNoModules() {
        // Each row holds the login email, community, membership and the dialog message the splash
        // must show: a terminated community, a private one where the membership has no role, and
        // one without modules.
        String[][] cases = {
                {"anna@example.org", "c3", "m4", "Tennisclub De Baan is not available at the moment."},
                {TESS, "c-tc", "tc-m3", "You do not have access to this community."},
                {TESS, "c4", "tc-m4", "This community has no content available yet."}};
        for (String[] c : cases) {
            storeLogin(c[0], "Secret123", c[1], c[2]);
            Activity splash = launch(ActSplashscreen.class);
            // Polls until the showing dialog carries this case's message, so a dialog left from an
            // earlier step cannot satisfy it.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && c[3].equals(message(ShadowDialog.getLatestDialog())));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the dialog sends the user to the memberships list.
            assertEquals(ActUserMemberships.class.getName(), next(splash).getComponent().getClassName());
            // Cleared so the next case's wait does not take this dialog as the latest.
            ShadowDialog.reset();
        }
    }

    // ------------------------------------------------------------------ job 14

    @Test
    public void menuOpensTheScreenOfEachModuleType() {
        // Expected fragment class for each module type. The map has 21 keys and the menu has 23
        // rows, so some rows share a type.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("OVERVIEW", FragmentOverview.class);
        screens.put("INFORMATION", FragmentInformation.class);
        screens.put("NEWS", FragmentNews.class);
        screens.put("EVENTS", FragmentEventsWeek.class);
        screens.put("MOMENTS", FragmentMoments.class);
        screens.put("MEDIA", FragmentMediaAlbums.class);
        screens.put("DOCUMENTS", FragmentDocuments.class);
        screens.put("SOCIAL", FragmentSocialMedia.class);
        screens.put("SURVEYS", FragmentSurveys.class);
        screens.put("WEBSITES", FragmentWebView.class);
        screens.put("MEMBERS", FragmentMemberships.class);
        screens.put("TEAMS", FragmentSportTeams.class);
        screens.put("MATCHES", FragmentMatches.class);
        screens.put("BARTAB", FragmentBarTab.class);
        screens.put("LADDERLEAGUE", FragmentTennisLadderLeagueStandings.class);
        screens.put("SCIPIO_PLEDGES", FragmentPledges.class);
        screens.put("CHURCH_PLEDGES", FragmentPledge.class);
        screens.put("DONATIONS", FragmentDonations.class);
        screens.put("RKK_MEMBER", FragmentRkkMember.class);
        screens.put("TENNIS_COURT_RESERVATION", FragmentTennisCourtReservations.class);
        screens.put("TENNIS_KNLTB", FragmentKnltb.class);

        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        assertEquals("Tennisclub Het Net", main.getSupportActionBar().getTitle().toString());
        ListView menu = main.findViewById(R.id.lvMainModules);
        // 23 modules in the menu: NOTIFICATIONS, STATISTICS and SPONSORS are left out.
        assertEquals(23, menu.getAdapter().getCount());
        // For every row, its type must be mapped, its label must be the module name, and clicking
        // it must show the mapped fragment with that name as the toolbar subtitle.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Module module = (Module) menu.getAdapter().getItem(i);
            assertTrue(screens.containsKey(module.getType()));
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(module.getName(), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
            menu.performItemClick(row, i, i);
            // A locked module opens only after its code dialog is answered, so the fragment is
            // awaited after that.
            if (ModuleHelper.isAccessCodeRequired(module)) {
                enterAccessCode(module.getName());
            }
            // Waits for the fragment whose module_id argument is this row's, so a screen left from
            // the previous row cannot pass.
            Fragment fragment = shown(main, module.get_id());
            assertEquals(module.getType(), screens.get(module.getType()), fragment.getClass());
            assertEquals(module.getName(), main.getSupportActionBar().getSubtitle().toString());
        }
        // The club's colour (#C75B12) is dark: white title and subtitle.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(Color.WHITE, findText(toolbar, "Tennisclub Het Net").getCurrentTextColor());
        assertEquals(Color.WHITE, findText(toolbar, main.getSupportActionBar().getSubtitle().toString()).getCurrentTextColor());
    }

    @Test
    public void firstModuleWithAnAccessCodeAsksForItAtStart() {
        // Puts an access code on the overview module in the server stub before the app loads, so
        // the first module ActMain opens is locked.
        JsonObject overview = server.find("communities/c-tc/modules", "tc-overview");
        overview.getAsJsonObject("preferences").addProperty("accessCode", "Net2019");
        server.put("communities/c-tc/modules", overview);
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // While the code dialog is up, no fragment has been added yet.
        assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());
        // The name only feeds the assertion message; enterAccessCode answers whatever dialog
        // showed last.
        enterAccessCode("Clubhuis");
        shown(main, "tc-overview");
    }

    /** The Archief module asks its access code: a wrong one is refused, the right one opens it. */
    private void enterAccessCode(String moduleName) {
        // Uses the latest dialog, so the caller must have it open. The first try differs from the
        // code only in letter case: the wrong-code text appears and the dialog stays up, which
        // shows the comparison is case-sensitive. The exact code then closes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAccessCode)).setText("net2019");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvWrongAccessCode).getVisibility());
        ((EditText) dialog.findViewById(R.id.etAccessCode)).setText("Net2019");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertFalse(moduleName, dialog.isShowing());
    }

    @Test
    public void storedPushOpensItsScreen() {
        // The stored selection names another community and no membership. The push extras name
        // c-tc and tc-m1, and the test expects ActMain to be reached from them.
        storeLogin(TESS, "Secret123", "c2", null);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ActSplashscreen.class)
                .putExtra("notification_id", "tc-notification-1")
                .putExtra("community_id", "c-tc")
                .putExtra("membership_id", "tc-m1");
        ActMain main = followTo(launch(push), ActMain.class);
        // After ActMain, the next start is the news detail named by the notification, carrying its
        // news and page ids.
        Intent opened = next(main);
        assertEquals(ActDetailNews.class.getName(), opened.getComponent().getClassName());
        assertEquals("tc-news-1", opened.getStringExtra("news_id"));
        assertEquals("tc-page-news", opened.getStringExtra("page_id"));
    }

    @Test
    public void mainScreenActionsOpenTheirScreens() {
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        // Waits until the dashboard is shown before using the activity's controls.
        shown(main);

        // Progress bar and floating button, as the fragments use them; the dashboard's button writes a moment.
        main.setProgressBarLoading(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pbMainLoading).getVisibility());
        main.setProgressBarLoading(false);
        assertEquals(View.GONE, main.findViewById(R.id.pbMainLoading).getVisibility());
        View fab = main.findViewById(R.id.fabMain);
        // The button's visibility is polled after each toggle rather than read at once.
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        main.toggleFloatingActionButton(false);
        waitFor(() -> fab.getVisibility() != View.VISIBLE);
        main.toggleFloatingActionButton(true);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        Intent editor = next(main);
        assertEquals(ActMessageEditor.class.getName(), editor.getComponent().getClassName());
        // The editor is opened for the moments module.
        assertEquals("tc-moments", editor.getStringExtra("module_id"));

        // A dashboard widget's title opens its module (openModule).
        waitFor(() -> findText(shown(main).getView(), "Clubnieuws") != null);
        // Looked up again because the waitFor lambda only reports that the text exists.
        findText(shown(main).getView(), "Clubnieuws").performClick();
        assertTrue(shown(main) instanceof FragmentNews);

        // The drawer's header opens my membership.
        main.findViewById(R.id.llMainMembership).performClick();
        assertEquals(ActUserMembership.class.getName(), next(main).getComponent().getClassName());

        // Each open clicks that module's drawer row, then the toolbar item is awaited until that
        // module's menu shows it.
        open(main, "tc-members");
        main.onOptionsItemSelected(visibleItem(main, "Search"));
        assertEquals(ActMembershipsSearch.class.getName(), next(main).getComponent().getClassName());

        open(main, "tc-ladder");
        main.onOptionsItemSelected(visibleItem(main, "Matches"));
        Intent matches = next(main);
        assertEquals(ActTennisLadderLeagueMatches.class.getName(), matches.getComponent().getClassName());
        // The ladder module passes its course code to the matches screen.
        assertEquals("ZL2019", matches.getStringExtra("coursecode"));
        // On the ladder screen the button stays hidden even when it is asked to show.
        main.toggleFloatingActionButton(true);
        waitFor(() -> fab.getVisibility() != View.VISIBLE);

        // Court reservations: the floating button books a court.
        open(main, "tc-courts");
        main.onOptionsItemSelected(visibleItem(main, "Tennismaatje zoeken"));
        assertEquals(ActTennisSearch.class.getName(), next(main).getComponent().getClassName());
        // On the courts screen the same call does show it, and its click opens the court booking
        // screen.
        main.toggleFloatingActionButton(true);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        assertEquals(ActTennisCourts.class.getName(), next(main).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ job 15

    @Test
    public void dashboardShowsWidgetsFromTheServer() throws Exception {
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        View dashboard = shown(main).getView();
        // Waits for a moment's text, then asserts the park status and news title directly.
        waitFor(() -> findText(dashboard, "Wie speelt er zaterdag een dubbel mee?") != null);
        assertNotNull(findText(dashboard, "Het park is open"));
        assertNotNull(findText(dashboard, "Banen weer open na de winter"));
        // tess has no avatar: the prompt says what its buttons ask.
        assertNotNull(findText(dashboard, "Add a profile photo so other members recognise you."));
        assertTrue(requested("GET communities/c-tc/modules/tc-moments/moments"));

        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection and called the way a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A dashboard refresh starts the splash screen again.
        assertEquals(ActSplashscreen.class.getName(), next(main).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ job 16

    @Test
    public void adminSetsTheParkStatus() {
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        View dashboard = shown(main).getView();
        waitFor(() -> findText(dashboard, "Het park is open") != null);
        // As tc-m1, tapping the announcement opens the status choice dialog.
        dashboard.findViewById(R.id.llAnnouncement).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        // Picks the third option and confirms. The server stub then holds the widget as closed and
        // as set by hand.
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The new status must show up in the dashboard text.
        waitFor(() -> findText(shown(main).getView(), "Het park is gesloten") != null);
        JsonObject widget = server.find("communities/c-tc/modules", "tc-overview").getAsJsonObject("announcementWidgetTennis");
        assertFalse(widget.get("isOpened").getAsBoolean());
        assertTrue(widget.get("isOpenedManually").getAsBoolean());

        // A member without the admin role, outside the widget's groups, gets no control.
        ShadowDialog.reset();
        ActMain member = startMain(TESS, "c-tc", "tc-m2");
        View memberDashboard = shown(member).getView();
        waitFor(() -> findText(memberDashboard, "Het park is gesloten") != null);
        // The member sees no icon text beside the status.
        assertEquals("", ((TextView) memberDashboard.findViewById(R.id.tvIcon)).getText().toString());
        memberDashboard.findViewById(R.id.llAnnouncement).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ job 17

    @Test
    public void informationShowsAboutContactAddressesAndGroups() {
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        View info = open(main, "tc-info").getView();
        assertNotNull(findText(info, "Tennis op zes gravelbanen, voor jong en oud."));
        assertNotNull(findText(info, "VISIT"));
        assertTrue(texts(info).contains("Baanweg 1"));

        // Each contact row starts an Intent: the phone row dials, the email row sends to the
        // community address, and the website row opens its URL.
        info.findViewById(R.id.llPhone).performClick();
        Intent call = next(main);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:030-7654321", call.getDataString());
        info.findViewById(R.id.llEmail).performClick();
        assertEquals("info@c-tc.example.org", next(main).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        info.findViewById(R.id.llWebsite).performClick();
        assertEquals("https://c-tc.example.org", next(main).getDataString());

        // The group's text is not the clickable view itself, so clickRow walks up to the parent
        // that has the listener.
        clickRow(findText(info, "Parkbeheer"));
        Intent group = next(main);
        assertEquals(ActDetailGroup.class.getName(), group.getComponent().getClassName());
        assertEquals("tc-g-park", group.getStringExtra("group_id"));
    }

    // ------------------------------------------------------------------ job 25

    @Test
    public void websiteModuleLoadsItsPageAndRoutesLinksAndBack() {
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        View page = open(main, "tc-website").getView();
        WebView webView = page.findViewById(R.id.webView);
        // The loaded URL is this server's address plus the module's site path.
        assertEquals(server.url() + "public/sites/club.html", shadowOf(webView).getLastLoadedUrl());

        // Calls the WebViewClient the way a link on the page would: tel and mailto links leave the
        // page as dial and send intents.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0307654321");
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0307654321", dial.getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@c-tc.example.org");
        assertEquals(Intent.ACTION_SENDTO, next(main).getAction());

        // The page loads; the user follows a link on it; back goes through the page history first.
        shadowOf(webView).pushEntryToHistory(server.url() + "public/sites/club.html");
        // Once the page load completes, the web view is shown.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(webView).pushEntryToHistory(server.url() + "public/sites/club.html#contact");
        // With two history entries, back goes back once in the page and keeps ActMain open.
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(main.isFinishing());

        // The second website module shows an open-in-browser button instead of the web view, which
        // is gone.
        View empty = open(main, "tc-website-empty").getView();
        TextView button = empty.findViewById(R.id.btnAction);
        assertEquals("Open in browser", button.getText().toString());
        assertTrue(button.isShown());
        assertEquals(View.GONE, empty.findViewById(R.id.webView).getVisibility());

        // Any community's modules are served with this server's address, c1's as well as the club's.
        server.put("communities/c1/modules", server.find("communities/c-tc/modules", "tc-website"));
        WebView other = open(startMain("anna@example.org", "c1", "m1"), "tc-website").getView().findViewById(R.id.webView);
        assertEquals(server.url() + "public/sites/club.html", shadowOf(other).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ job 29

    @Test
    public void barTabShowsBalanceAndTransactions() {
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        View tab = open(main, "tc-bartab").getView();
        ListView transactions = tab.findViewById(R.id.listView);
        // On a time-out, the failure is rethrown with the server's request log to show which calls
        // the bar tab made.
        try {
            waitFor(() -> transactions.getAdapter() != null);
        } catch (AssertionError e) {
            throw new AssertionError(server.requests().toString());
        }
        // The balance shows the euro sign, a minus and a decimal comma; the row amount shows no
        // sign.
        assertEquals("\u20AC -12,50", ((TextView) tab.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(2, transactions.getAdapter().getCount());
        View row = transactions.getAdapter().getView(0, null, transactions);
        assertEquals("Pilsje en bitterballen", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("\u20AC 7,50", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        // The transactions must have been fetched from this exact path on the stub.
        assertTrue(requested("GET DebtorTransactions/api/DebtorTransactions/TransAction/20/004213/3F2504E0-4F89-11D3-9A0C-0305E82C3301"));
    }

    // ------------------------------------------------------------------ job 30

    @Test
    public void parishLookupFindsShowsAndEditsTheRecord() {
        ActMain main = startMain(TESS, "c-tc", "tc-m1");
        View form = open(main, "tc-rkk").getView();

        // Three look-ups. The first matches more than one member and the second matches none, each
        // with its own dialog message; after a failed one the loading view is gone again.
        lookUp(form, 1, 7, 1962, "Boer", "3512 BB", "3");
        waitFor(() -> "More than one member was found. Please contact your parish.".equals(message(ShadowDialog.getLatestDialog())));
        lookUp(form, 14, 3, 1950, "Pietersen", "3511 AA", "12");
        waitFor(() -> "No member was found with these details.".equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(View.GONE, form.findViewById(R.id.viewLoading).getVisibility());
        // The third is typed in lower case and without the postal code's space, and it still leads
        // to the member's details.
        lookUp(form, 14, 3, 1950, "jansen", "3511AA", "12");

        // follow returns the activity the form started. The details show name and address, and
        // edit opens a form filled with the street.
        Activity details = follow(main);
        assertTrue(details instanceof ActRkkMemberDetails);
        assertTrue(((TextView) details.findViewById(R.id.tvName)).getText().toString().contains("Johannes (Jan) Jansen"));
        assertTrue(((TextView) details.findViewById(R.id.tvAddress)).getText().toString().contains("Kerkstraat 12"));
        details.findViewById(R.id.tvEdit).performClick();
        Activity edit = follow(details);
        assertTrue(edit instanceof ActRkkMemberEdit);
        assertEquals("Kerkstraat", ((EditText) edit.findViewById(R.id.etStreet)).getText().toString());
    }

    /**
     * Fills and submits the parish form. Day and month are used as spinner positions as given. The
     * year's position is the current year minus the year plus one, so the current year is position
     * 1 and the year before it is 2. Dialogs are reset first, so the caller's wait sees only this
     * look-up's message.
     */
    private static void lookUp(View form, int day, int month, int year, String name, String postalCode, String houseNumber) {
        ShadowDialog.reset();
        ((Spinner) form.findViewById(R.id.spDays)).setSelection(day);
        ((Spinner) form.findViewById(R.id.spMonths)).setSelection(month);
        ((Spinner) form.findViewById(R.id.spYears)).setSelection(Calendar.getInstance().get(Calendar.YEAR) - year + 1);
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etPoCo)).setText(postalCode);
        ((EditText) form.findViewById(R.id.etHsNr)).setText(houseNumber);
        form.findViewById(R.id.tvSubmit).performClick();
    }

    // ------------------------------------------------------------------ rules: menu modules, access, ModuleHelper

    private static final Gson GSON = new Gson();

    /** Modules of the types given ("TYPE" or "TYPE:group" for a group module), ids m0, m1, ...; "-" disables one. */
    private static void modules(String... types) {
        List<Module> modules = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            // Strips a leading "-" before splitting on ":". So "-NEWS" gives type NEWS with
            // isEnabled false, and "DOCUMENTS:g-board" gives type DOCUMENTS in group g-board.
            String[] t = types[i].substring(types[i].startsWith("-") ? 1 : 0).split(":");
            // An entry without a group gets an empty groups array.
            modules.add(GSON.fromJson("{\"_id\":\"m" + i + "\",\"type\":\"" + t[0] + "\",\"isEnabled\":" + !types[i].startsWith("-")
                    + ",\"groups\":[" + (t.length > 1 ? "{\"_id\":\"" + t[1] + "\"}" : "") + "]}", Module.class));
        }
        // The list goes to the DataController singleton, where the checks below read it.
        DataController.getInstance().setModules(modules);
    }

    /**
     * Joins module ids with single spaces for one-line comparisons; an empty list gives "".
     */
    private static String ids(List<Module> modules) {
        StringBuilder b = new StringBuilder();
        for (Module module : modules) {
            b.append(module.get_id()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void menuModulesLeaveOutHiddenTypesDisabledAndOtherGroupsModules() {
        DataController data = DataController.getInstance();
        modules("OVERVIEW", "NOTIFICATIONS", "STATISTICS", "SPONSORS", "MEMBERS", "-NEWS", "DOCUMENTS:g-board", "MEDIA:g-other");
        // With no community set, the menu is empty even though modules are present.
        assertEquals("", ids(data.getMenuModules()));
        // The membership id "me" meets a group membership "ME", so group membership is matched
        // regardless of case; g-other holds only "you".
        data.setUserMembership(GSON.fromJson("{\"_id\":\"me\"}", Membership.class));
        data.setGroups(Arrays.asList(
                GSON.fromJson("{\"_id\":\"g-board\",\"groupMemberships\":[{\"_id\":\"ME\"}],\"preferences\":{}}", Group.class),
                GSON.fromJson("{\"_id\":\"g-other\",\"groupMemberships\":[{\"_id\":\"you\"}],\"preferences\":{}}", Group.class)));

        data.setCommunity(GSON.fromJson("{\"_id\":\"c\",\"isPrivate\":true}", Community.class));
        // Private community: getModules drops m5 (disabled) and m7 (group g-other, not the
        // user's). The menu also drops m1 to m3, the notification, statistics and sponsor types.
        assertEquals("m0 m1 m2 m3 m4 m6", ids(data.getModules()));
        assertEquals("m0 m4 m6", ids(data.getMenuModules()));
        // Type access follows the same filter: DOCUMENTS comes through the user's group, NEWS is
        // only present disabled, and MEDIA only in another group.
        assertTrue(data.hasAccessToModuleType("DOCUMENTS"));
        assertFalse(data.hasAccessToModuleType("NEWS"));
        assertFalse(data.hasAccessToModuleType("MEDIA"));

        data.setCommunity(GSON.fromJson("{\"_id\":\"c\",\"isPrivate\":false}", Community.class));
        // A public community also leaves MEMBERS (m4) out of the menu.
        assertEquals("m0 m6", ids(data.getMenuModules()));
        // canOpenModule matches "M6" to m6 regardless of case. It refuses m1 (hidden type), m4
        // (members in a public community) and m5 (disabled).
        assertTrue(ModuleHelper.canOpenModule("M6"));
        assertFalse(ModuleHelper.canOpenModule("m1"));
        assertFalse(ModuleHelper.canOpenModule("m4"));
        assertFalse(ModuleHelper.canOpenModule("m5"));
    }

    @Test
    public void moduleHelperTypesAccessCodesAndFollowableModules() {
        // Before this test sets modules, NEWS is absent.
        assertFalse(ModuleHelper.hasModuleType("NEWS"));
        // Type "news" still counts as NEWS: type checks ignore case.
        modules("news", "DOCUMENTS", "MOMENTS", "EVENTS");
        assertTrue(ModuleHelper.hasModuleType("NEWS"));
        assertFalse(ModuleHelper.hasModuleType("NOTIFICATIONS"));
        // Following needs a NOTIFICATIONS module; without one, nothing is followable.
        assertFalse(ModuleHelper.canFollowModuleType("NEWS"));
        assertTrue(ModuleHelper.getFollowableModules().isEmpty());
        modules("news", "DOCUMENTS", "MOMENTS", "EVENTS", "NOTIFICATIONS");
        // With it, NEWS, DOCUMENTS and MOMENTS (m0 to m2) can be followed. EVENTS cannot, and a
        // null type is refused.
        assertTrue(ModuleHelper.canFollowModuleType("News"));
        assertFalse(ModuleHelper.canFollowModuleType("EVENTS"));
        assertFalse(ModuleHelper.canFollowModuleType(null));
        assertEquals("m0 m1 m2", ids(ModuleHelper.getFollowableModules()));

        // An empty access code counts as none, and a null module needs no code. A set code is
        // granted only after the exact token, matched with case, is stored.
        Module open = GSON.fromJson("{\"_id\":\"a\",\"preferences\":{\"accessCode\":\"\"}}", Module.class);
        Module locked = GSON.fromJson("{\"_id\":\"b\",\"preferences\":{\"accessCode\":\"Net2019\"}}", Module.class);
        assertFalse(ModuleHelper.isAccessCodeRequired(null));
        assertFalse(ModuleHelper.isAccessCodeRequired(open));
        assertTrue(ModuleHelper.hasAccessToModule(open));
        assertTrue(ModuleHelper.isAccessCodeRequired(locked));
        assertFalse(ModuleHelper.hasAccessToModule(locked));
        DataController.getInstance().setModuleAccessToken("net2019");
        assertFalse(ModuleHelper.hasAccessToModule(locked));
        DataController.getInstance().setModuleAccessToken("Net2019");
        assertTrue(ModuleHelper.hasAccessToModule(locked));
    }

    // ------------------------------------------------------------------ helpers

    private ActMain startMain(String email, String communityId, String membershipId) {
        // Stores the login with the chosen community and membership, then follows from the splash
        // to ActMain.
        storeLogin(email, "Secret123", communityId, membershipId);
        return followTo(launch(ActSplashscreen.class), ActMain.class);
    }

    private boolean requested(String request) {
        for (String r : server.requests()) {
            // An exact match, or the same request with a query string after it.
            if (r.equals(request) || r.startsWith(request + "?")) {
                return true;
            }
        }
        return false;
    }

    /** Opens a menu module the way the user does: its row in the drawer. */
    private static Fragment open(ActMain main, String moduleId) {
        // Fails the test when the module is not a drawer row, for example when the menu rules hide
        // it.
        ListView menu = main.findViewById(R.id.lvMainModules);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (moduleId.equals(((Module) menu.getAdapter().getItem(i)).get_id())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return shown(main, moduleId);
            }
        }
        throw new AssertionError("No menu module " + moduleId);
    }

    /** The fragment of the pager's current page. */
    private static Fragment shown(ActMain main) {
        // The one-element array carries the result out of the lambda, which cannot assign a local.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The visible page is the first fragment in the manager's list that is added, has
                // its user-visible hint set and has a view.
                if (f != null && f.isAdded() && f.getUserVisibleHint() && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The shown fragment once it is the given module's. */
    private static Fragment shown(ActMain main, String moduleId) {
        // Each poll waits for some shown fragment; the final call returns it once its module_id
        // argument is this one.
        waitFor(() -> moduleId.equals(shown(main).getArguments().getString("module_id")));
        return shown(main);
    }

    /** The toolbar's menu item with this title, once the menu of the shown module has it visible. */
    private static MenuItem visibleItem(ActMain main, String title) {
        MenuItem[] found = new MenuItem[1];
        waitFor(() -> {
            Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                // contentEquals compares against the item's CharSequence title. A hidden item with
                // the same title is passed over.
                if (title.contentEquals(menu.getItem(i).getTitle()) && menu.getItem(i).isVisible()) {
                    found[0] = menu.getItem(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The activity the given one started last (waits for it). */
    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the next started Intent off Robolectric's queue, so each
        // call sees a later start; it polls until one exists.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String message(Dialog dialog) {
        // Null when there is no dialog or it has no standard message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Clicks the view, or the nearest of its parents that listens to clicks. */
    private static void clickRow(View view) {
        // Walks up the parents until a view has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown TextView with exactly this text, or null. */
    private static TextView findText(View view, String text) {
        // Depth-first, checking only shown views, so hidden copies of a text are skipped; returns
        // the first match in child order.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews, one a line. */
    private static String texts(View view) {
        // Depth-first, a view's own text before its children's; tests use contains on the result
        // to find one line, such as an address.
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
