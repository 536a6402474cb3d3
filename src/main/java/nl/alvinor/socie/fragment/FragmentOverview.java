/*
 * Builds the overview screen as a vertical stack of summary cards inside the LinearLayout
 * llOverview, which initWidgets clears and fills again on each pass. It adds, in order, the tennis
 * announcement and event cards, then at most one prompt card (push, avatar or notification
 * settings), an advertisement, and then news, social, media, moments and favourite team cards in
 * menu-module order. Cards come from data cached in the DataController singleton. When that cache
 * is empty, a VolleyFeedLoader request is started with this fragment as its target, and the
 * matching public on...Result method adds the card later, but only if the fragment is still
 * attached. Cards added after a request are tagged with a module or group id, so a second result
 * replaces the card instead of adding a copy. Prompt dismissals are stored as timestamps in the
 * default SharedPreferences under keys that start with the membership id.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.ActDetailEvent;
import nl.alvinor.socie.ActDetailMediaAlbum;
import nl.alvinor.socie.ActDetailMoment;
import nl.alvinor.socie.ActDetailNews;
import nl.alvinor.socie.ActDetailTeam;
import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.ActMembershipNotificationsSettings;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActUserMembershipEdit;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.WidgetEventHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.CommentCount;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Several click handlers and result callbacks cast getActivity() to ActMain without checking, so
 * this fragment must be hosted by ActMain.
 */
public class FragmentOverview extends Fragment {

