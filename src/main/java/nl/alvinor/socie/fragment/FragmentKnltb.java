/*
 * Shows a tennis player's header (name, clubs, number, single and double ratings) for one
 * tennis-bond number and hosts a child FragmentKnltbPlayerOverview for the same number.
 * onCreateView reads the module and number from the arguments and falls back to the user
 * membership's "tennisBondsnummer" extra field. It then either shows a no-number state with a
 * search button or attaches the child fragment. onResume calls getKnltbPlayer, which uses the
 * DataController cache or starts a VolleyFeedLoader request; a loaded list or a failure is handed
 * in through the public onKnltbPlayersResult or requestFailed, and both end in updateView.
 * Swipe-to-refresh clears the cached list, asks the child to reload and loads again.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.ActKnltbSearch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.tennis.KnltbPlayer;

public class FragmentKnltb extends Fragment {

    /**
     * Module found for the "module_id" argument; when DataController returns none it is null,
     * which hides the search button and switches the header to the icon variant.
     */
    private nl.alvinor.socie.model.Module module;
    /**
     * Number whose data is shown, taken from the argument or, when the argument is null, from the
     * membership extra field. Null or empty means nothing is loaded and refresh stays disabled.
     */
    private String tennisBondsNumber;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Players last loaded for the number: the first entry supplies name and ratings, and every
     * entry adds a club name. Null means not loaded yet.
     */
    private List<KnltbPlayer> knltbPlayers;
    private LoadingViewHelper loadingViewHelper;

    private FragmentKnltbPlayerOverview fragmentKnltbPlayerOverview;

    //views
    private ImageView ivKnltb;
    private TextView tvIcon;
    private TextView tvName;
    private TextView tvClubName;
    private TextView tvBondsNumber;
    private TextView tvRatingSingle;
    private TextView tvRatingDouble;

    /**
     * Stores the module id and number in the arguments so they survive re-creation; readBundle
     * reads them back under the same keys.
     */
    public static FragmentKnltb newInstance(String moduleId, String tennisBondsNumber) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("tennisBondsNumber", tennisBondsNumber);

        FragmentKnltb fragment = new FragmentKnltb();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments both fields keep their current values.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String module_id = bundle.getString("module_id");
            module = DataController.getInstance().getModule(module_id);

            tennisBondsNumber = bundle.getString("tennisBondsNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_knltb, container, false);

        // Must run before the loading helper's init, which takes the module.
        readBundle(getArguments());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), rootView, module);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadKnltbPlayer();
            }
        });

        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is allowed only at the very top of the scroll view and only when
                // a number exists, so scrolling up inside the content does not start a reload.
                if (scrollView.getScrollY() == 0 && tennisBondsNumber != null && tennisBondsNumber.length() > 0) swipeRefreshLayout.setEnabled(true);
                else swipeRefreshLayout.setEnabled(false);
            }
        });

        ivKnltb = (ImageView) rootView.findViewById(R.id.ivKnltb);
        tvIcon = (TextView) rootView.findViewById(R.id.tvIcon);
        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvClubName = (TextView) rootView.findViewById(R.id.tvClubName);
        tvBondsNumber = (TextView) rootView.findViewById(R.id.tvBondsNumber);
        tvRatingSingle = (TextView) rootView.findViewById(R.id.tvRatingSingle);
        tvRatingDouble = (TextView) rootView.findViewById(R.id.tvRatingDouble);

        //extra buttons region
        LinearLayout btnSearch = (LinearLayout) rootView.findViewById(R.id.btnSearch);
        // Without a module this search action is hidden; the no-number state below still offers
        // its own search button.
        if (module == null) {
            btnSearch.setVisibility(View.GONE);
        } else {
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentKnltbSearch = new Intent(getActivity(), ActKnltbSearch.class);
                    startActivity(intentKnltbSearch);
                }
            });
        }

        // Header setup reads the module, so it runs after readBundle; it does not need the number.
        initHeader(rootView);

        // Only a null argument falls back to the membership field, so an empty-string argument is
        // kept and leads to the no-number state. String.valueOf turns a non-string field value,
        // such as a number, into text.
        if (tennisBondsNumber == null
                && DataController.getInstance().getUserMembership() != null
                && DataController.getInstance().getUserMembership().getExtraFields() != null
                && DataController.getInstance().getUserMembership().getExtraFields().get("tennisBondsnummer") != null) {
            tennisBondsNumber = String.valueOf(DataController.getInstance().getUserMembership().getExtraFields().get("tennisBondsnummer"));
        }

        if (tennisBondsNumber == null || tennisBondsNumber.length() == 0) {
            swipeRefreshLayout.setEnabled(false);
            loadingViewHelper.show();
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.knltb_player_no_knltb_number);
            loadingViewHelper.setButtonWithListener(R.string.knltb_player_no_knltb_btn_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentKnltbSearch = new Intent(getActivity(), ActKnltbSearch.class);
                    startActivity(intentKnltbSearch);
                }
            });
        } else if (getActivity() != null) {
            // Reuses a child that the child FragmentManager already restored after re-creation
            // instead of adding a second one to the same container.
            fragmentKnltbPlayerOverview = (FragmentKnltbPlayerOverview) getChildFragmentManager().findFragmentById(R.id.fragmentKnltbPlayerOverview);
            if (fragmentKnltbPlayerOverview == null) {
                fragmentKnltbPlayerOverview = FragmentKnltbPlayerOverview.newInstance(tennisBondsNumber);

                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragmentKnltbPlayerOverview, fragmentKnltbPlayerOverview)
                        .commit();
            }

            // The header's click listener is built by ClipboardHelper for the number and is set
            // only when a number exists.
            rootView.findViewById(R.id.rlHeader).setOnClickListener(ClipboardHelper.getClickListener(getContext(), tennisBondsNumber));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading happens on every resume, so the cache is read again each time the fragment comes
        // back; it is skipped once the fragment is leaving.
        if (isFragmentUIActive())
            getKnltbPlayer();
    }

    /**
     * Initializes the header with colors and icon
     *
     * @param rootView the root view of the fragment
     */
    private void initHeader(View rootView) {
        RelativeLayout rlHeader = (RelativeLayout) rootView.findViewById(R.id.rlHeader);
        // Header colours follow the primary colour: on a light primary the image is tinted
        // R.color.primary and all texts use txt_default, and on a dark one the image is tinted
        // white and the texts keep their layout colours.
        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        rlHeader.setBackgroundColor(primaryColor);

        if (module != null) {
            //user is using the module
            ivKnltb.getDrawable().mutate();

            if (!ColorHelper.isDarkColor(primaryColor)) {
                ivKnltb.getDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
            } else {
                ivKnltb.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            tvIcon.setVisibility(View.GONE);
        } else {
            //user is using other club knltb
            tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            tvIcon.setText(R.string.fa_user);

            ivKnltb.setVisibility(View.GONE);
        }

        if (!ColorHelper.isDarkColor(primaryColor)) {
            tvIcon.setTextColor(getResources().getColor(R.color.txt_default));
            tvName.setTextColor(getResources().getColor(R.color.txt_default));
            tvClubName.setTextColor(getResources().getColor(R.color.txt_default));
            tvBondsNumber.setTextColor(getResources().getColor(R.color.txt_default));
            tvRatingSingle.setTextColor(getResources().getColor(R.color.txt_default));
            tvRatingDouble.setTextColor(getResources().getColor(R.color.txt_default));
        }
    }

    /**
     * Loads the knltb player data
     */
    private void getKnltbPlayer() {
        // Clears any spinner left from a swipe; a network load shows the loading view instead.
        swipeRefreshLayout.setRefreshing(false);

        if (tennisBondsNumber != null && tennisBondsNumber.length() > 0) {
            knltbPlayers = DataController.getInstance().getKnltbPlayers(tennisBondsNumber);

            // Null means nothing is cached for this number, which is also the case after
            // reloadKnltbPlayer stores null. A cached empty list goes to updateView, which leaves
            // the header unchanged.
            if (knltbPlayers == null) {
                //no data loaded for this player yet, do it now
                new VolleyFeedLoader(this, getContext()).getKnltbPlayers(tennisBondsNumber, null);

                loadingViewHelper.loading();
            } else {
                updateView();
            }
        }
    }

    /**
     * Stores the list as given, hides the loading view and redraws; a null or empty list leaves
     * the header texts as they were.
     */
    public void onKnltbPlayersResult(List<KnltbPlayer> knltbPlayers) {
        this.knltbPlayers = knltbPlayers;

        loadingViewHelper.hide();

        updateView();
    }

    /**
     * Updates the knltb player header data in the view
     */
    private void updateView() {
        // Nothing is drawn unless the fragment is attached and the list has a non-null first
        // entry.
        if (isFragmentUIActive() && knltbPlayers != null && knltbPlayers.size() > 0 && knltbPlayers.get(0) != null) {
            String clubNames = "";
            // Joins every club name with " | ", so "A" and "B" give "A | B". An empty first name
            // leaves clubNames empty, so the next name starts without a separator.
            for (KnltbPlayer knltbPlayer : knltbPlayers) {
                if (clubNames.length() == 0) {
                    clubNames = knltbPlayer.getClubName();
                } else {
                    clubNames = clubNames.concat(" | " + knltbPlayer.getClubName());
                }
            }

            KnltbPlayer knltbPlayer = knltbPlayers.get(0);

            tvName.setText(MembershipHelper.getFullName(getContext(), knltbPlayer.getFirstName(), knltbPlayer.getMiddleName(), knltbPlayer.getLastName()));
            tvClubName.setText(clubNames);
            tvBondsNumber.setText(tennisBondsNumber);

            // Both rating views use the icon font so the fa_user glyph renders. Singles shows one
            // glyph and doubles shows two, each followed by rating and level through the
            // round-brackets format string.
            tvRatingSingle.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            tvRatingSingle.setText(R.string.fa_user);
            tvRatingSingle.append(" " + getString(R.string.common_separate_string_round_brackets,
                    knltbPlayer.getTennisRatingSingle(),
                    knltbPlayer.getTennisLevelSingle()));

            tvRatingDouble.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            tvRatingDouble.setText(R.string.fa_user);
            tvRatingDouble.append(getString(R.string.fa_user));
            tvRatingDouble.append(" " + getString(R.string.common_separate_string_round_brackets,
                    knltbPlayer.getTennisRatingDouble(),
                    knltbPlayer.getTennisLevelDouble()));
        }
    }

    /**
     * Storing null in the cache makes getKnltbPlayer request fresh data; the child overview is
     * told to reload as well.
     */
    private void reloadKnltbPlayer() {
        DataController.getInstance().setKnltbPlayers(tennisBondsNumber, null);
        fragmentKnltbPlayerOverview.reloadPlayerOverview();//refresh player overview
        getKnltbPlayer();
    }

    /**
     * An error occurred during the server request
     */
    public void requestFailed() {
        // Shows a toast and redraws the header from whatever list is still held, which may be one
        // cached earlier.
        if (isFragmentUIActive()) {
            Toast.makeText(getContext(), R.string.common_toast_failed, Toast.LENGTH_LONG).show();

            loadingViewHelper.hide();

            updateView();
        }
    }

    /**
     * True while attached and neither detached nor being removed; callbacks check it before
     * touching the views of a fragment that is going away.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
