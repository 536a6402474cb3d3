/*
 * Shows one club's details and its teams, identified by the "clubNumber" intent extra; without
 * that extra the activity finishes at once. onCreate wires four contact buttons and styles the
 * header. For both the club and its team list it first asks DataController for cached data and
 * falls back to a VolleyFeedLoader request. onKnltbClubsResult and onKnltbTeamsResult put loaded
 * data on screen: the first fills the header through initView, the second hands the teams to the
 * list fragment. requestFailed shows a toast, and every contact action reads from knltbClub, so
 * taps do nothing until a club has been set.
 */
package nl.alvinor.socie.act_tennis;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.ParentCommunityActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbListView;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActKnltbClub extends ParentCommunityActivity {

    /**
     * Created once in onCreate with this activity; every data request on this screen goes through
     * it.
     */
    private VolleyFeedLoader volleyFeedLoader;

    private TextView btnPhone, btnMail, btnWeb, btnRoute;
    private FragmentKnltbListView fragmentKnltbListView;

    /**
     * Key for both the club lookup and the team lookup; it stays null when the intent has no
     * extras, which makes onCreate finish.
     */
    private String clubNumber;
    /**
     * Null until found in the cache or set by onKnltbClubsResult; each button listener checks it,
     * so taps before loading are ignored.
     */
    private KnltbClub knltbClub;
    private List<KnltbTeam> knltbTeams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_knltb_club);
        ToolbarHelper.init(this, getString(R.string.knltb_club_title));

        this.btnPhone = (TextView) findViewById(R.id.btnPhone);
        this.btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knltbClub != null) {
                    actionCall(knltbClub.getPhone());
                }
            }
        });
        this.btnMail = (TextView) findViewById(R.id.btnMail);
        this.btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knltbClub != null) {
                    actionEmail(knltbClub.getEmail());
                }
            }
        });
        this.btnWeb = (TextView) findViewById(R.id.btnWeb);
        this.btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knltbClub != null) {
                    actionWeb(knltbClub.getWebsite());
                }
            }
        });
        this.btnRoute = (TextView) findViewById(R.id.btnRoute);
        this.btnRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knltbClub != null) {
                    // getLat and getLng are unboxed here; initView hides this button when either
                    // is null, so once a club is loaded a visible button always has both.
                    actionMaps(knltbClub.getLat(), knltbClub.getLng());
                }
            }
        });

        // Must run after the four buttons are assigned, because initHeader recolours them.
        this.initHeader();

        volleyFeedLoader = new VolleyFeedLoader(this, this);

        // On recreation the fragment manager restores the fragment added earlier, so it is looked
        // up here instead of being added a second time.
        if (savedInstanceState != null) {
            fragmentKnltbListView = (FragmentKnltbListView) getSupportFragmentManager().findFragmentById(R.id.fragmentKnltbListView);
        } else {
            fragmentKnltbListView = FragmentKnltbListView.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentKnltbListView, fragmentKnltbListView).commit();
        }

        if (getIntent().getExtras() != null) {
            this.clubNumber = getIntent().getExtras().getString("clubNumber");
        }

        if (this.clubNumber != null) {

            // A cached club is shown straight away; otherwise the club is requested by number,
            // with the second argument left null.
            this.knltbClub = DataController.getInstance().getKnltbClub(this.clubNumber);
            if (this.knltbClub == null) {
                volleyFeedLoader.getKnltbClubs(this.clubNumber, null);
            } else {
                this.initView();
            }


            this.knltbTeams = DataController.getInstance().getKnltbClubTeams(this.clubNumber);
            if (this.knltbTeams == null) {
                volleyFeedLoader.getKnltbTeams(null, this.clubNumber);
            } else {
                // commit() only schedules the fragment transaction, so the cached teams are handed
                // over 50 ms later, once the fragment has had a chance to attach. The Timer runs
                // on its own thread, hence runOnUiThread, and it is cancelled after its single run
                // to end that thread.
                final Timer timer = new Timer();
                TimerTask deliverCachedTeams = new TimerTask() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                fragmentKnltbListView.setTeams(ActKnltbClub.this, knltbTeams);
                            }
                        });
                        timer.cancel();
                    }
                };

                timer.schedule(deliverCachedTeams, 50);

            }

        } else {
            finish();
        }

        UtilAnalytics.logScreen(this, "KNLTB Club");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initHeader() {
        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);

        int primaryColor = ColorHelper.getPrimaryColor(this);
        rlHeader.setBackgroundColor(primaryColor);

        TextView tvIcon = (TextView) findViewById(R.id.tvIcon);
        tvIcon.setTypeface(FontAwesomeHelper.getInstance(this).getTypeface());
        tvIcon.setText(R.string.fa_home);

        // A light primary colour would leave light text hard to read, so the icon, the three
        // address texts and all four buttons switch to the default text colour.
        if (!ColorHelper.isDarkColor(primaryColor)) {
            tvIcon.setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvStreet)).setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvCity)).setTextColor(getResources().getColor(R.color.txt_default));
            this.btnPhone.setTextColor(getResources().getColor(R.color.txt_default));
            this.btnMail.setTextColor(getResources().getColor(R.color.txt_default));
            this.btnWeb.setTextColor(getResources().getColor(R.color.txt_default));
            this.btnRoute.setTextColor(getResources().getColor(R.color.txt_default));
        }
    }

    /**
     * Only the first club in the list is used; a null or empty list leaves the header untouched.
     */
    public void onKnltbClubsResult(List<KnltbClub> knltbClubs) {
        if (knltbClubs != null && knltbClubs.size() > 0) {
            this.knltbClub = knltbClubs.get(0);
            this.initView();
        }
    }

    /**
     * Fills the header from knltbClub, which must be non-null here; the address line joins postal
     * code and city with a single space.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tvName)).setText(this.knltbClub.getName());
        ((TextView) findViewById(R.id.tvStreet)).setText(this.knltbClub.getStreet());
        ((TextView) findViewById(R.id.tvCity)).setText(this.knltbClub.getPostal() + " " + this.knltbClub.getCity());

        // Each contact button is hidden when its value is null or empty, so after loading no
        // handler sees missing data; buttons are only ever hidden here, never shown again.
        if (this.knltbClub.getPhone() == null || this.knltbClub.getPhone().length() == 0) {
            this.btnPhone.setVisibility(View.GONE);
        }
        if (this.knltbClub.getEmail() == null || this.knltbClub.getEmail().length() == 0) {
            this.btnMail.setVisibility(View.GONE);
        }
        if (this.knltbClub.getWebsite() == null || this.knltbClub.getWebsite().length() == 0) {
            this.btnWeb.setVisibility(View.GONE);
        }
        if (this.knltbClub.getLat() == null || this.knltbClub.getLng() == null) {
            this.btnRoute.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the list and passes it on unchanged, so a null list also reaches the fragment.
     */
    public void onKnltbTeamsResult(List<KnltbTeam> knltbTeams) {
        this.knltbTeams = knltbTeams;
        this.fragmentKnltbListView.setTeams(this, knltbTeams);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call; if
     * starting it fails, for example when no app handles tel: URIs, the error is only logged.
     */
    private void actionCall(String phone) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone));
        try {
            startActivity(callIntent);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps, and the address goes
     * in EXTRA_EMAIL as a one-element array.
     */
    private void actionEmail(String mail) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
        }
    }

    private void actionWeb(String website) {
        if (!website.startsWith("http://") && !website.startsWith("https://")) {
            website = "http://" + website;
        }
        Intent web = new Intent(Intent.ACTION_VIEW);
        web.setData(Uri.parse(website));
        startActivity(web);

    }

    public void actionMaps(double lat, double lng) {
        String uri = "http://maps.google.com/maps?q=" + lat + "," + lng;
        Intent maps = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(maps);
    }

    public void requestFailed() {
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }
}