    /**
     * Resolved from the fragment arguments in readBundle. It stays null if the arguments are
     * missing or the id is unknown, and in that case onViewCreated returns before building
     * anything. It is later used for the advertisement card and for reloading after the tennis
     * status changes.
     */
    private nl.alvinor.socie.model.Module module;
    private LinearLayout llOverview;
    /**
     * Set when the push prompt card is added. onResume checks it to rebuild all cards, so the
     * prompt conditions are checked again after the user comes back.
     */
    private boolean isPushNotificationWidgetVisible = false;
    /**
     * Same role as the push flag, but for the avatar prompt. The user may have set an avatar in
     * the profile editor that this card opens.
     */
    private boolean isAvatarWidgetVisible = false;
    /**
     * Pairs of {reference key, reference id}, for example {"moment_id", id}. The list is created
     * again on each initWidgets pass and filled by the news and moments cards. It stays null until
     * the first pass, so updateCommentCounts does nothing before then.
     */
    private ArrayList<String[]> commentCountIds;
    /**
     * The last scrollY seen by the scroll listener. The next event compares against it to tell
     * scrolling up from scrolling down.
     */
    private int scrollPosition = 0;
    /**
     * Kept in a field so onDestroyView can remove this exact listener instance from the scroll
     * view's ViewTreeObserver.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    /**
     * Only the module id goes into the arguments. The Module object is looked up again in
     * readBundle, so a fragment recreated from its arguments finds its module again.
     */
    public static FragmentOverview newInstance(String moduleId) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        FragmentOverview fragment = new FragmentOverview();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null bundle leaves module as it is, which is null on a fresh instance.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read here, so module is resolved every time a view is created, not only
        // once per fragment instance.
        this.readBundle(getArguments());
        // With no module, the method returns before installing the refresh and scroll listeners,
        // and the header and cards are left as they are in the layout.
        if (this.module == null) {
            return;
        }

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh does not reload the cards in place. It starts the splash screen with
        // CLEAR_TASK and NEW_TASK, which ends the current task, so all data is loaded again from
        // the start. The refresh spinner is never stopped here because this screen goes away.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent i = new Intent(getActivity(), ActSplashscreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        // The secondary color serves as the scroll background and as the solid end of the header
        // gradient, so the header image fades into the page.
        int secondaryColor = ColorHelper.getSecondaryColor(getContext());
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        scrollView.setBackgroundColor(secondaryColor);
        // Controls the floating action button from the scroll direction. It is shown at the top
        // (scrollY <= 0) or when the previous position is larger than the current one, which means
        // scrolling up. For example, going from 300 to 250 shows it, and going from 250 to 300
        // hides it.
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The listener can fire while the fragment is detached or hosted elsewhere. The
                // null and instanceof checks prevent a crash when casting to ActMain.
                if (getActivity() != null && getActivity() instanceof ActMain) {
                    int scrollY = scrollView.getScrollY();
                    boolean showFloatingButton;
                    if (scrollY <= 0) {
                        showFloatingButton = true;
                    } else if (scrollPosition > scrollY || scrollPosition > scrollY) {
                        showFloatingButton = true;
                    } else {
                        showFloatingButton = false;
                    }
                    ((ActMain) getActivity()).toggleFloatingActionButton(showFloatingButton);
                    // Saved after the decision so the next event is compared with this position.
                    scrollPosition = scrollY;
                }
            }
        };
        // Added to the tree observer rather than set on the ScrollView. This is why onDestroyView
        // has to remove it by hand.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        SimpleDraweeView imgHeader = (SimpleDraweeView) view.findViewById(R.id.imgHeader);
        // FileHelper is scoped to the current community id. The header picture is read from the
        // locally stored file named overview_picture_LAND1024.
        FileHelper fileHelper = new FileHelper(getContext(), DataController.getInstance().getCommunity().get_id());

        Bitmap bitmap = fileHelper.getBitmap("overview_picture_LAND1024");
        // The header appears only when the image view exists and the bitmap could be read.
        // Otherwise the whole header container is hidden, so the cards start at the top.
        if (imgHeader != null && bitmap != null) {
            imgHeader.setImageBitmap(bitmap);

            int transparentColor = getResources().getColor(R.color.transparent);
            // BOTTOM_TOP runs from the first color at the bottom to the second at the top. The
            // overlay is solid secondary color at the bottom edge and transparent at the top.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{
                            secondaryColor,
                            transparentColor
                    });
            ImageView imgHeaderOverlay = (ImageView) view.findViewById(R.id.imgHeaderOverlay);
            if(imgHeaderOverlay != null) {
                imgHeaderOverlay.setImageDrawable(gradientDrawable);
            }
        } else {
            View rlHeader = view.findViewById(R.id.rlHeader);
            rlHeader.setVisibility(View.GONE);
        }

        llOverview = (LinearLayout) view.findViewById(R.id.llOverview);
        // Cards are built only if the layout contains llOverview. Every widget method adds its
        // card to this container.
        if (llOverview != null) {
            this.initWidgets();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onViewCreated. It rebuilds only when a push or avatar
        // prompt was shown, so a prompt the user has dealt with elsewhere is checked again.
        // Comment counters are re-requested on every resume while the fragment is attached.
        if (isFragmentUIActive()) {
            if (this.isPushNotificationWidgetVisible) {
                this.initWidgets();
            } else if (this.isAvatarWidgetVisible) {
                this.initWidgets();
            }
            this.updateCommentCounts();
        }
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The listener is removed from the observer of the scroll view in the current view. The
        // isAlive check is needed because calling remove on a dead ViewTreeObserver throws
        // IllegalStateException.
        if (view != null && scrollChangedListener != null) {
            ViewTreeObserver observer = view.findViewById(R.id.scrollView).getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollChangedListener);
            }
        }
        // Cleared so a later onDestroyView without a new onViewCreated does not try to remove a
        // listener again.
        scrollChangedListener = null;
        super.onDestroyView();
    }

    // -- Widgets ---------- ---------- ---------- ---------- ---------- //

    private void initWidgets() {
        // Every prompt key below starts with the membership id. Without a membership no card is
        // built, and llOverview keeps whatever it already shows.
        if (DataController.getInstance().getUserMembership() == null) {
            return;
        }

        // Clears all cards so that repeated passes from onResume, onModuleResult,
        // onMembershipResult or onActivityResult do not stack copies. Results from requests still
        // in flight may add tagged cards after this.
        llOverview.removeAllViews();

        // Modules

        List<nl.alvinor.socie.model.Module> modules = DataController.getInstance().getMenuModules();

        // Announcement Tennis

        for (nl.alvinor.socie.model.Module module : modules) {
            // Only the first OVERVIEW module in the menu list supplies the tennis announcement.
            // Likewise, only the first EVENTS module gets an event card.
            if (module.getType().equalsIgnoreCase("OVERVIEW")) {
                this.initAnnouncementTennisWidget(module);
                break;
            }
        }

        for (nl.alvinor.socie.model.Module module : modules) {
            if (module.getType().equalsIgnoreCase("EVENTS")) {
                this.initEventWidget(module);
                break;
            }
        }

        // Push notification

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Each value is the time in milliseconds at which the user dismissed that prompt. A
        // missing key gives 0, so a user who never dismissed a prompt is checked against the epoch
        // timestamp.
        long pushPrompt = prefs.getLong(DataController.getInstance().getUserMembership().get_id() + "_notification_prompted", 0L);
        long pushSettingsPrompt = prefs.getLong(DataController.getInstance().getUserMembership().get_id() + "_notification_settings_prompted", 0L);
        long avatarPrompt = prefs.getLong(DataController.getInstance().getUserMembership().get_id() + "_avatar_prompted", 0L);
        // At most one prompt card is shown per pass, in priority order: enable push, then add an
        // avatar, then review notification settings. Only the first two set the flags that make
        // onResume rebuild.
        if (!DataController.getInstance().getUserMembership().getPreferences().isPushEnabled() && DateHelper.isMoreThanMonthAgo(new Date(pushPrompt))) {
            this.isPushNotificationWidgetVisible = true;
            this.initPushNotificationWidget();
        } else if (MembershipHelper.getAvatarUrl(getContext(), DataController.getInstance().getUserMembership(), true) == null && DateHelper.isMoreThanMonthAgo(new Date(avatarPrompt))) {
            this.isAvatarWidgetVisible = true;
            this.initAvatarWidget();
        } else if (DataController.getInstance().getUserMembership().getPreferences().isPushEnabled() && ModuleHelper.getFollowableModules().size() > 0 && DateHelper.isMoreThanMonthAgo(new Date(pushSettingsPrompt))) {
            this.initPushNotificationSettingsWidget();
        }

        // The advertisement card appears only if a SPONSORS module exists. It is then filled using
        // this fragment's own module id, not the sponsor module's id.
        nl.alvinor.socie.model.Module sponsorModule = DataController.getInstance().getModuleByType("SPONSORS");
        if (sponsorModule != null) {
            initAdvertisementWidget();
        }

        // Pages

        commentCountIds = new ArrayList<>();
        // Page-based cards (news, social, media) need a first page reference in the module.
        // Moments and teams do not use pages. Cards that wait on a request are added when their
        // result arrives, so they can end up in a different order than the menu modules.
        for (nl.alvinor.socie.model.Module module : modules) {
            if (module.getType().equalsIgnoreCase("NEWS")) {
                if (module != null && module.getPages() != null && module.getPages().size() > 0 && module.getPages().get(0) != null) {
                    this.initNewsWidget(module);
                }
            }
            if (module.getType().equalsIgnoreCase("SOCIAL")) {
                if (module != null && module.getPages() != null && module.getPages().size() > 0 && module.getPages().get(0) != null) {
                    this.getSocialItems(module);
                }
            }
            if (module.getType().equalsIgnoreCase("MEDIA")) {
                if (module != null && module.getPages() != null && module.getPages().size() > 0 && module.getPages().get(0) != null) {
                    this.getMediaItems(module);
                }
            }
            if (module.getType().equalsIgnoreCase("MOMENTS")) {
                this.getMoments(module);
            }
            if (module.getType().equalsIgnoreCase("TEAMS")) {
                // Favourite team cards are only attempted when AllUnited user data with a
                // favourite teams list has been loaded.
                if (DataController.getInstance().getAllunitedUserData() != null && DataController.getInstance().getAllunitedUserData().getFavoriteTeams() != null) {
                    this.getFavoriteTeams(module);
                }
            }
        }
    }

    private void initAnnouncementTennisWidget(final nl.alvinor.socie.model.Module module) {
        // There is no card when the module has no tennis announcement or it is disabled.
        if (module.getAnnouncementWidgetTennis() == null || !module.getAnnouncementWidgetTennis().isEnabled()) {
            return;
        }

        final LinearLayout viewAnnouncement = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_announcement_tennis, llOverview, false);

        LinearLayout llAnnouncement = (LinearLayout) viewAnnouncement.findViewById(R.id.llAnnouncement);
        TextView tvLabel = (TextView) viewAnnouncement.findViewById(R.id.tvLabel);
        TextView tvSub = (TextView) viewAnnouncement.findViewById(R.id.tvSub);
        TextView tvIcon = (TextView) viewAnnouncement.findViewById(R.id.tvIcon);

        // A closed status opens again on a later day, unless it was set manually
        if (!module.getAnnouncementWidgetTennis().isOpenedManually() && !module.getAnnouncementWidgetTennis().isOpened()) {
            // Example: a status closed automatically yesterday shows as open today. The change is
            // made only on the in-memory module object by setOpened(true); this method does not
            // save it.
            if (!DateHelper.onSameDay(new Date(), module.getAnnouncementWidgetTennis().getModified())) {
                module.getAnnouncementWidgetTennis().setOpened(true);
            }
        }

        // An open status gets a green background and no subtitle. A closed status gets a gray
        // background, the closed text, and the date it was last changed.
        if (module.getAnnouncementWidgetTennis().isOpened()) {
            llAnnouncement.setBackgroundResource(R.drawable.bg_rounded_green);
            tvLabel.setText(module.getAnnouncementWidgetTennis().getTextOpen());
            tvSub.setVisibility(View.GONE);
        } else {
            llAnnouncement.setBackgroundResource(R.drawable.bg_rounded_gray);
            tvLabel.setText(module.getAnnouncementWidgetTennis().getTextClosed());
            tvSub.setText(getString(R.string.common_last_modified_on, DateHelper.getSimpleDateFormat(getContext(), module.getAnnouncementWidgetTennis().getModified())));
        }

        // A user may edit the status if they have the global admin role or belong to any group
        // listed on the widget. The loop stops at the first group membership found.
        boolean admin = false;
        if (SocieAuthHandler.getInstance().hasRole("admin")) {
            admin = true;
        } else if (module.getAnnouncementWidgetTennis().getGroups() != null) {
            String user_id = DataController.getInstance().getUserMembership().get_id();
            for (KeyId group_id : module.getAnnouncementWidgetTennis().getGroups()) {
                if (DataController.getInstance().getGroupMembership(group_id.get_id(), user_id) != null) {
                    admin = true;
                    break;
                }
            }
        }

        // Only editors get the gear icon and a click handler. The handler passes this fragment and
        // the module to the dialog in ActMain. For other users the card cannot be clicked.
        if (admin) {
            tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            tvIcon.setText(R.string.fa_gear);
            llAnnouncement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActMain) getActivity()).showAnnouncementWidgetDialog(FragmentOverview.this, module);
                }
            });
        }

        llOverview.addView(viewAnnouncement);
    }

    /**
     * Public entry point after the tennis status has been changed. It reloads this fragment's
     * module through a loader targeting this fragment and logs an analytics event. onModuleResult
     * then rebuilds the cards from the fresh data.
     */
    public void onSetAnnouncementWidgetTennis() {
        new VolleyFeedLoader(this, getContext()).getModule(module.get_id());
        UtilAnalytics.logEvent(getContext(), "Tennis Status Changed");
    }

    public void onModuleResult() {
        // Callbacks can arrive after the activity has finished, so they are dropped. The progress
        // bar is reset even when the fragment is no longer added, but cards are rebuilt only while
        // it is attached.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ((ActMain) getActivity()).setProgressBarLoading(false);

        if (isFragmentUIActive()) {
            this.initWidgets();
        }
    }

    /**
     * Builds a two-column agenda: events of the first upcoming day go in llEvents1, and events of
     * the next distinct day go in llEvents2. It also has an optional line for an ongoing event.
     */
    private void initEventWidget(final nl.alvinor.socie.model.Module eventModule) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final LinearLayout viewEvent = (LinearLayout) inflater.inflate(R.layout.widget_module_event, llOverview, false);

        TextView tvName = (TextView) viewEvent.findViewById(R.id.tvName);
        tvName.setText(eventModule.getName());
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActMain) getActivity()).openModule(eventModule);
            }
        });

        // The divider and the second day label start hidden. They are shown only once the loop
        // reaches an event on a second day.
        viewEvent.findViewById(R.id.viewDivider).setVisibility(View.GONE);
        viewEvent.findViewById(R.id.tvDay2).setVisibility(View.GONE);

        LinearLayout llEvents1 = (LinearLayout) viewEvent.findViewById(R.id.llEvents1);
        // Both event lists are emptied before filling, so children defined in the layout do not
        // mix with real rows.
        llEvents1.removeAllViews();
        LinearLayout llEvents2 = (LinearLayout) viewEvent.findViewById(R.id.llEvents2);
        llEvents2.removeAllViews();


        // Add ongoing event
        TextView tvOngoing = (TextView) viewEvent.findViewById(R.id.tvOngoing);
        if(tvOngoing != null){
            // The ongoing event line is hidden when WidgetEventHelper reports no ongoing event.
            // Clicking it opens that event's detail screen.
            final Event ongoingEvent = WidgetEventHelper.getOngoingEvent();
            if(ongoingEvent != null){
                tvOngoing.setText(ongoingEvent.getName());
                tvOngoing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), ActDetailEvent.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("event_id", ongoingEvent.get_id());
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });

            } else {
                tvOngoing.setVisibility(View.GONE);
            }
        }



        // Add upcoming events
        List<Event> upcomingEvents = WidgetEventHelper.getUpcomingEvents();
        // With no upcoming events the method returns before addView. In that case the whole card
        // is left out, even if an ongoing event was found.
        if (upcomingEvents.size() <= 0) {
            return;
        }

        // day counts how many times the begin day changed between consecutive events. Example:
        // events Mon 10:00, Mon 14:00, Tue 09:00, Wed 12:00. Both Monday events go to column 1,
        // Tuesday raises day to 1 and goes to column 2, and Wednesday raises it to 2, which ends
        // the loop.
        int day = 0;
        for (int j = 0; j < upcomingEvents.size(); j++) {
            final Event event = upcomingEvents.get(j);
            if (event == null) {
                continue;
            }

            // The first column's day label comes from the first list entry. If that entry is null,
            // the continue above skips it and the label is not set.
            if (j == 0) {
                TextView tvDay1 = (TextView) viewEvent.findViewById(R.id.tvDay1);
                if (tvDay1 != null) {
                    tvDay1.setText(DateHelper.getDay(getContext(), upcomingEvents.get(j).getBeginDate()));
                }
            }

            // Each event is compared with the one just before it in the list, so grouping by day
            // relies on the list order.
            if (j > 0 && !DateHelper.onSameDay(upcomingEvents.get(j - 1).getBeginDate(), event.getBeginDate())) {
                day++;
                if (2 <= day) {
                    break;
                }
                viewEvent.findViewById(R.id.viewDivider).setVisibility(View.VISIBLE);
                TextView tvDay2 = (TextView) viewEvent.findViewById(R.id.tvDay2);
                if (tvDay2 != null) {
                    tvDay2.setVisibility(View.VISIBLE);
                    tvDay2.setText(DateHelper.getDay(getContext(), upcomingEvents.get(j).getBeginDate()));
                }
            }

            LinearLayout viewEventItem = (LinearLayout) inflater.inflate(R.layout.adapter_view_label_value, viewEvent, false);
            // A start time is shown only for events that have a begin date and do not span more
            // than one day. Otherwise the label is INVISIBLE rather than GONE, so it keeps its
            // space and the names stay aligned.
            if (event.getBeginDate() != null && !DateHelper.moreThenOneDay(event.getBeginDate(), event.getEndDate())) {
                ((TextView) viewEventItem.findViewById(R.id.tvLabel)).setText(DateHelper.getTimeOfDate(event.getBeginDate()));
            } else {
                viewEventItem.findViewById(R.id.tvLabel).setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(event.getName())) {
                ((TextView) viewEventItem.findViewById(R.id.tvValue)).setText(event.getName());
            } else {
                viewEventItem.findViewById(R.id.tvValue).setVisibility(View.GONE);
            }
            // Events that have already ended are grayed out. Events running right now get the
            // default label color and a medium-weight name.
            if (event.getEndDate() != null && event.getEndDate().before(new Date())) {
                ((TextView) viewEventItem.findViewById(R.id.tvValue)).setTextColor(getResources().getColor(R.color.txt_light_gray));
            }
            if (event.getEndDate() != null && event.getBeginDate() != null && event.getBeginDate().before(new Date()) && event.getEndDate().after(new Date())) {
                ((TextView) viewEventItem.findViewById(R.id.tvLabel)).setTextColor(getResources().getColor(R.color.txt_default));
                ((TextView) viewEventItem.findViewById(R.id.tvValue)).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }

            viewEventItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), ActDetailEvent.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("event_id", event.get_id());
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });

            // At this point day can only be 0 or 1, because reaching 2 breaks the loop earlier.
            if (day == 0) {
                ((LinearLayout) viewEvent.findViewById(R.id.llEvents1)).addView(viewEventItem);
            } else if (day == 1) {
                ((LinearLayout) viewEvent.findViewById(R.id.llEvents2)).addView(viewEventItem);
            }
        }

        llOverview.addView(viewEvent);
    }

    private void initPushNotificationWidget() {
        // The "No" button hides the card and records the dismissal time. The "Yes" button enables
        // push and starts the server update chain.
        final LinearLayout viewPushNotification = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_module_push_notification, llOverview, false);
        TextView tvMessage = (TextView) viewPushNotification.findViewById(R.id.tvMessage);
        if (tvMessage != null) {
            tvMessage.setText(getString(R.string.overview_push_notification_message, getString(R.string.app_name)));
        }
        viewPushNotification.findViewById(R.id.btnPushNotificationNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                // The timestamp key matches the one initWidgets reads, so this prompt stays away
                // until DateHelper.isMoreThanMonthAgo accepts the stored time.
                editor.putLong(DataController.getInstance().getUserMembership().get_id() + "_notification_prompted", new Date().getTime());
                editor.apply();
                viewPushNotification.setVisibility(View.GONE);
            }
        });
        viewPushNotification.findViewById(R.id.btnPushNotificationYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                MembershipPreferences newMembershipPreferences = DataController.getInstance().getUserMembership().getPreferences();
                // Push is switched on in the preferences taken from the cached membership. They
                // are then sent through a loader targeting this fragment.
                // updateMembershipPreferencesResult and onMembershipResult handle the rest of that
                // chain.
                newMembershipPreferences.setPushEnabled(true);

                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(FragmentOverview.this, getContext());
                volleyFeedLoader.updateMembershipPreferences(newMembershipPreferences);
            }
        });

        llOverview.addView(viewPushNotification);
    }

    private void initPushNotificationSettingsWidget() {
        // Reuses the push prompt layout with settings-specific title, message and button text.
        final LinearLayout viewPushNotification = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_module_push_notification, llOverview, false);
        ((TextView) viewPushNotification.findViewById(R.id.tvTitle)).setText(R.string.overview_push_notification_settings_title);
        ((TextView) viewPushNotification.findViewById(R.id.tvMessage)).setText(R.string.overview_push_notification_settings_message);
        ((TextView) viewPushNotification.findViewById(R.id.btnPushNotificationYes)).setText(R.string.overview_push_notification_settings_enable);
        viewPushNotification.findViewById(R.id.btnPushNotificationNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Both buttons store the same settings-prompt timestamp, so this card stays away
                // afterwards whichever the user chooses. Only "No" hides it at once.
                editor.putLong(DataController.getInstance().getUserMembership().get_id() + "_notification_settings_prompted", new Date().getTime());
                editor.apply();
                viewPushNotification.setVisibility(View.GONE);
            }
        });
        viewPushNotification.findViewById(R.id.btnPushNotificationYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(DataController.getInstance().getUserMembership().get_id() + "_notification_settings_prompted", new Date().getTime());
                editor.apply();
                startActivity(new Intent(getActivity(), ActMembershipNotificationsSettings.class));
            }
        });

        llOverview.addView(viewPushNotification);
    }

    public void updateMembershipPreferencesResult() {
        // After the preferences update, the membership is fetched again so the cached copy
        // reflects push being enabled.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getUserMembership();
    }

    /**
     * Public handler for the refreshed membership. It rebuilds all cards, which drops the push
     * prompt once push is enabled, and shows a confirmation toast. If the fragment is no longer
     * attached, nothing is done.
     */
    public void onMembershipResult() {
        if (!isFragmentUIActive()) {
            return;
        }
        this.initWidgets();
        Toast.makeText(getContext(), R.string.overview_push_notification_toast, Toast.LENGTH_SHORT).show();
    }

    private void initAvatarWidget() {
        // The "No" button records the avatar-prompt time and hides the card. The "Yes" button
        // opens the membership editor. onResume then rebuilds the cards because
        // isAvatarWidgetVisible is set.
        final LinearLayout viewAvatar = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_module_avatar, llOverview, false);
        viewAvatar.findViewById(R.id.btnAvatarNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(DataController.getInstance().getUserMembership().get_id() + "_avatar_prompted", new Date().getTime());
                editor.apply();

                viewAvatar.setVisibility(View.GONE);
            }
        });
        viewAvatar.findViewById(R.id.btnAvatarYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                startActivity(new Intent(getActivity(), ActUserMembershipEdit.class));
            }
        });

        llOverview.addView(viewAvatar);
    }

    /**
     * Shows up to two items from the news page items already stored in DataController. No request
     * is made here, so a page with nothing cached gets no card.
     */
    private void initNewsWidget(final nl.alvinor.socie.model.Module module) {
        final Page page = DataController.getInstance().getPage(module.getPages().get(0).get_id());
        if (page == null) {
            return;
        }

        // Stored page items are untyped, so this cast assumes the first page of a NEWS module
        // holds News objects.
        List<News> pageItems = (List<News>) DataController.getInstance().getStoredPageItems(page.get_id());
        if (pageItems == null || pageItems.size() == 0) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout viewNews = (LinearLayout) inflater.inflate(R.layout.widget_module_news, llOverview, false);

        TextView tvName = (TextView) viewNews.findViewById(R.id.tvName);
        tvName.setText(module.getName());
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActMain) getActivity()).openModule(module);
            }
        });

        // i counts list entries used, including nulls, so a null uses up one of the two slots.
        // Example: [null, A, B] shows only A. After the increment, i is 1 for the first entry and
        // 2 for the second, which decides whether a divider goes before the row.
        int i = 0;
        for (final News news : pageItems) {
            if (2 <= i) {
                break;
            } else {
                i++;
            }
            if (news == null) {
                continue;
            }

            LinearLayout llNews = (LinearLayout) inflater.inflate(R.layout.adapter_view_news, viewNews, false);

            if (!TextUtils.isEmpty(news.getTitle())) {
                ((TextView) llNews.findViewById(R.id.tvName)).setText(news.getTitle());
            } else {
                llNews.findViewById(R.id.tvName).setVisibility(View.GONE);
            }
            if (news.getCreated() != null) {
                ((TextView) llNews.findViewById(R.id.tvSub)).setText(DateHelper.getSimpleDateFormat(getContext(), news.getCreated()));
                LabelHelper.setTextColor(getContext(), news.getCreated(), (TextView) llNews.findViewById(R.id.tvSub));
            } else {
                llNews.findViewById(R.id.tvSub).setVisibility(View.GONE);
            }

            // A comment counter is shown only where commenting is allowed. The counter TextView is
            // tagged with the news id so onCommentCountResult can find it with findViewWithTag.
            // The pair is also recorded so onResume can ask for the count again.
            if (CommentHelper.canCommentOnNewsItem(module, news)) {
                String[] commentCountId = {"news_id", news.get_id()};
                commentCountIds.add(commentCountId);

                llNews.findViewById(R.id.tvComments).setTag(news.get_id());
                getCommentCount("news_id", news.get_id());
            }

            // The thumbnail of the first attached image takes priority over the item's image URL.
            // With neither, a faded launcher icon is shown centered so the row keeps its shape.
            String image = news.getImageUrl();
            if (news.getImages() != null && news.getImages().size() > 0 && news.getImages().get(0) != null) {
                image = ImageHelper.getThumbImageById(getContext(), news.getImages().get(0).get_id());
            }

            SimpleDraweeView imageView = (SimpleDraweeView) llNews.findViewById(R.id.imgPhoto);
            if (image != null) {
                imageView.setAlpha(1.0f);
                imageView.setImageURI(image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setAlpha(0.25f);
                imageView.setImageResource(R.mipmap.ic_launcher);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            llNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), ActDetailNews.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("module_id", module.get_id());
                    bundle.putString("page_id", page.get_id());
                    bundle.putString("news_id", news.get_id());
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });
            if(i > 1) {
                View view = inflater.inflate(R.layout.view_divider, viewNews, false);
                ((LinearLayout) viewNews.findViewById(R.id.llNews)).addView(view);
            }
            ((LinearLayout) viewNews.findViewById(R.id.llNews)).addView(llNews);
        }

        llOverview.addView(viewNews);
    }

    /**
     * For the first page of a SOCIAL module: if items are cached, the card is built right away.
     * Otherwise the progress bar is turned on and a request is made, and onSocialItemsResult
     * builds the card when the items arrive.
     */
    private void getSocialItems(final nl.alvinor.socie.model.Module module) {
        Page page = DataController.getInstance().getPage(module.getPages().get(0).get_id());
        if (page == null) {
            return;
        }

        List<Social> pageItems = (List<Social>) DataController.getInstance().getStoredPageItems(page.get_id());
        if (pageItems == null || pageItems.size() <= 0) {
            if (getActivity() != null) {
                ((ActMain) getActivity()).setProgressBarLoading(true);
            }
            new VolleyFeedLoader(this, getContext()).getPageItemsSocial(module.get_id(), page.get_id());
        } else {
            this.initSocialWidget(page.get_id(), pageItems);
        }
    }

    /**
     * Public callback for the social request. It stops the progress bar and, if the fragment is
     * still attached, builds the card. An empty or null item list adds nothing.
     */
    public void onSocialItemsResult(String pageId, List<Social> items) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ((ActMain) getActivity()).setProgressBarLoading(false);

        if (isFragmentUIActive()) {
            if (items != null && items.size() > 0) {
                this.initSocialWidget(pageId, items);
            }
        }
    }

    /**
     * The card title and click target come from the module looked up by the page id, because the
     * request callback passes only the page id.
     */
    private void initSocialWidget(final String pageId, final List<Social> pageItems) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout viewSocial = (LinearLayout) inflater.inflate(R.layout.widget_module_social, llOverview, false);

        final nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByPageId(pageId);

        TextView tvName = (TextView) viewSocial.findViewById(R.id.tvName);
        tvName.setText(module.getName());
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActMain) getActivity()).openModule(module);
            }
        });

        // Same two-slot counting as the news card: nulls use up a slot, and a divider goes before
        // the second row.
        int i = 0;
        for (final Social item : pageItems) {
            if (2 <= i) {
                break;
            } else {
                i++;
            }
            if (item == null) {
                continue;
            }

            LinearLayout viewSocialItem = (LinearLayout) inflater.inflate(R.layout.adapter_view_social, viewSocial, false);

            ((TextView) viewSocialItem.findViewById(R.id.tvName)).setText(item.getUserName());
            ((TextView) viewSocialItem.findViewById(R.id.tvDate)).setText(DateHelper.getSimpleDateFormat(getContext(), item.getPublishDate()));
            // LabelHelper picks the date text color from the publish date.
            LabelHelper.setTextColor(getContext(), item.getPublishDate(), (TextView) viewSocialItem.findViewById(R.id.tvDate));
            if (!TextUtils.isEmpty(item.getMessage())) {
                viewSocialItem.findViewById(R.id.tvContent).setVisibility(View.VISIBLE);
                ((TextView) viewSocialItem.findViewById(R.id.tvContent)).setText(item.getMessage());
            } else {
                viewSocialItem.findViewById(R.id.tvContent).setVisibility(View.GONE);
            }

            String avatarUrl = item.getAvatarUrl();
            ((SimpleDraweeView) viewSocialItem.findViewById(R.id.imgAvatar)).setImageDrawable(null);
            if (avatarUrl != null) {
                ((SimpleDraweeView) viewSocialItem.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
            }

            // Only Twitter items fill the subtitle, retweet and favourite counters, and photo.
            // Items from other platforms keep the layout defaults for those views and show only
            // name, date, text and avatar.
            if (item.getPlatform().equalsIgnoreCase("TWITTER")) {
                ((TextView) viewSocialItem.findViewById(R.id.tvSub)).setText(item.getProfileName());
                // A counter is shown only when it is above zero, as a FontAwesome glyph followed
                // by the number, for example the retweet glyph plus " 4".
                if (item.getRetweetCount() > 0) {
                    viewSocialItem.findViewById(R.id.tvRetweets).setVisibility(View.VISIBLE);
                    ((TextView) viewSocialItem.findViewById(R.id.tvRetweets)).setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
                    ((TextView) viewSocialItem.findViewById(R.id.tvRetweets)).setText(getString(R.string.fa_retweet) + " " + item.getRetweetCount());
                } else {
                    viewSocialItem.findViewById(R.id.tvRetweets).setVisibility(View.GONE);
                }
                if (item.getFavoriteCount() > 0) {
                    viewSocialItem.findViewById(R.id.tvFavorites).setVisibility(View.VISIBLE);
                    ((TextView) viewSocialItem.findViewById(R.id.tvFavorites)).setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
                    ((TextView) viewSocialItem.findViewById(R.id.tvFavorites)).setText(getString(R.string.fa_heart) + " " + item.getFavoriteCount());
                } else {
                    viewSocialItem.findViewById(R.id.tvFavorites).setVisibility(View.GONE);
                }
                if (item.getImages() != null && item.getImages().size() > 0) {
                    viewSocialItem.findViewById(R.id.imgPhoto).setVisibility(View.VISIBLE);
                    ((SimpleDraweeView) viewSocialItem.findViewById(R.id.imgPhoto)).setImageDrawable(null);
                    ((SimpleDraweeView) viewSocialItem.findViewById(R.id.imgPhoto)).setImageURI(item.getImages().get(0));
                } else {
                    viewSocialItem.findViewById(R.id.imgPhoto).setVisibility(View.GONE);
                }
            }

            // The click handler reacts only to Twitter items (see onSocialItemClicked).
            viewSocialItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSocialItemClicked(item);
                }
            });

            if(i > 1) {
                View view = inflater.inflate(R.layout.view_divider, viewSocial, false);
                ((LinearLayout) viewSocial.findViewById(R.id.llSocial)).addView(view);
            }

            ((LinearLayout) viewSocial.findViewById(R.id.llSocial)).addView(viewSocialItem);
        }

        // An earlier card carrying this module's tag is removed, and the new card is added at the
        // end of the list. A replaced card therefore moves below cards added in between.
        if (llOverview.findViewWithTag(module.get_id()) != null) {
            llOverview.removeView(llOverview.findViewWithTag(module.get_id()));
        }
        viewSocial.setTag(module.get_id());


        llOverview.addView(viewSocial);
    }

    /**
     * getPackageInfo throws when the Twitter app is not installed. The catch then opens the
     * profile web page instead, and it also catches a failure to start the app's status link.
     * Items from other platforms do nothing when clicked.
     */
    private void onSocialItemClicked(Social item) {
        if (item.getPlatform().equalsIgnoreCase("TWITTER")) {
            try {
                getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status?user_id=" + item.getUserId() + "&status_id=" + item.getPostId()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + item.getProfileName())));
            }
        }
    }

    /**
     * Same cache-or-request pattern as the social card, using the media albums stored for the
     * first page. onMediaAlbumsResult builds the card once albums arrive.
     */
    private void getMediaItems(nl.alvinor.socie.model.Module module) {
        Page page = DataController.getInstance().getPage(module.getPages().get(0).get_id());
        if (page == null) {
            return;
        }

        List<MediaAlbum> pageItems = DataController.getInstance().getPageMediaAlbums(page.get_id());
        if (pageItems == null || pageItems.size() <= 0) {
            ((ActMain) getActivity()).setProgressBarLoading(true);
            new VolleyFeedLoader(this, getContext()).getMediaAlbums(module.get_id(), page.get_id());
        } else {
            this.initMediaWidget(page.get_id(), pageItems);
        }
    }

    /**
     * Public callback for the album request. It resets the progress bar and builds the card only
     * while attached and only when albums were returned.
     */
    public void onMediaAlbumsResult(String pageId, List<MediaAlbum> albums) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ((ActMain) getActivity()).setProgressBarLoading(false);

        if (isFragmentUIActive()) {
            if (albums != null && albums.size() > 0) {
                this.initMediaWidget(pageId, albums);
            }
        }
    }

    /**
     * Shows only the first album. The loop breaks once i reaches 1, so [null, A] adds no card,
     * because the null uses up the only slot.
     */
    private void initMediaWidget(final String pageId, final List<MediaAlbum> mediaAlbums) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        int i = 0;
        for (final MediaAlbum item : mediaAlbums) {
            if (1 <= i) {
                break;
            } else {
                i++;
            }
            if (item == null) {
                continue;
            }

            RelativeLayout viewMedia = (RelativeLayout) inflater.inflate(R.layout.widget_module_media, llOverview, false);

            final nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByPageId(pageId);

            TextView tvLabel = (TextView) viewMedia.findViewById(R.id.tvLabel);
            tvLabel.setText(module.getName());
            tvLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActMain) getActivity()).openModule(module);
                }
            });

            TextView tvIcon = (TextView) viewMedia.findViewById(R.id.tvIcon);
            tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            // Flickr albums get the Flickr glyph. Every other type gets an empty icon.
            if (item.getType().equalsIgnoreCase("FLICKR")) {
                tvIcon.setText(R.string.fa_flickr);
            } else {
                tvIcon.setText("");
            }

            // The shared label appears for SOCIE albums the user may add media to. INVISIBLE keeps
            // its space so the layout does not shift.
            if (item.getType() != null && item.getType().equalsIgnoreCase("SOCIE") && MediaAlbumHelper.canAddMediaItems(item)) {
                viewMedia.findViewById(R.id.tvShared).setVisibility(View.VISIBLE);
            } else {
                viewMedia.findViewById(R.id.tvShared).setVisibility(View.INVISIBLE);
            }

            ((TextView) viewMedia.findViewById(R.id.tvName)).setText(item.getTitle());

            String date = DateHelper.getSimpleDateFormat(getContext(), item.getCreated());
            // Exactly one photo uses the singular string. Any other count, including 0, is
            // formatted into the plural string and joined to the date with the dash separator.
            if (item.getPhotoCount() == 1) {
                ((TextView) viewMedia.findViewById(R.id.tvSub)).setText(getString(R.string.common_separate_string_dash, date, getString(R.string.common_photo_one)));
            } else {
                ((TextView) viewMedia.findViewById(R.id.tvSub)).setText(getString(R.string.common_separate_string_dash, date, getString(R.string.common_photo_multi, item.getPhotoCount())));
            }
            // This overload passes white as a color argument. The subtitle sits on the album photo
            // rather than on the page background.
            LabelHelper.setTextColor(getContext(), item.getCreated(), (TextView) viewMedia.findViewById(R.id.tvSub), R.color.white);

            SimpleDraweeView imgPhoto = (SimpleDraweeView) viewMedia.findViewById(R.id.imgPhoto);
            imgPhoto.setImageDrawable(null);
            // SOCIE albums load their own large image by image id, falling back to the launcher
            // icon. Other types pick a URL from their image refs sized for the view. If none fits,
            // the cleared drawable stays.
            if (item.getType().equalsIgnoreCase("SOCIE")) {
                if (item.getImage_id() != null && item.getImage_id().length() > 0) {
                    imgPhoto.setImageURI(ImageHelper.getLargeImageById(getContext(), item.getImage_id()));
                } else {
                    imgPhoto.setActualImageResource(R.mipmap.ic_launcher);
                }
            } else {
                String url = ImageHelper.getImageUrlOptimalSize(getContext(), item.getImageRefs(), imgPhoto);
                if (url != null) {
                    imgPhoto.setImageURI(url);
                }
            }

            viewMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMediaClicked(item, pageId);
                }
            });

            if (llOverview.findViewWithTag(module.get_id()) != null) {
                llOverview.removeView(llOverview.findViewWithTag(module.get_id()));
            }
            viewMedia.setTag(module.get_id());

            llOverview.addView(viewMedia);

        }
    }

    /**
     * Started with request code 2. onActivityResult uses the page_id extra returned by the album
     * screen to drop the cached albums and rebuild. Because the cache is then empty, getMediaItems
     * requests the albums again.
     */
    private void onMediaClicked(MediaAlbum item, String pageId) {
        Intent mediaIntent = new Intent(getActivity(), ActDetailMediaAlbum.class);
        mediaIntent.putExtra("page_id", pageId);
        mediaIntent.putExtra("module_id", DataController.getInstance().getModuleByPageId(pageId).get_id());
        mediaIntent.putExtra("album_id", item.getAlbumId());
        startActivityForResult(mediaIntent, 2);
    }

    /**
     * A null list means the moments were never loaded, so a request is made. An empty list counts
     * as loaded, and initMomentsWidget then adds no card.
     */
    private void getMoments(nl.alvinor.socie.model.Module module) {
        List<Moment> pageItems = DataController.getInstance().getMoments(module.get_id());
        if (pageItems == null) {
            if (getActivity() != null) {
                ((ActMain) getActivity()).setProgressBarLoading(true);
            }
            new VolleyFeedLoader(this, getContext()).getMoments(module.get_id(), 1, 0);
        } else {
            this.initMomentsWidget(module);
        }
    }

    /**
     * Public callback for the moments request. It gets the module again by id and builds the card
     * if the fragment is still attached.
     */
    public void onMomentsResult(String moduleId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ((ActMain) getActivity()).setProgressBarLoading(false);

        if (isFragmentUIActive()) {
            nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(moduleId);
            this.initMomentsWidget(module);
        }
    }

    /**
     * Shows only the first moment of the module. It is skipped when the module is unknown or has
     * no moments cached.
     */
    private void initMomentsWidget(final nl.alvinor.socie.model.Module module) {
        if (module == null || DataController.getInstance().getMoments(module.get_id()) == null || DataController.getInstance().getMoments(module.get_id()).size() <= 0) {
            return;
        }

        final Moment moment = DataController.getInstance().getMoments(module.get_id()).get(0);
        LinearLayout viewMoment = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_module_moments, llOverview, false);

        // Opened with request code 1. If the detail screen returns RESULT_OK, onActivityResult
        // rebuilds all cards so changes to the moment show up.
        viewMoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ActDetailMoment.class);
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module.get_id());
                bundle.putString("moment_id", moment.get_id());
                i.putExtras(bundle);
                startActivityForResult(i, 1);
            }
        });

        TextView tvLabel = (TextView) viewMoment.findViewById(R.id.tvLabel);
        tvLabel.setText(module.getName());
        tvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActMain) getActivity()).openModule(module);
            }
        });

        RelativeLayout viewAvatarGroup = (RelativeLayout) viewMoment.findViewById(R.id.rlAvatarGroup);
        RelativeLayout viewAvatarMembership = (RelativeLayout) viewMoment.findViewById(R.id.rlAvatarMembership);
        TextView tvName = (TextView) viewMoment.findViewById(R.id.tvName);
        TextView tvSub = (TextView) viewMoment.findViewById(R.id.tvSub);
        TextView tvBody = (TextView) viewMoment.findViewById(R.id.tvBody);
        TextView tvComments = (TextView) viewMoment.findViewById(R.id.tvComments);
        LinearLayout llPhotos = (LinearLayout) viewMoment.findViewById(R.id.llPhotos);
        LinearLayout llPhotosTop = (LinearLayout) viewMoment.findViewById(R.id.llPhotosTop);
        LinearLayout llPhotosBottom = (LinearLayout) viewMoment.findViewById(R.id.llPhotosBottom);
        SimpleDraweeView imgPhoto1 = (SimpleDraweeView) viewMoment.findViewById(R.id.imgPhoto1);
        SimpleDraweeView imgPhoto2 = (SimpleDraweeView) viewMoment.findViewById(R.id.imgPhoto2);
        SimpleDraweeView imgPhoto3 = (SimpleDraweeView) viewMoment.findViewById(R.id.imgPhoto3);
        SimpleDraweeView imgPhoto4 = (SimpleDraweeView) viewMoment.findViewById(R.id.imgPhoto4);
        RelativeLayout rlMore = (RelativeLayout) viewMoment.findViewById(R.id.rlMorePhotos);
        TextView tvPhotoCount = (TextView) viewMoment.findViewById(R.id.tvPhotoCount);

        // Both avatar blocks start hidden. A moment with a group id is shown as posted by that
        // group; otherwise it is shown as posted by its member. Only the chosen block is made
        // visible.
        viewAvatarGroup.setVisibility(View.GONE);
        viewAvatarMembership.setVisibility(View.GONE);
        Membership membership = DataController.getInstance().getMembership(moment.getMembership_id());
        if (moment.getGroup_id() != null && moment.getGroup_id().length() > 0) {
            Group group = DataController.getInstance().getGroup(moment.getGroup_id());
            tvName.setText(GroupHelper.getName(getContext(), group));
            viewAvatarGroup.setVisibility(View.VISIBLE);
            ((TextView) viewAvatarGroup.findViewById(R.id.tvAvatar)).setText(GroupHelper.getAvatarInitials(group));
            String avatarUrl = GroupHelper.getAvatarUrl(getContext(), group, false);
            if (avatarUrl != null) {
                viewAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) viewAvatarGroup.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
            } else {
                viewAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        } else {
            tvName.setText(MembershipHelper.getFullName(getContext(), membership));
            viewAvatarMembership.setVisibility(View.VISIBLE);
            ((TextView) viewAvatarMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarInitials(membership));
            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership, true);
            if (avatarUrl != null) {
                viewAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) viewAvatarMembership.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
            } else {
                viewAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        }
        tvSub.setText(DateHelper.getSimpleDateFormat(getContext(), moment.getCreated()));
        LabelHelper.setTextColor(getContext(), moment.getCreated(), tvSub);

        tvBody.setVisibility(View.GONE);
        if (moment.getBody() != null && moment.getBody().length() > 0) {
            tvBody.setText(moment.getBody());
            tvBody.setVisibility(View.VISIBLE);
        }

        // All photo slots are reset to GONE and then shown by image count. Example with 6 images:
        // images 1 and 2 fill the top row, image 3 goes in the bottom row, image 4 goes inside
        // rlMore, and the counter reads "+2".
        llPhotos.setVisibility(View.GONE);
        llPhotosTop.setVisibility(View.GONE);
        llPhotosBottom.setVisibility(View.GONE);
        imgPhoto1.setVisibility(View.GONE);
        imgPhoto2.setVisibility(View.GONE);
        imgPhoto3.setVisibility(View.GONE);
        rlMore.setVisibility(View.GONE);
        tvPhotoCount.setVisibility(View.GONE);

        if (moment.getImages() != null && moment.getImages().size() > 0) {
            llPhotos.setVisibility(View.VISIBLE);
            llPhotosTop.setVisibility(View.VISIBLE);

            imgPhoto1.setImageURI(Uri.parse(ImageHelper.getLargeImageById(getContext(), moment.getImages().get(0).get_id())));
            imgPhoto1.setVisibility(View.VISIBLE);

            if (moment.getImages().size() > 1) {
                imgPhoto2.setImageURI(Uri.parse(ImageHelper.getLargeImageById(getContext(), moment.getImages().get(1).get_id())));
                imgPhoto2.setVisibility(View.VISIBLE);
            }
            if (moment.getImages().size() > 2) {
                llPhotosBottom.setVisibility(View.VISIBLE);
                imgPhoto3.setImageURI(Uri.parse(ImageHelper.getLargeImageById(getContext(), moment.getImages().get(2).get_id())));
                imgPhoto3.setVisibility(View.VISIBLE);
            }
            if (moment.getImages().size() > 3) {
                rlMore.setVisibility(View.VISIBLE);
                imgPhoto4.setImageURI(Uri.parse(ImageHelper.getLargeImageById(getContext(), moment.getImages().get(3).get_id())));
            }
            if (moment.getImages().size() > 4) {
                tvPhotoCount.setVisibility(View.VISIBLE);
                tvPhotoCount.setText("+" + (moment.getImages().size() - 4));
            }
        }

        // Unlike news, moments always get a comment counter, with no permission check. The pair is
        // recorded for the refresh on resume.
        String[] commentCountId = {"moment_id", moment.get_id()};
        commentCountIds.add(commentCountId);

        tvComments.setTag(moment.get_id());
        getCommentCount("moment_id", moment.get_id());

        // Tagging with the module id lets a later onMomentsResult replace this card instead of
        // adding a second one.
        if (llOverview.findViewWithTag(module.get_id()) != null) {
            llOverview.removeView(llOverview.findViewWithTag(module.get_id()));
        }
        viewMoment.setTag(module.get_id());

        llOverview.addView(viewMoment);
    }

    /**
     * Adds one card per favourite team that maps to a known group. Teams already cached are built
     * right away; the others are requested one by one, each request turning the progress bar on.
     */
    private void getFavoriteTeams(nl.alvinor.socie.model.Module module) {
        for (FavoriteTeam favoriteTeam : DataController.getInstance().getAllunitedUserData().getFavoriteTeams()) {
            Group group = DataController.getInstance().getGroupByFavoriteTeam(favoriteTeam);
            if (group != null) {
                if (DataController.getInstance().getAllUnitedTeam(group.get_id()) != null) {
                    this.initTeamWidget(group.get_id(), DataController.getInstance().getAllUnitedTeam(group.get_id()));
                } else {
                    ((ActMain) getActivity()).setProgressBarLoading(true);
                    new VolleyFeedLoader(this, getContext()).getAllUnitedTeam(group);
                }
            }
        }
    }

    /**
     * Public callback for a team request. Each result adds or replaces one card, identified by the
     * group id.
     */
    public void onAllunitedTeamResult(String group_id, AllUnitedTeam allUnitedTeam) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ((ActMain) getActivity()).setProgressBarLoading(false);

        if (isFragmentUIActive()) {
            this.initTeamWidget(group_id, allUnitedTeam);
        }
    }

    private void initTeamWidget(final String group_id, AllUnitedTeam allUnitedTeam) {
        LinearLayout viewTeam = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_module_favorite_team, llOverview, false);

        viewTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ActDetailTeam.class);
                Bundle bundle = new Bundle();
                bundle.putString("group_id", group_id);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        ((TextView) viewTeam.findViewById(R.id.tvName)).setText(allUnitedTeam.getName());

        LinearLayout llMatchLast = (LinearLayout) viewTeam.findViewById(R.id.llMatchLast);
        // TeamHelper picks the last match played. Without one, the last-match section keeps its
        // layout defaults.
        Match lastMatch = TeamHelper.getLastMatchPlayed(allUnitedTeam);
        if (lastMatch != null) {
            ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setText(lastMatch.getHometeam());
            ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setText(lastMatch.getHomescore());
            ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setText(lastMatch.getAwayteam());
            ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setText(lastMatch.getAwayscore());

            // The side the user's team played on is colored green.
            if (lastMatch.isHomeTeam()) {
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setTextColor(getResources().getColor(R.color.txt_green));
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setTextColor(getResources().getColor(R.color.txt_green));
            } else if (lastMatch.isAwayTeam()) {
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setTextColor(getResources().getColor(R.color.txt_green));
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setTextColor(getResources().getColor(R.color.txt_green));
            }

            String date = DateHelper.getDateNoTime(getContext(), lastMatch.getBeginDate());
            ((TextView) llMatchLast.findViewById(R.id.tvMatchLastDate)).setText(date);
            LabelHelper.setTextColor(getContext(), lastMatch.getBeginDate(), (TextView) llMatchLast.findViewById(R.id.tvMatchLastDate));

            // The winning side is set in bold, as decided by TeamHelper.hasTeamWon on the two
            // score values in each order.
            if (TeamHelper.hasTeamWon(lastMatch.getHomescore(), lastMatch.getAwayscore())) {
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setTypeface(null, Typeface.BOLD);
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setTypeface(null, Typeface.BOLD);
            } else if (TeamHelper.hasTeamWon(lastMatch.getAwayscore(), lastMatch.getHomescore())) {
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setTypeface(null, Typeface.BOLD);
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setTypeface(null, Typeface.BOLD);
            }
        }

        LinearLayout llMatchNext = (LinearLayout) viewTeam.findViewById(R.id.llMatchNext);
        if (allUnitedTeam.getMatchesUpcoming() != null && allUnitedTeam.getMatchesUpcoming().size() > 0) {
            // Only the first upcoming match is shown. When its time has not been announced, the
            // date is shown without the time.
            Match nextMatch = allUnitedTeam.getMatchesUpcoming().get(0);
            String date = DateHelper.getSimpleDateFormat(getContext(), nextMatch.getBeginDate());
            if (!nextMatch.isTimeAnnounced()) {
                date = DateHelper.getDateNoTime(getContext(), nextMatch.getBeginDate());
            }
            ((TextView) llMatchNext.findViewById(R.id.tvMatchNextDate)).setText(date);
            if (nextMatch.getLocation() != null) {
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextLocation)).setText(nextMatch.getLocation());
            }

            ((TextView) llMatchNext.findViewById(R.id.tvMatchNextHome)).setText(nextMatch.getHometeam());
            ((TextView) llMatchNext.findViewById(R.id.tvMatchNextAway)).setText(nextMatch.getAwayteam());

            if (nextMatch.isHomeTeam()) {
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextHome)).setTextColor(getResources().getColor(R.color.txt_green));
            } else if (nextMatch.isAwayTeam()) {
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextAway)).setTextColor(getResources().getColor(R.color.txt_green));
            }
        }

        // These views only make sense on the full team screen, so the overview card hides them.
        llMatchLast.findViewById(R.id.tvResults).setVisibility(View.GONE);
        llMatchNext.findViewById(R.id.tvSchedule).setVisibility(View.GONE);
        llMatchNext.findViewById(R.id.viewDivider).setVisibility(View.GONE);

        // Cards are tagged with the group id rather than a module id, because one TEAMS module can
        // produce several team cards.
        if (llOverview.findViewWithTag(group_id) != null) {
            llOverview.removeView(llOverview.findViewWithTag(group_id));
        }
        viewTeam.setTag(group_id);

        llOverview.addView(viewTeam);
    }

    private void initAdvertisementWidget() {
        RelativeLayout viewAdvertisement = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_module_advertisement, llOverview, false);
        // AdvertisementHelper fills the inflated view using this fragment's module id. A null
        // module would fail here, but onViewCreated returns before building when module is null.
        AdvertisementHelper.initAdvertisement(getContext(), viewAdvertisement, this.module.get_id());

        llOverview.addView(viewAdvertisement);
    }


    // -- Comment count ---------- ---------- ---------- ---------- ---------- //

    private void getCommentCount(String referenceKey, String referenceId) {
        // A new loader is created per request. onCommentCountResult writes the count into the
        // TextView tagged with the reference id.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getCommentCount(referenceKey, referenceId, null);
    }

    /**
     * Asks for the count again for every id recorded in the last initWidgets pass. Each request
     * gets its own loader.
     */
    private void updateCommentCounts() {
        if (this.commentCountIds != null) {
            for (String[] commentCountId : this.commentCountIds) {
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
                volleyFeedLoader.getCommentCount(commentCountId[0], commentCountId[1], null);
            }
        }
    }

    /**
     * Finds the counter by its tag, which is the news or moment id. If the card has since been
     * removed or rebuilt without a counter, the lookup returns null and the result is ignored. It
     * shows as the comment glyph followed by the count, for example " 3".
     */
    public void onCommentCountResult(String referenceId, CommentCount commentCount) {
        if (isFragmentUIActive()) {
            TextView tvComments = (TextView) llOverview.findViewWithTag(referenceId);
            if (tvComments != null) {
                tvComments.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
                tvComments.setText(getContext().getString(R.string.fa_comment) + " " + commentCount.getCount());
                tvComments.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Asynchronous callbacks check this before touching views: the fragment must be added to an
     * activity, not detached, and not being removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the moment detail screen. Only RESULT_OK triggers a rebuild.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                initWidgets();

            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Request code 2 comes from the media album screen. Its page_id extra selects
                // which cached albums to drop, so the rebuild loads them again from the server.
                String pageId = data.getStringExtra("page_id");
                if (pageId != null) {
                    DataController.getInstance().removePageMediaAlbums(pageId);
                    this.initWidgets();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
