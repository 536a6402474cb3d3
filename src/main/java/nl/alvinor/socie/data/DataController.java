/*
 * Holds the app's in-memory data in one shared instance that is created on first use. Setters
 * store lists and keyed maps, and getters either look items up by id (mostly ignoring case) or
 * filter the stored lists. Which modules a user sees depends on the user membership and on the
 * groups GroupHelper returns for it, so setUserMembership and setModules must run before
 * getModules, getMenuModules or hasAccessToModuleType can give a full answer. Events from
 * setEvents, setFirstModuleEvents and setAllunitedUserData all go into one allEvents map, which
 * getEvent reads. Most getters return the stored list or map entry itself, so changes a caller
 * makes to it show up here too.
 */
package nl.alvinor.socie.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import nl.alvinor.socie.fragment.FragmentEventsMonth;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AllUnitedUserData;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.LadderLeague;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;

public class DataController {
    /**
     * Set on the first getInstance call. clear resets it to null, so the next getInstance builds a
     * new instance with every cache empty.
     */
    private static DataController dataController;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String moduleAccessToken;

    /* GENERAL ITEMS - single global instance */
    private Date lastLogin;
    /**
     * getMenuModules reads isPrivate from it, and while it is null getMenuModules returns an empty
     * list.
     */
    private Community community;
    private Customization customization;
    /**
     * getMembership checks this before the memberships list, and getModules uses its id to decide
     * which group modules the user can see.
     */
    private Membership userMembership;
    /**
     * Source list for member lookups by id, external reference, family code and group. It stays
     * null until setMemberships runs, and each lookup then returns null or an empty list.
     */
    private List<Membership> memberships;
    private RkkMember rkkMember;
    private AllUnitedUserData allUnitedUserData;
    /**
     * getPledgeSettings searches this list by getId rather than get_id.
     */
    private List<PledgeSettings> pledgeSettings;


    /* MODULES */
    private List<Module> modules;
    /**
     * Searched by getPage and getPageByItemId. The contents of each page are kept in the maps
     * below, keyed by page id.
     */
    private List<Page> pages;
    /**
     * setGroups replaces this list, and addGroup rebuilds it as a new copy. All the group and team
     * queries filter it.
     */
    private List<Group> groups;
    private List<KnltbClub> knltbClubs;
    /**
     * Only stored and returned here.
     */
    private List<LadderLeague> ladderLeagues;

    /**
     * Keyed by each standing's preferences course code. A standing without preferences is not
     * stored, and a later standing with the same course code replaces the earlier one.
     */
    private HashMap<String, LadderLeagueStanding> ladderLeagueStandings = new HashMap<>();
    /**
     * Keyed by page id, so a second team for the same page replaces the first.
     */
    private HashMap<String, AllUnitedTeam> allUnitedTeams = new HashMap<>();

    // General storage items
    private HashMap<String, Event> allEvents = new HashMap<>();
    /**
     * Stored as given and separate from allEvents, so getEvent does not find these unless they
     * were also passed to setEvents.
     */
    private List<Event> userEvents;
    /**
     * Item lists of any type, one per page id. addStoredPage keeps the first list stored for a
     * page. getStoredPageItem only matches News, Event, MediaAlbum and Survey items.
     */
    private HashMap<String, List<?>> storedPages = new HashMap<>();

    /**
     * One feed list per page id, replaced as a whole by addStoredPageFeeds.
     */
    private HashMap<String, List<Feed>> pageFeeds = new HashMap<>();
    /**
     * News per page id. setPageNewsItem appends one item at a time and creates the list on first
     * use.
     */
    private HashMap<String, List<News>> pageNews = new HashMap<>();
    /**
     * Documents per page id. setPageDocuments replaces the whole list, and setPageDocument appends
     * to it.
     */
    private HashMap<String, List<Document>> pageDocuments = new HashMap<>();
    /**
     * Albums per page id. getPageMediaAlbum(albumId) searches across all pages.
     */
    private HashMap<String, List<MediaAlbum>> pageMediaAlbums = new HashMap<>();
    /**
     * Keyed by album id rather than by page id.
     */
    private HashMap<String, List<MediaItem>> mediaAlbumItems = new HashMap<>();
    /**
     * Moment lists per caller-chosen key. setMoments copies the list on first use and appends on
     * later calls.
     */
    private HashMap<String, ArrayList<Moment>> moments = new HashMap<>();

    // Extra fields
    private List<ExtraField> extraFields;

    // Notifications
    private Notification notification;
    /**
     * Only stored and returned here.
     */
    private List<Notification> userNotifications;

    // Allunited
    private List<Match> matchesUpcoming;
    /**
     * getActivityTypes reads this together with matchesUpcoming.
     */
    private List<Match> matchesPlayed;

    private TennisSearchAvailability tennisSearchAvailability;

    // Advertisements
    private List<Advertisement> advertisements;

    // FOR SELECTED DAY ON 'FragmentEventsMonth'
    private FragmentEventsMonth fragmentEventsMonth;

    // Tennis
    private HashMap<String, List<KnltbPlayer>> knltbPlayers;
    /**
     * The constructor creates every tennis map, so unlike many fields above, their getters never
     * meet a null map. Each setter replaces the list stored under its key.
     */
    private HashMap<String, List<KnltbTeam>> knltbTeamsByBondsNumber;
    /**
     * Keyed by club number.
     */
    private HashMap<String, List<KnltbTeam>> knltbClubTeams;
    /**
     * Keyed by the bonds number string exactly as the caller passes it, so lookups are
     * case-sensitive.
     */
    private HashMap<String, List<KnltbTournament>> knltbTournamentsByBondsNumber;
    /**
     * Keyed by tournament group.
     */
    private HashMap<String, List<KnltbTournamentMatch>> knltbTournamentMatches;
    /**
     * Keyed by pool name.
     */
    private HashMap<String, List<KnltbTeamStanding>> knltbTeamStandings;
    /**
     * Keyed by a caller-built team key.
     */
    private HashMap<String, List<KnltbTeamProgram>> knltbTeamMatchesProgram;
    /**
     * Keyed by team key. getKnltbTeamMatchPlayed scans every key's list.
     */
    private HashMap<String, List<KnltbTeamMatch>> knltbTeamMatchesPlayed;
    /**
     * Keyed by a caller-built match result key.
     */
    private HashMap<String, List<KnltbTeamMatchResult>> knltbTeamMatchResults;
    /**
     * Single teams keyed by team id, separate from the team lists above.
     */
    private HashMap<String, KnltbTeam> knltbTeamsById;

    /**
     * Private, so getInstance is the only way to get an instance. It creates only the tennis maps;
     * the other list fields stay null until their setters run.
     */
    private DataController() {
        // Tennis
        knltbPlayers = new HashMap<>();
        knltbTeamsByBondsNumber = new HashMap<>();
        knltbClubTeams = new HashMap<>();
        knltbTournamentsByBondsNumber = new HashMap<>();
        knltbTournamentMatches = new HashMap<>();
        knltbTeamStandings = new HashMap<>();
        knltbTeamMatchesProgram = new HashMap<>();
        knltbTeamMatchesPlayed = new HashMap<>();
        knltbTeamMatchResults = new HashMap<>();
        knltbTeamsById = new HashMap<>();
    }

    /**
     * Builds the instance only when none exists, and returns the same object on every later call
     * until clear runs.
     */
    public static DataController getInstance() {
        if (dataController == null) {
            dataController = new DataController();
        }

        return dataController;
    }

    /**
     * Drops only the static reference and leaves this object's fields as they are. Code that still
     * holds the old instance keeps its data, while getInstance hands out a new, empty one.
     */
    public void clear() {
        dataController = null;
    }

    /*========*/
    /* SETUP */
    /*========*/

    public Date getLastLogin() {
        // A missing login time defaults to now and is stored, so later calls return that same Date
        // until setLastLogin replaces it.
        if (lastLogin == null) {
            lastLogin = new Date();
        }

        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getModuleAccessToken() {
        return moduleAccessToken;
    }

    public void setModuleAccessToken(String moduleAccessToken) {
        this.moduleAccessToken = moduleAccessToken;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public Membership getUserMembership() {
        return userMembership;
    }

    public void setUserMembership(Membership membership) {
        this.userMembership = membership;
    }

    public String getUserMembershipExternalReference() {
        // Returns the externalReference extra field as text through String.valueOf; for example, a
        // stored number 1234 gives "1234". It returns null when there is no membership, no extra
        // fields, or no such entry.
        if (userMembership != null && userMembership.getExtraFields() != null && userMembership.getExtraFields().get("externalReference") != null) {
            return String.valueOf(userMembership.getExtraFields().get("externalReference"));
        } else {
            return null;
        }
    }

    public AllUnitedUserData getAllunitedUserData() {
        return allUnitedUserData;
    }

    public void setAllunitedUserData(AllUnitedUserData allUnitedUserData) {
        // allUnitedUserData must be non-null, because getEvents is called on it below.
        this.allUnitedUserData = allUnitedUserData;
        // firstModuleEvents is shared with setFirstModuleEvents, so whichever of the two runs
        // first creates it.
        if (firstModuleEvents == null) {
            firstModuleEvents = new ArrayList<>();
        }
        for (Event event : allUnitedUserData.getEvents()) {
            // Each event gets a new random UUID that overwrites any id it had, and that UUID
            // becomes its allEvents key. Calling this again gives the same objects new ids, adds
            // them to firstModuleEvents a second time, and leaves the old keys in allEvents.
            event.set_id(UUID.randomUUID().toString());
            allEvents.put(event.get_id(), event);
            firstModuleEvents.add(event);
        }
    }

    public List<Group> getFavoriteTeams(){
        // Returns an empty list, never null, when there is no user data or no favourite teams.
        // Favourites that match no visible team are skipped.
        List<Group> teams = new ArrayList<>();
        if(allUnitedUserData == null || allUnitedUserData.getFavoriteTeams() == null){
            return teams;
        }
        for (FavoriteTeam team : allUnitedUserData.getFavoriteTeams()){
            // Each favourite is matched to a visible TEAM group through getGroupByFavoriteTeam,
            // which compares three codes.
            Group group = DataController.getInstance().getGroupByFavoriteTeam(team);
            if(group != null){
                teams.add(group);
            }
        }
        return teams;
    }

    public Customization getCustomization() {
        return customization;
    }

    public void setCustomization(Customization customization) {
        this.customization = customization;
    }

    /*=================*/
    /* MAIN NAVIGATION */
    /*=================*/

    public List<Module> getModules() {
        // Returns null rather than an empty list while modules is unset; getMenuModules and
        // hasAccessToModuleType both check for this.
        if (modules == null) {
            return null;
        }

        // Collects the modules this user can see, keeping the stored order: enabled modules
        // without groups, plus enabled group modules that share a group with the user.
        List<Module> groupModules = new ArrayList<>();
        for (Module module : modules) {
            // Ignore disabled modules
            if (!module.isEnabled()) {
                continue;
            }

            // Add enabled normal modules
            if (module.getGroups() == null || module.getGroups().size() == 0) {
                groupModules.add(module);
                continue;
            }

            // In case of group modules, check if user has the proper groups
            if (getUserMembership() != null && GroupHelper.getMembershipGroups(getUserMembership().get_id()) != null) {
                // A module is added when any of its group keys equals any of the user's group ids,
                // ignoring case. For example, module groups [A, B] and user groups [B, C] add the
                // module once, on B. The contains check stops a second add when several groups
                // match.
                for (Group group : GroupHelper.getMembershipGroups(getUserMembership().get_id())) {
                    for (KeyId groupKey : module.getGroups()) {
                        if (groupKey.get_id().equalsIgnoreCase(group.get_id()) && !groupModules.contains(module)) {
                            groupModules.add(module);
                            // break leaves only the inner loop, so the outer loop goes on through
                            // the remaining user groups, and contains keeps the module from being
                            // added twice.
                            break;
                        }
                    }
                }
            }
        }

        return groupModules;
    }

    public List<Module> getMenuModules() {
        // Starts from the user's visible modules and drops the NOTIFICATIONS, STATISTICS and
        // SPONSORS types, ignoring case. When modules or community is missing, it returns an empty
        // list.
        List<Module> allUserModules = getModules();
        List<Module> userModules = new ArrayList<>();

        if (allUserModules != null && community != null) {
            for (int i = 0; i < allUserModules.size(); i++) {
                // Every module reaching this point needs a non-null type, because equalsIgnoreCase
                // is called on it.
                if (allUserModules.get(i).getType().equalsIgnoreCase("NOTIFICATIONS")
                        || allUserModules.get(i).getType().equalsIgnoreCase("STATISTICS")
                        || allUserModules.get(i).getType().equalsIgnoreCase("SPONSORS")) {
                    continue;
                }

                // Members module is only shown for private communities
                if ((allUserModules.get(i).getType().equalsIgnoreCase("MEMBERS"))
                        && !community.isPrivate()) {
                    continue;
                }

                userModules.add(allUserModules.get(i));
            }
        }

        return userModules;
    }

    public boolean hasAccessToModuleType(String type) {
        // Checks only the modules getModules lets the user see, so a disabled module, or a group
        // module outside the user's groups, gives false.
        List<Module> modules = getModules();
        if (modules != null) {
            for (Module module : modules) {
                if (module.getType().equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    public Module getModule(String moduleId) {
        // Searches the full stored list, including disabled modules and group modules the user
        // cannot see, unlike getModules.
        if (moduleId != null && modules != null) {
            for (Module module : modules) {
                if (module.get_id().equalsIgnoreCase(moduleId)) {
                    return module;
                }
            }
        }

        return null;
    }

    public Module getModuleByType(String moduleType) {
        // Returns the first module of that type in stored order, skipping modules whose type is
        // null. Visibility to the user is not checked.
        if (modules != null) {
            for (Module module : modules) {
                if (module.getType() != null && module.getType().equalsIgnoreCase(moduleType)) {
                    return module;
                }
            }
        }

        return null;
    }

    public Module getModuleByPageId(String pageId) {
        // Returns the first module that lists the page id among its pages, ignoring case. A page
        // that belongs to no module gives null.
        if (modules != null) {
            for (Module module : modules) {
                if (module.getPages() != null) {
                    for (KeyId modulePageId : module.getPages()) {
                        if (modulePageId.get_id().equalsIgnoreCase(pageId)) {
                            return module;
                        }
                    }
                }
            }
        }

        return null;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    public void setModule(Module module) {
        // Replaces, in place, every stored module with the same id (ignoring case). A module with
        // a new id is not added, and nothing happens while modules is null.
        if (this.modules != null) {
            for (int i = 0; i < this.modules.size(); i++) {
                if (this.modules.get(i).get_id().equalsIgnoreCase(module.get_id())) {
                    this.modules.set(i, module);
                }
            }
        }
    }

    /*========*/
    /* FIRST MODULE EVENTS */
    private ArrayList<Event> firstModuleEvents;

    public void setFirstModuleEvents(List<Event> events) {
        // Appends rather than replaces, so each call adds to what earlier calls and
        // setAllunitedUserData stored.
        if (this.firstModuleEvents == null) {
            this.firstModuleEvents = new ArrayList<>();
        }

        this.firstModuleEvents.addAll(new ArrayList<>(events));
        // Unlike in setAllunitedUserData, events keep their own ids here. A later event with the
        // same id replaces the earlier one in allEvents, but both stay in firstModuleEvents.
        for (Event event : events) {
            allEvents.put(event.get_id(), event);
        }
    }

    public ArrayList<Event> getFirstModuleEvents() {
        // Returns null until setFirstModuleEvents or setAllunitedUserData has run.
        return firstModuleEvents;
    }

    /*==============*/
    /* GENERAL PAGES */
    /*============*/

    public void setEvents(List<Event> events) {
        // Adds or replaces events by id without removing older entries, so the map only grows for
        // the life of this instance.
        for (Event event : events) {
            allEvents.put(event.get_id(), event);
        }
    }

    public Event getEvent(String eventId) {
        // An exact, case-sensitive key lookup, unlike the list searches elsewhere in this class,
        // which ignore case.
        return allEvents.get(eventId);
    }

    public Page getPage(String pageId) {
        // Skips null pages and pages without ids, and returns the first page whose id matches
        // ignoring case. A null pageId gives null.
        if (pages != null && pageId != null) {
            for (Page page : pages) {
                if (page != null && page.get_id() != null && page.get_id().equalsIgnoreCase(pageId)) {
                    return page;
                }
            }
        }

        return null;
    }


    public void setPageNewsItem(String pageId, News news) {
        // Appends without checking for duplicates, so adding the same news item twice stores it
        // twice.
        if (pageNews.get(pageId) == null) {
            List<News> newsList = new ArrayList<>();
            newsList.add(news);
            pageNews.put(pageId, newsList);
        } else {
            pageNews.get(pageId).add(news);
        }
    }

    public List<News> getPageNews(String pageId) {
        return pageNews.get(pageId);
    }

    public News getPageNewsItem(String pageId, String newsId) {
        // Returns null when the page has no news or no item id matches newsId ignoring case.
        if (pageNews != null && pageNews.containsKey(pageId)) {
            for (News newsItem : pageNews.get(pageId)) {
                if (newsItem.get_id().equalsIgnoreCase(newsId)) {
                    return newsItem;
                }
            }
        }

        return null;
    }

    public void setPageDocuments(String pageId, List<Document> documents) {
        // Stores the caller's list itself, so later setPageDocument calls for this page append to
        // that same list object.
        pageDocuments.put(pageId, documents);
    }

    public void setPageDocument(String pageId, Document document) {
        // Creates the page's list on first use; otherwise appends to the list already there,
        // whether setPageDocuments or this method created it.
        if (pageDocuments.get(pageId) == null) {
            List<Document> savedDocuments = new ArrayList<>();
            savedDocuments.add(document);
            pageDocuments.put(pageId, savedDocuments);
        } else {
            pageDocuments.get(pageId).add(document);
        }
    }

    public List<Document> getPageDocuments(String pageId) {
        return pageDocuments.get(pageId);
    }

    public Document getPageDocument(String pageId, String documentId) {
        // Returns the first document whose id matches ignoring case, or null when the page has
        // none.
        if (pageDocuments != null && pageDocuments.containsKey(pageId)) {
            for (Document savedDocument : pageDocuments.get(pageId)) {
                if (savedDocument.get_id().equalsIgnoreCase(documentId)) {
                    return savedDocument;
                }
            }
        }

        return null;
    }

    public void setPageMediaAlbums(String pageId, List<MediaAlbum> mediaAlbums) {
        this.pageMediaAlbums.put(pageId, mediaAlbums);
    }

    public List<MediaAlbum> getPageMediaAlbums(String pageId) {
        return this.pageMediaAlbums.get(pageId);
    }

    public void removePageMediaAlbums(String pageId) {
        // Lets a caller drop a page's albums so the next setPageMediaAlbums starts fresh. The
        // album items in mediaAlbumItems are left untouched.
        this.pageMediaAlbums.remove(pageId);
    }

    public MediaAlbum getPageMediaAlbum(String albumId) {
        // Searches every page's albums by album id and returns the first match. Because HashMap
        // order is unspecified, either page can win when two pages hold the same album id. For the
        // matching page, the per-page lookup runs twice.
        if (pageMediaAlbums != null) {
            for (String pageId : pageMediaAlbums.keySet()) {
                if (getPageMediaAlbum(pageId, albumId) != null) {
                    return getPageMediaAlbum(pageId, albumId);
                }
            }
        }

        return null;
    }

    public MediaAlbum getPageMediaAlbum(String pageId, String albumId) {
        // Matches on getAlbumId, not get_id, whereas getStoredPageItem accepts either for a
        // MediaAlbum.
        if (pageMediaAlbums != null && pageMediaAlbums.get(pageId) != null) {
            for (MediaAlbum savedAlbum : pageMediaAlbums.get(pageId)) {
                if (savedAlbum.getAlbumId().equalsIgnoreCase(albumId)) {
                    return savedAlbum;
                }
            }
        }

        return null;
    }

    public void setMediaAlbumItems(String mediaAlbumId, List<MediaItem> mediaItems) {
        // Keyed by album id, so two pages sharing an album also share its items.
        this.mediaAlbumItems.put(mediaAlbumId, mediaItems);
    }

    public List<MediaItem> getMediaAlbumItems(String mediaAlbumId) {
        return this.mediaAlbumItems.get(mediaAlbumId);
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public void addStoredPageFeeds(String pageId, List<Feed> feeds) {
        // Replaces the page's feed list, unlike addStoredPage, which keeps the first list stored.
        this.pageFeeds.put(pageId, feeds);
    }

    public List<Feed> getStoredPageFeeds(String pageId) {
        return this.pageFeeds.get(pageId);
    }

    public void addStoredPage(String pageId, List<?> items) {
        // Keeps the first list stored for a page id; later calls with the same id leave it
        // unchanged.
        if (!storedPages.containsKey(pageId)) {
            storedPages.put(pageId, items);
        }
    }

    public List<?> getStoredPageItems(String pageId) {
        return storedPages.get(pageId);
    }

    public Object getStoredPageItem(String pageId, String itemId) {
        // Compares exact classes with getClass, so subclasses of these types are never matched.
        // Returns the first item whose id equals itemId ignoring case, or null.
        if (storedPages != null && storedPages.get(pageId) != null) {
            for (Object item : storedPages.get(pageId)) {
                if (item.getClass() == News.class && ((News) item).get_id().equalsIgnoreCase(itemId)) {
                    return item;
                }

                if (item.getClass() == Event.class && ((Event) item).get_id().equalsIgnoreCase(itemId)) {
                    return item;
                }

                if (item.getClass() == MediaAlbum.class) {
                    MediaAlbum mediaAlbum = (MediaAlbum) item;
                    // A media album matches on either its _id or its album id, with each checked
                    // for null before comparing.
                    if ((mediaAlbum.get_id() != null && mediaAlbum.get_id().equalsIgnoreCase(itemId)) || (mediaAlbum.getAlbumId() != null && mediaAlbum.getAlbumId().equalsIgnoreCase(itemId))) {
                        return item;
                    }
                }

                if (item.getClass() == Survey.class && ((Survey) item).get_id().equalsIgnoreCase(itemId)) {
                    return item;
                }
            }
        }

        return null;
    }

    public Page getPageByItemId(String itemId, String feedId) {

        if (this.pages != null) {
            // Checks each page's items and then its feeds before moving to the next page. An
            // earlier page that matches by feed therefore wins over a later page that matches by
            // item. A null feedId searches items only.
            for (Page page : pages) {
                if (page.getItems() != null) {
                    for (KeyId item : page.getItems()) {
                        if (item.get_id().equalsIgnoreCase(itemId)) {
                            return page;
                        }
                    }
                }

                if (feedId != null && page.getFeeds() != null) {
                    for (KeyId feed : page.getFeeds()) {
                        if (feed.get_id().equalsIgnoreCase(feedId)) {
                            return page;
                        }
                    }
                }
            }
        }

        return null;
    }

    public void setMoments(String key, List<Moment> moments) {
        // The first call copies the caller's list, so that list is not shared. Later calls append,
        // so storing 20 and then 20 more under one key gives 40.
        if (this.moments.get(key) == null) {
            this.moments.put(key, new ArrayList<Moment>(moments));
        } else {
            this.moments.get(key).addAll(moments);
        }
    }

    public ArrayList<Moment> getMoments(String key) {
        return moments.get(key);
    }

    public void removeMoments(String key) {
        // Lets a caller reset a key, so the next setMoments starts a new list instead of
        // appending.
        if (moments != null) {
            moments.remove(key);
        }
    }

    /*=================*/
    /* GENERAL MEMBERS */
    /*===============*/

    public void setMemberships(List<Membership> memberships) {
        this.memberships = memberships;
    }

    public List<Membership> getMemberships() {
        return this.memberships;
    }

    public Membership getMembership(String membershipId) {
        if (membershipId != null) {
            // Checks the user's own membership before the list, so that object is returned even
            // when memberships holds another entry with the same id.
            if (userMembership != null && userMembership.get_id().equalsIgnoreCase(membershipId)) {
                return userMembership;
            }

            if (memberships != null) {
                for (Membership membership : memberships) {
                    if (membership.get_id().equalsIgnoreCase(membershipId)) {
                        return membership;
                    }
                }
            }
        }

        return null;
    }

    public Membership getMembershipByExternalReference(String externalReference) {
        // Memberships whose externalReference reads as the text "null" through String.valueOf are
        // skipped, which covers a stored null value. A caller passing "null" therefore gets no
        // match.
        if (externalReference != null && memberships != null) {
            for (Membership membership : memberships) {
                if (membership.getExtraFields() != null && membership.getExtraFields().containsKey("externalReference") && !String.valueOf(membership.getExtraFields().get("externalReference")).equalsIgnoreCase("null") && String.valueOf(membership.getExtraFields().get("externalReference")).equalsIgnoreCase(externalReference)) {
                    return membership;
                }
            }
        }

        return null;
    }

    public List<Membership> getMembershipsForFamily(String familyCode) {
        // Collects the memberships whose scipioPeCode, read as text, equals familyCode ignoring
        // case, then sorts them by scipioPeOrder ascending.
        List<Membership> familyMemberships = new ArrayList<>();

        if (memberships != null) {
            for (Membership membership : memberships) {
                if (membership.getExtraFields() != null && membership.getExtraFields().containsKey("scipioPeCode")) {
                    String tmpScipioPeCode = String.valueOf(membership.getExtraFields().get("scipioPeCode"));

                    if (tmpScipioPeCode != null && tmpScipioPeCode.equalsIgnoreCase(familyCode)) {
                        // A missing order is written back into the membership's own extra fields
                        // as 0. These members then sort before any with a positive order, and the
                        // 0 stays on the membership after this call.
                        if (!membership.getExtraFields().containsKey("scipioPeOrder")) {
                            membership.getExtraFields().put("scipioPeOrder", 0);
                        }

                        familyMemberships.add(membership);
                    }
                }
            }

            // Sort memberships by 'scipioPeOrder'
            Collections.sort(familyMemberships, new Comparator<Membership>() {
                @Override
                public int compare(Membership o1, Membership o2) {
                    // Casts to Integer, so every scipioPeOrder value must be an Integer. Orders 2,
                    // 0, 1 sort as 0, 1, 2. Collections.sort is stable, so members with equal
                    // orders keep their order from memberships.
                    return ((Integer) o1.getExtraFields().get("scipioPeOrder")).compareTo((Integer) o2.getExtraFields().get("scipioPeOrder"));
                }
            });
        }

        return familyMemberships;
    }

    public List<Membership> getMembershipsForGroup(Group group) {
        // Each member is fetched again through getMembership, so for the user the userMembership
        // object is returned. Group member ids with no membership entry are dropped.
        List<Membership> membersForGroup = new ArrayList<>();
        if (memberships != null) {
            // EVENT and DISTRICT groups are matched in membership order, other groups in group membership order
            if (group.getPreferences() != null && (group.getPreferences().getType().equalsIgnoreCase("EVENT") || group.getPreferences().getType().equalsIgnoreCase("DISTRICT"))) {
                // The outer loop over memberships keeps the memberships order. For example,
                // memberships [A, B, C] with group members [C, A] give [A, C] here, but [C, A] in
                // the other branch.
                for (Membership membership : memberships) {
                    if (group.getGroupMemberships() != null && group.getGroupMemberships().size() > 0) {
                        for (GroupMembership groupMembership : group.getGroupMemberships()) {
                            if (membership.get_id().equalsIgnoreCase(groupMembership.get_id())) {
                                membersForGroup.add(getMembership(groupMembership.get_id()));
                                break;
                            }
                        }
                    }
                }
            } else {
                if (group.getGroupMemberships() != null && group.getGroupMemberships().size() > 0) {
                    // The outer loop over group memberships keeps the group's own member order.
                    for (GroupMembership groupMembership : group.getGroupMemberships()) {
                        for (Membership membership : memberships) {
                            if (membership.get_id().equalsIgnoreCase(groupMembership.get_id())) {
                                membersForGroup.add(getMembership(groupMembership.get_id()));
                                break;
                            }
                        }
                    }
                }
            }
        }

        return membersForGroup;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<Group> getGroupsByType(String groupType, boolean isUserGroup) {
        // With isUserGroup true, every group is returned whatever its type or visibility.
        // Otherwise a group passes when it has preferences, its type is null or equals groupType
        // ignoring case, and it is visible.
        List<Group> typeGroups = new ArrayList<>();

        if (groups != null) {
            for (Group group : groups) {
                if (isUserGroup) {
                    typeGroups.add(group);
                } else {
                    if (group.getPreferences() != null && (group.getPreferences().getType() == null || group.getPreferences().getType().equalsIgnoreCase(groupType)) && group.getPreferences().isGroupVisible()) {
                        typeGroups.add(group);
                    }
                }
            }
        }

        return typeGroups;
    }

    public List<Group> getGroupsByTypeForMembership(String groupType, String membershipId, boolean isUserGroup) {
        // Uses the same filter as getGroupsByType, limited to groups that list membershipId.
        // getGroupMembership looks each group up again by id, so the work grows with the square of
        // the group count.
        List<Group> typeGroups = new ArrayList<>();

        if (groups != null) {
            for (Group group : groups) {
                if (getGroupMembership(group.get_id(), membershipId) != null) {
                    if (isUserGroup) {
                        typeGroups.add(group);
                    } else {
                        if (group.getPreferences() != null && (group.getPreferences().getType() == null || group.getPreferences().getType().equalsIgnoreCase(groupType)) && group.getPreferences().isGroupVisible()) {
                            typeGroups.add(group);
                        }
                    }
                }
            }
        }

        return typeGroups;
    }

    // These include DEFAULT, DISTRICT and TEAM groups
    public List<Group> getGroupsVisible() {
        // A null type counts as a match, so untyped visible groups are included along with the
        // three named types.
        List<Group> visibleGroups = new ArrayList<>();

        if (groups != null) {
            for (Group group : groups) {
                if (group.getPreferences() != null && (group.getPreferences().getType() == null || group.getPreferences().getType().equalsIgnoreCase("DEFAULT") || group.getPreferences().getType().equalsIgnoreCase("DISTRICT") || group.getPreferences().getType().equalsIgnoreCase("TEAM")) && group.getPreferences().isGroupVisible()) {
                    visibleGroups.add(group);
                }
            }
        }

        return visibleGroups;
    }

    public List<Group> getSocieGroupsVisible() {
        // Narrower than getGroupsVisible: only visible groups that are untyped or of type DEFAULT.
        List<Group> visibleGroups = new ArrayList<>();

        if (groups != null) {
            for (Group group : groups) {
                if (group.getPreferences() != null && (group.getPreferences().getType() == null || group.getPreferences().getType().equalsIgnoreCase("DEFAULT")) && group.getPreferences().isGroupVisible()) {
                    visibleGroups.add(group);
                }
            }
        }

        return visibleGroups;
    }

    public List<Group> getTeamsVisible() {
        // Requires an explicit TEAM type, so untyped groups are left out here although the two
        // methods above include them.
        List<Group> visibleTeams = new ArrayList<>();

        if (groups != null) {
            for (Group group : groups) {
                if (group.getPreferences() != null && group.getPreferences().getType() != null && group.getPreferences().getType().equalsIgnoreCase("TEAM") && group.getPreferences().isGroupVisible()) {
                    visibleTeams.add(group);
                }
            }
        }

        return visibleTeams;
    }

    public Group getGroupByFavoriteTeam(FavoriteTeam team) {
        // The group needs all three codes present, each equal to the favourite team's code
        // ignoring case. The first visible team that matches is returned, or null if none does.
        for (Group group : getTeamsVisible()) {
            if (group.getExternalReferences() != null && group.getExternalReferences().getActivitycode() != null &&
                    group.getExternalReferences().getActivitycode().equalsIgnoreCase(team.getActivitycode()) &&
                    group.getExternalReferences().getActivitycatcode() != null &&
                    group.getExternalReferences().getActivitycatcode().equalsIgnoreCase(team.getActivitycatcode()) &&
                    group.getExternalReferences().getTeamcode() != null &&
                    group.getExternalReferences().getTeamcode().equalsIgnoreCase(team.getTeamcode())) {

                return group;
            }
        }

        return null;
    }

    /*===========*/
    /* ALLUNITED */
    /*=========*/

    public List<String[]> getSportsTypes() {
        // Builds one pair of activity code and activity name per activity name, ignoring case. For
        // example, two teams with activity X and codes X1 and X2 give the single pair [X1, X].
        List<String[]> visibleSportTypes = new ArrayList<>();

        for (Group group : getTeamsVisible()) {
            if (group.getExternalReferences() != null) {
                boolean addType = true;
                for (String[] activity : visibleSportTypes) {
                    if (activity[1] != null && activity[1].equalsIgnoreCase(group.getExternalReferences().getActivity())) {
                        addType = false;
                    }
                }

                if (addType) {
                    visibleSportTypes.add(new String[]{group.getExternalReferences().getActivitycode(), group.getExternalReferences().getActivity()});
                }
            }
        }

        // Sorts by activity name with case-sensitive compareTo, so every kept pair needs a
        // non-null name.
        Collections.sort(visibleSportTypes, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return a[1].compareTo(b[1]);
            }
        });

        return visibleSportTypes;
    }

    public List<Group> getGroupNamesBySportType(String sportType) {
        // Keeps the first visible team met for each display group name, then orders them by
        // display group order. The stable sort leaves equal orders in getTeamsVisible order.
        List<Group> groupNames = new ArrayList<>();

        for (Group group : getTeamsVisible()) {
            if (group.getExternalReferences() != null && group.getExternalReferences().getActivity().equalsIgnoreCase(sportType)) {
                boolean addGroupName = true;
                for (Group currentGroup : groupNames) {
                    if (currentGroup.getExternalReferences().getDisplaygroupname().equalsIgnoreCase(group.getExternalReferences().getDisplaygroupname())) {
                        addGroupName = false;
                        break;
                    }
                }

                if (addGroupName) {
                    groupNames.add(group);
                }
            }
        }

        Collections.sort(groupNames, new Comparator<Group>() {
            @Override
            public int compare(Group group1, Group group2) {
                if (group1.getExternalReferences().getDisplaygrouporder() < group2.getExternalReferences().getDisplaygrouporder()) {
                    return -1;
                } else if (group1.getExternalReferences().getDisplaygrouporder() > group2.getExternalReferences().getDisplaygrouporder()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return groupNames;
    }

    public List<Group> getGroupsByByActivityCode(String activityCode, String groupName) {
        // Returns every visible team with this activity code and display group name, ordered by
        // display team order. Each visible team needs external references with both values set.
        List<Group> groupNames = new ArrayList<>();

        for (Group group : getTeamsVisible()) {
            if (group.getExternalReferences() != null && group.getExternalReferences().getActivitycode().equalsIgnoreCase(activityCode) && group.getExternalReferences().getDisplaygroupname().equalsIgnoreCase(groupName)) {
                groupNames.add(group);
            }
        }

        Collections.sort(groupNames, new Comparator<Group>() {
            @Override
            public int compare(Group group1, Group group2) {
                if (group1.getExternalReferences().getDisplayteamorder() < group2.getExternalReferences().getDisplayteamorder()) {
                    return -1;
                } else if (group1.getExternalReferences().getDisplayteamorder() > group2.getExternalReferences().getDisplayteamorder()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return groupNames;
    }

    public List<Match> getMatchesUpcoming() {
        return matchesUpcoming;
    }

    public void setMatchesUpcoming(List<Match> matchesUpcoming) {
        this.matchesUpcoming = matchesUpcoming;
    }

    public List<Match> getMatchesPlayed() {
        return matchesPlayed;
    }

    public void setMatchesPlayed(List<Match> matchesPlayed) {
        this.matchesPlayed = matchesPlayed;
    }

    /**
     * Only stored and returned here.
     */
    private Match tmpMatch;

    public Match getTmpMatch() {
        return tmpMatch;
    }

    public void setTmpMatch(Match match) {
        tmpMatch = match;
    }

    public List<String> getActivityTypes() {
        // Lists each activity once, upcoming matches first and then played ones, in first-seen
        // order. contains uses equals, so names differing only in case are both kept.
        ArrayList<String> activityTypes = new ArrayList<>();

        if (matchesUpcoming != null) {
            for (Match match : matchesUpcoming) {
                if (!activityTypes.contains(match.getActivity())) {
                    activityTypes.add(match.getActivity());
                }
            }
        }
        if (matchesPlayed != null) {
            for (Match match : matchesPlayed) {
                if (!activityTypes.contains(match.getActivity())) {
                    activityTypes.add(match.getActivity());
                }
            }
        }

        return activityTypes;
    }

    public List<String[]> getTeamGroups() {
        // Builds unique pairs of activity code and display group name, compared ignoring case, in
        // getTeamsVisible order. Every visible team needs external references here.
        List<String[]> teamGroups = new ArrayList<>();

        for (Group group : getTeamsVisible()) {
            if (teamGroups.size() == 0) {
                teamGroups.add(new String[]{group.getExternalReferences().getActivitycode(), group.getExternalReferences().getDisplaygroupname()});
            } else {
                boolean addGroup = true;
                for (String[] teamGroup : teamGroups) {
                    if (teamGroup[0].equalsIgnoreCase(group.getExternalReferences().getActivitycode()) && teamGroup[1].equalsIgnoreCase(group.getExternalReferences().getDisplaygroupname())) {
                        addGroup = false;
                    }
                }

                if (addGroup) {
                    teamGroups.add(new String[]{group.getExternalReferences().getActivitycode(), group.getExternalReferences().getDisplaygroupname()});
                }

            }
        }

        return teamGroups;
    }

    /*===================*/
    /* MODULES AND GROUPS */
    /*==================*/

    public Group getGroup(String groupId) {
        // Returns the first group whose id matches ignoring case. A null or unknown groupId gives
        // null.
        if (groups != null) {
            for (Group group : groups) {
                if (group.get_id() != null && group.get_id().equalsIgnoreCase(groupId)) {
                    return group;
                }
            }
        }

        return null;
    }

    public void addGroup(Group group) {
        if (group == null) {
            return;
        }

        // Copies the list first, so callers holding the previous list do not see the change.
        // groups must already be set, because the copy needs a list.
        groups = new ArrayList<>(groups);
        // Entries with the same id (ignoring case) are removed before the new group is appended,
        // so a replaced group moves to the end of the list.
        for (int i = 0; i < groups.size(); i++) {
            Group tmpGroup = groups.get(i);
            if (tmpGroup.get_id().equalsIgnoreCase(group.get_id())) {
                groups.remove(i);
            }
        }

        groups.add(group);
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public List<Event> getUserEvents() {
        return userEvents;
    }

    public void setUserEvents(List<Event> userEvents) {
        this.userEvents = userEvents;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public List<Notification> getUserNotifications() {
        return userNotifications;
    }

    public void setUserNotifications(List<Notification> userNotifications) {
        this.userNotifications = userNotifications;
    }

    public GroupMembership getGroupMembership(String groupId, String membershipId) {
        // Returns null when the group is unknown or lists no membership with that id, ignoring
        // case.
        if (getGroup(groupId) != null && getGroup(groupId).getGroupMemberships() != null) {
            for (GroupMembership groupMembership : getGroup(groupId).getGroupMemberships()) {
                if (groupMembership.get_id() != null && groupMembership.get_id().equalsIgnoreCase(membershipId)) {
                    return groupMembership;
                }
            }
        }

        return null;
    }

    public List<ExtraField> getExtraFields() {
        return this.extraFields;
    }

    public ExtraField getExtraField(String extraFieldId) {
        // setExtraFields must have run first, because this loops over the list directly.
        for (ExtraField extraField : extraFields) {
            if (extraField.get_id().equalsIgnoreCase(extraFieldId)) {
                return extraField;
            }
        }

        return null;
    }

    public void setExtraFields(List<ExtraField> extraFields) {
        this.extraFields = extraFields;
    }

    public List<LadderLeague> getLadderLeagues() {
        return ladderLeagues;
    }

    public void setLadderLeagues(List<LadderLeague> ladderLeagues) {
        this.ladderLeagues = ladderLeagues;
    }

    public void addLadderLeagueStanding(LadderLeagueStanding ladderLeagueStanding) {
        // A standing without preferences is silently not stored.
        if (ladderLeagueStanding.getPreferences() != null) {
            ladderLeagueStandings.put(ladderLeagueStanding.getPreferences().getCoursecode(), ladderLeagueStanding);
        }
    }

    public LadderLeagueStanding getLadderLeagueStanding(String courseCode) {
        return ladderLeagueStandings.get(courseCode);
    }

    public AllUnitedTeam getAllUnitedTeam(String pageId) {
        return allUnitedTeams.get(pageId);
    }

    public void addAllUnitedTeam(String pageId, AllUnitedTeam allUnitedTeam) {
        // Stores by page id and replaces any team already stored for that page.
        if (allUnitedTeams == null) {
            allUnitedTeams = new HashMap<>();
        }

        allUnitedTeams.put(pageId, allUnitedTeam);
    }

    public TennisSearchAvailability getTennisSearchAvailability() {
        return tennisSearchAvailability;
    }

    public void setTennisSearchAvailability(TennisSearchAvailability tennisSearchAvailability) {
        this.tennisSearchAvailability = tennisSearchAvailability;
    }

    public Advertisement getAdvertisement(String moduleId) {
        // Collects the advertisements linked to this module that AdvertisementHelper.isVisible
        // accepts. Returns null when none are stored or none match.
        List<Advertisement> savedAdvertisements = new ArrayList<>();

        // Check for any advertisements for the requested module
        if (advertisements == null) {
            return null;
        }
        for (Advertisement savedAdvertisement : advertisements) {
            if (savedAdvertisement.getModules() != null && AdvertisementHelper.isVisible(savedAdvertisement)) {
                for (KeyId savedAdvertisementModule : savedAdvertisement.getModules()) {
                    if (savedAdvertisementModule.get_id().equalsIgnoreCase(moduleId)) {
                        savedAdvertisements.add(savedAdvertisement);
                        break;
                    }
                }
            }
        }

        // Return an advertisement at random
        if (savedAdvertisements.size() > 0) {
            // Picks one uniformly at random, so repeated calls can return different
            // advertisements; with three matches, each has a one-in-three chance.
            return savedAdvertisements.get(new Random().nextInt(savedAdvertisements.size()));
        }

        return null;
    }

    public void setAdvertisements(List<Advertisement> advertisements) {
        this.advertisements = advertisements;
    }

    /*==========*/
    /* DONATION */
    /*========*/

    private List<Donation> donations;

    public void setDonations(String moduleId, List<Donation> donations) {
        // Replaces the stored donations on every call, even when the new list holds none that pass
        // the date check.
        this.donations = new ArrayList<>();

        Module module = getModule(moduleId);
        // Defaults to 0 days when the module or its preferences are missing, which makes the
        // cutoff midnight today.
        int daysVisible = 0;
        if (module != null && module.getPreferences() != null) {
            daysVisible = module.getPreferences().getDaysVisible();
        }

        Calendar minVisibleDate = Calendar.getInstance();
        // Counts back daysVisible days from now, then sets the time to local midnight. With 7 days
        // on a Wednesday at 15:00, the cutoff is 00:00 on the previous Wednesday.
        minVisibleDate.add(Calendar.DAY_OF_YEAR, -daysVisible);
        minVisibleDate.set(Calendar.HOUR_OF_DAY, 0);
        minVisibleDate.set(Calendar.MINUTE, 0);
        minVisibleDate.set(Calendar.SECOND, 0);
        minVisibleDate.set(Calendar.MILLISECOND, 0);

        for (Donation donation : donations) {
            // Strictly after the cutoff, so a donation ending exactly at midnight on the cutoff
            // day is dropped. Every donation needs an end date.
            if (donation.getEndDate().after(minVisibleDate.getTime())) {
                this.donations.add(donation);
            }
        }
    }

    public List<Donation> getDonations() {
        return this.donations;
    }

    public Donation getDonation(String donationId) {
        // Returns null before setDonations has run, or when no donation id matches ignoring case.
        if (donations != null) {
            for (Donation savedDonation : donations) {
                if (savedDonation.get_id().equalsIgnoreCase(donationId)) {
                    return savedDonation;
                }
            }
        }

        return null;
    }

    public void setPledgeSettings(List<PledgeSettings> pledgeSettings) {
        this.pledgeSettings = pledgeSettings;
    }

    public PledgeSettings getPledgeSettings(String pledgeSettingsId) {
        if (pledgeSettings != null) {
            for (PledgeSettings savedPledgeSettings : pledgeSettings) {
                // Matches on getId, ignoring case.
                if (savedPledgeSettings.getId().equalsIgnoreCase(pledgeSettingsId)) {
                    return savedPledgeSettings;
                }
            }
        }

        return null;
    }

    /*==================================================*/
    /*  NEEDED TO CLEAR SELECTED DAYS ON MONTH CALENDAR */

    public void selectDayOnMonthView(FragmentEventsMonth fragmentEventsMonth) {
        // Remembers the last month view that selected a day. When a different view selects one,
        // the previous view's selection is cleared first, so only one view shows a selected day.
        // The same view selecting again changes nothing here.
        if (this.fragmentEventsMonth == null) {
            this.fragmentEventsMonth = fragmentEventsMonth;
        } else if (this.fragmentEventsMonth != fragmentEventsMonth) {
            // deselect day
            this.fragmentEventsMonth.clearSelectedDay();
            this.fragmentEventsMonth = fragmentEventsMonth;
        }
    }

    public void setRkkMember(RkkMember rkkMember) {
        this.rkkMember = rkkMember;
    }

    public RkkMember getRkkMember() {
        return rkkMember;
    }

    /*==================*/
    /* KNLTB and TENNIS */
    /*================*/

    public void setKnltbClubs(List<KnltbClub> knltbClubs) {
        this.knltbClubs = knltbClubs;
    }

    public KnltbClub getKnltbClub(String clubNumber) {
        // Returns the first club whose number matches ignoring case, or null before setKnltbClubs
        // has run.
        if (knltbClubs != null) {
            for (KnltbClub knltbClub : knltbClubs) {
                if (knltbClub.getClubNumber().equalsIgnoreCase(clubNumber)) {
                    return knltbClub;
                }
            }
        }

        return null;
    }

    public void setKnltbPlayers(String bondsNumber, List<KnltbPlayer> knltbPlayers) {
        this.knltbPlayers.put(bondsNumber, knltbPlayers);
    }

    public List<KnltbPlayer> getKnltbPlayers(String bondsNumber) {
        return knltbPlayers.get(bondsNumber);
    }

    public void setKnltbTeams(String bondsNumber, List<KnltbTeam> knltbTeams) {
        this.knltbTeamsByBondsNumber.put(bondsNumber, knltbTeams);
    }

    public List<KnltbTeam> getKnltbTeams(String bondsNumber) {
        return this.knltbTeamsByBondsNumber.get(bondsNumber);
    }

    public void setKnltbTournaments(String bondsNumbers, List<KnltbTournament> knltbTournaments) {
        // The key is stored exactly as given, so getKnltbTournaments must be called with the same
        // string.
        this.knltbTournamentsByBondsNumber.put(bondsNumbers, knltbTournaments);
    }

    public List<KnltbTournament> getKnltbTournaments(String bondsNumber) {
        return this.knltbTournamentsByBondsNumber.get(bondsNumber);
    }

    public KnltbTournament getKnltbTournamentById(String bondsNumber, String knltbTournamentId) {
        // Looks only within the list stored under this bonds number, matching tournament ids
        // ignoring case.
        if (knltbTournamentsByBondsNumber != null && knltbTournamentsByBondsNumber.get(bondsNumber) != null) {
            for (KnltbTournament knltbTournament : knltbTournamentsByBondsNumber.get(bondsNumber)) {
                if (knltbTournament.getId().equalsIgnoreCase(knltbTournamentId)) {
                    return knltbTournament;
                }
            }
        }

        return null;
    }

    public void setKnltbTournamentMatches(String tournamentGroup, List<KnltbTournamentMatch> knltbTournamentMatches) {
        this.knltbTournamentMatches.put(tournamentGroup, knltbTournamentMatches);
    }

    public List<KnltbTournamentMatch> getKnltbTournamentMatches(String tournamentGroup) {
        return this.knltbTournamentMatches.get(tournamentGroup);
    }

    public void setKnltbTeamStandings(String poolName, List<KnltbTeamStanding> teamStandings) {
        this.knltbTeamStandings.put(poolName, teamStandings);
    }

    public List<KnltbTeamStanding> getKnltbTeamStandings(String poolName) {
        return this.knltbTeamStandings.get(poolName);
    }

    public void setKnltbTeamMatchesProgram(String teamKey, List<KnltbTeamProgram> knltbTeamProgramMatches) {
        this.knltbTeamMatchesProgram.put(teamKey, knltbTeamProgramMatches);
    }

    public List<KnltbTeamProgram> getKnltbTeamMatchesProgram(String teamKey) {
        return this.knltbTeamMatchesProgram.get(teamKey);
    }

    public void setKnltbTeamMatchesPlayed(String teamKey, List<KnltbTeamMatch> knltbTeamMatchesPlayed) {
        this.knltbTeamMatchesPlayed.put(teamKey, knltbTeamMatchesPlayed);
    }

    public List<KnltbTeamMatch> getKnltbTeamMatchesPlayed(String teamKey) {
        return this.knltbTeamMatchesPlayed.get(teamKey);
    }

    public KnltbTeamMatch getKnltbTeamMatchPlayed(String matchId) {
        // Scans every team key's played list, in HashMap order, and returns the first match by id
        // ignoring case, or null.
        if (knltbTeamMatchesPlayed != null) {
            for (String key : knltbTeamMatchesPlayed.keySet()) {
                for (KnltbTeamMatch match : knltbTeamMatchesPlayed.get(key)) {
                    if(match.getId().equalsIgnoreCase(matchId)){
                        return match;
                    }
                }
            }
        }

        return null;
    }

    public void setKnltbTeamMatchResults(String matchResultKey, List<KnltbTeamMatchResult> knltbTeamMatchResults) {
        this.knltbTeamMatchResults.put(matchResultKey, knltbTeamMatchResults);
    }

    public List<KnltbTeamMatchResult> getKnltbTeamMatchResults(String matchResultKey) {
        return this.knltbTeamMatchResults.get(matchResultKey);
    }

    public void setKnltbTeam(String teamId, KnltbTeam knltbTeam) {
        // Replaces any team already stored under this id.
        this.knltbTeamsById.put(teamId, knltbTeam);
    }

    public KnltbTeam getKnltbTeam(String teamId) {
        return this.knltbTeamsById.get(teamId);
    }

    public void setKnltbClubTeams(String clubNumber, List<KnltbTeam> knltbTeams) {
        // Keyed by club number, separate from the teams stored by bonds number.
        this.knltbClubTeams.put(clubNumber, knltbTeams);
    }

    public List<KnltbTeam> getKnltbClubTeams(String clubNumber) {
        return this.knltbClubTeams.get(clubNumber);
    }
}
