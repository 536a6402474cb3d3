package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Arrays;
import java.util.Map;

import nl.alvinor.socie.ActCharge;
import nl.alvinor.socie.ActDetailDonation;
import nl.alvinor.socie.ActDetailEvent;
import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.ActPayments;
import nl.alvinor.socie.ActPledgeConfirm;
import nl.alvinor.socie.ActPledgeConfirmOld;
import nl.alvinor.socie.act_tennis.ActTennisSearch;
import nl.alvinor.socie.act_tennis.ActTennisSearchSettings;
import nl.alvinor.socie.fragment.FragmentBarTab;
import nl.alvinor.socie.fragment.FragmentDonations;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.DonationAmount;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeOld;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.PledgeSettingsOld;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.post.OldPostBodyScipio;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.model.post.PostBodyScipio;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.util.UtilServer;

@SuppressWarnings({"ConstantConditions", "CanBeFinal"})
public class VolleyFeedLoader {

    private String TAG = "VolleyFeedLoader";

    private static RequestQueue volleyRequestQueue;
    private Map<String, String> headers;
    private String community_id;
    private Object listener;

    // Tennis
    // ------------------------------------------------------------------------------------------ //

    public void getTennisSearchAvailability() {

        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        // Request
        try {
            GsonRequest<TennisSearchAvailability> volleyRequest = new GsonRequest<>(Request.Method.POST, url, TennisSearchAvailability.class, headers, postBody, resultGetTennisSearchAvailability(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<TennisSearchAvailability> resultGetTennisSearchAvailability() {
        return new Response.Listener<TennisSearchAvailability>() {
            @Override
            public void onResponse(TennisSearchAvailability tennisSearchAvailability) {
                Log.d(TAG, "TennisSearchAvailability fetched");
                DataController.getInstance().setTennisSearchAvailability(tennisSearchAvailability);

                if (listener.getClass() == ActTennisSearch.class)
                    ((ActTennisSearch) listener).onTennisSearchAvailabilityResult(tennisSearchAvailability);
                else if (listener.getClass() == ActTennisSearchSettings.class)
                    ((ActTennisSearchSettings) listener).onTennisSearchAvailabilityResult(tennisSearchAvailability);
            }
        };
    }

    public void setTennisSearchAvailabilityEdit(TennisSearchAvailability tennisSearchAvailability) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability_edit";

        // Request
        try {
            GsonRequest<Void> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, tennisSearchAvailability, resultGetTennisSearchAvailabilityEdit(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> resultGetTennisSearchAvailabilityEdit() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(TAG, "TennisSearchAvailabilityEdit fetched");

                if (listener.getClass() == ActTennisSearchSettings.class)
                    ((ActTennisSearchSettings) listener).onTennisSearchAvailabilityEditResult();
            }
        };
    }

    public void getTennisSearchPlayers(TennisSearchRequest tennisSearchRequest) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_search";

        // Request
        try {
            GsonRequest<TennisSearchResponse[]> volleyRequest = new GsonRequest<>(Request.Method.POST, url, TennisSearchResponse[].class, headers, tennisSearchRequest, resultGetTennisSearchPlayers(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<TennisSearchResponse[]> resultGetTennisSearchPlayers() {
        return new Response.Listener<TennisSearchResponse[]>() {
            @Override
            public void onResponse(TennisSearchResponse[] tennisSearchResponse) {
                Log.d(TAG, tennisSearchResponse.getClass().getSimpleName() + " fetched: " + tennisSearchResponse.length);

                if (listener.getClass() == ActTennisSearch.class)
                    ((ActTennisSearch) listener).onTennisSearchPlayersResult(Arrays.asList(tennisSearchResponse));
            }
        };
    }

    // Matches
    // ------------------------------------------------------------------------------------------ //

    public void getMatchesUpcoming() {

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_matches_upcoming";

        // Request
        GsonRequest<Match[]> volleyRequest = new GsonRequest<>(url, Match[].class, headers, resultGetMatchesUpcoming(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);

    }
    private Response.Listener<Match[]> resultGetMatchesUpcoming() {
        return new Response.Listener<Match[]>() {
            @Override
            public void onResponse(Match[] matches) {
                Log.d(TAG, matches.getClass().getSimpleName() + " fetched: " + matches.length);
                DataController.getInstance().setMatchesUpcoming(Arrays.asList(matches));

                if (listener.getClass() == FragmentMatches.class)
                    ((FragmentMatches) listener).onMatchesResult();
            }
        };
    }

    public void getMatchesPlayed() {

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_matches_played";

        // Request
        GsonRequest<Match[]> volleyRequest = new GsonRequest<>(url, Match[].class, headers, resultGetMatchesPlayed(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<Match[]> resultGetMatchesPlayed() {
        return new Response.Listener<Match[]>() {
            @Override
            public void onResponse(Match[] matches) {
                Log.d(TAG, matches.getClass().getSimpleName() + " fetched: " + matches.length);
                DataController.getInstance().setMatchesPlayed(Arrays.asList(matches));

                if (listener.getClass() == FragmentMatches.class)
                    ((FragmentMatches) listener).onMatchesResult();
            }
        };
    }

    // Donations
    // ---------------------------------------------------------------------------------

    public void getDonations(final String module_id) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/donations/";

        // Request
        GsonRequest<Donation[]> volleyRequest = new GsonRequest<>(url, Donation[].class, headers, resultDonations(module_id), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);

    }
    private Response.Listener<Donation[]> resultDonations(final String module_id) {
        return new Response.Listener<Donation[]>() {
            @Override
            public void onResponse(Donation[] donations) {
                Log.d(TAG, donations.getClass().getSimpleName() + " fetched: " + donations.length);
                DataController.getInstance().setDonations(module_id, Arrays.asList(donations));

                if (listener.getClass() == FragmentDonations.class)
                    ((FragmentDonations) listener).onDonationsResult();
            }
        };
    }

    public void getDonationAmount(String donation_id) {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/donations/" + donation_id + "/amount";

        // Request
        GsonRequest<DonationAmount> volleyRequest = new GsonRequest<>(baseUrl, DonationAmount.class, headers, resultDonationAmount(), resultErrorListener(baseUrl));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<DonationAmount> resultDonationAmount() {
        return new Response.Listener<DonationAmount>() {
            @Override
            public void onResponse(DonationAmount donationAmount) {
                Log.d(TAG, donationAmount.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailDonation.class)
                    ((ActDetailDonation) listener).onDonationAmountResult(donationAmount);
            }
        };
    }

    // Pledges
    // ---------------------------------------------------------------------------------

    public void getPledgeSettings() {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledges";

        String urlUser = "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlUser;

        // Request
        GsonRequest<PledgeSettings[]> volleyRequest = new GsonRequest<>(url, PledgeSettings[].class, headers, resultPledgeSettings(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<PledgeSettings[]> resultPledgeSettings() {
        return new Response.Listener<PledgeSettings[]>() {
            @Override
            public void onResponse(PledgeSettings[] pledgeSettings) {
                Log.d(TAG, pledgeSettings.getClass().getSimpleName() + " fetched: " + pledgeSettings.length);
                DataController.getInstance().setPledgeSettings(Arrays.asList(pledgeSettings));

                if (listener.getClass() == FragmentPledges.class)
                    ((FragmentPledges) listener).onPledgeSettingsResult(Arrays.asList(pledgeSettings));
            }
        };
    }

    public void getPledgeCurrent(String pledge_id) {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge";

        String urlPledgeId = "?pledgeId=" + pledge_id;
        String urlUserId = "&externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlPledgeId + urlUserId;

        // Request
        GsonRequest<Pledge> volleyRequest = new GsonRequest<>(url, Pledge.class, headers, resultPledgeCurrent(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<Pledge> resultPledgeCurrent() {
        return new Response.Listener<Pledge>() {
            @Override
            public void onResponse(Pledge pledge) {
                Log.d(TAG, pledge.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailPledge.class)
                    ((ActDetailPledge) listener).onPledgeResult(pledge);
                else if (listener.getClass() == FragmentPledges.class)
                    ((FragmentPledges) listener).onPledgeResult(pledge);
            }
        };
    }

    public void getPledgePrevious(String pledge_id) {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge_previous";

        String urlPledgeId = "?pledgeId=" + pledge_id;
        String urlUserId = "&externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlPledgeId + urlUserId;

        // Request
        GsonRequest<Pledge> volleyRequest = new GsonRequest<>(url, Pledge.class, headers, resultPledgePrevious(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<Pledge> resultPledgePrevious() {
        return new Response.Listener<Pledge>() {
            @Override
            public void onResponse(Pledge pledge) {
                Log.d(TAG, pledge.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailPledge.class)
                    ((ActDetailPledge) listener).onPledgePreviousResult(pledge);
            }
        };
    }

    public void getPledgeSubmit(String pledge_id, String year, String externalReference, int amount, String paymentId, String terms, String iban) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge";

        // Request
        try {

            PostBodyScipio postBodyScipio = new PostBodyScipio();
            postBodyScipio.pledgeId = pledge_id;
            postBodyScipio.year = year;
            postBodyScipio.externalReference = externalReference;
            postBodyScipio.amount = amount;
            postBodyScipio.paymentId = paymentId;
            postBodyScipio.terms = terms;
            postBodyScipio.iban = iban;

            GsonRequest<Void> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBodyScipio, resultPledgeSubmit(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }
    private Response.Listener<Void> resultPledgeSubmit() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void v) {
                Log.d(TAG, "Pledge submit completed");

                if (listener.getClass() == ActPledgeConfirm.class)
                    ((ActPledgeConfirm) listener).onChurchPledgeSubmitResult();
            }
        };
    }

    // Church Pledge
    // ---------------------------------------------------------------------------------

    public void getPledge() {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledge";

        String urlUser = "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlUser;

        // Request
        GsonRequest<PledgeOld> volleyRequest = new GsonRequest<>(url, PledgeOld.class, headers, resultPledge(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<PledgeOld> resultPledge() {
        return new Response.Listener<PledgeOld>() {
            @Override
            public void onResponse(PledgeOld churchPledge) {
                Log.d(TAG, churchPledge.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == FragmentPledge.class)
                    ((FragmentPledge) listener).onChurchPledgeResult(churchPledge);
            }
        };
    }

    public void getPledgePrev() {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledge_previous";

        String urlUser = "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlUser;

        // Request
        GsonRequest<PledgeSettingsOld> volleyRequest = new GsonRequest<>(url, PledgeSettingsOld.class, headers, resultPledgePrev(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<PledgeSettingsOld> resultPledgePrev() {
        return new Response.Listener<PledgeSettingsOld>() {
            @Override
            public void onResponse(PledgeSettingsOld churchPledgeSettings) {
                Log.d(TAG, churchPledgeSettings.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == FragmentPledge.class)
                    ((FragmentPledge) listener).onChurchPledgePreviousResult(churchPledgeSettings);
            }
        };
    }

    public void getPledgeSubmitOld(String id, String externalReference, int amount, String paymentType, String terms, String iban) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/pledge";

        // Request
        try {

            OldPostBodyScipio postBodyScipio = new OldPostBodyScipio();
            postBodyScipio.incassantId = id;
            postBodyScipio.externalReference = externalReference;
            postBodyScipio.amount = amount;
            postBodyScipio.paymentType = paymentType;
            postBodyScipio.terms = terms;
            postBodyScipio.iban = iban;

            GsonRequest<Void> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBodyScipio, resultPledgeSubmitOld(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }
    private Response.Listener<Void> resultPledgeSubmitOld() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void v) {
                Log.d(TAG, "PledgeSettingsOld submit completed");

                if (listener.getClass() == ActPledgeConfirmOld.class)
                    ((ActPledgeConfirmOld) listener).onChurchPledgeSubmitResultOld();
            }
        };
    }

    // Event
    // ---------------------------------------------------------------------------------

    public void registerEvent(String event_id, String membership_id, String priceCategory) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + event_id + "/register";

        // Request
        try {
            // Body
            PostBody postBody = new PostBody();
            postBody.membership_id = membership_id;

            if (priceCategory != null) {
                postBody.register = true;
                postBody.category = priceCategory;
            } else {
                postBody.register = false;
            }

            GsonRequest<Object> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody, resultRegisterEvent(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Object> resultRegisterEvent() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                Log.i(TAG, "Event (un)registration done");

                if (listener.getClass() == ActDetailEvent.class)
                    ((ActDetailEvent) listener).eventRegisterSuccess();
            }
        };
    }

    // Payment
    // ---------------------------------------------------------------------------------

    public void getMembershipPayments(String membership_id) {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments";

        String url = UtilServer.addUrlSortParams(baseUrl, "-created");

        GsonRequest<Payment[]> volleyRequest = new GsonRequest<>(url, Payment[].class, headers, resultMembershipPayments(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);

    }
    private Response.Listener<Payment[]> resultMembershipPayments() {
        return new Response.Listener<Payment[]>() {
            @Override
            public void onResponse(Payment[] payments) {
                Log.d(TAG, payments.getClass().getSimpleName() + " fetched: " + payments.length);

                if (listener.getClass() == ActPayments.class)
                    ((ActPayments) listener).onPaymentsResult(Arrays.asList(payments));
            }
        };
    }

    public void addMembershipPayment(String membership_id, String donation_id, String type, int amount, String iban) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments";

        // Request
        try {
            // Body
            PostBody postBody = new PostBody();
            postBody.donation_id = donation_id;
            postBody.type = type;
            postBody.amount = amount;
            postBody.iban = iban;

            GsonRequest<Void> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBody, resultMembershipPayment(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> resultMembershipPayment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void o) {
                Log.i(TAG, "Membership payment done");

                if (listener.getClass() == ActDetailDonation.class)
                    ((ActDetailDonation) listener).membershipPaymentSuccess();
                else if (listener.getClass() == ActCharge.class)
                    ((ActCharge) listener).membershipPaymentSuccess();
            }
        };
    }

    // Bar tab
    // ---------------------------------------------------------------------------------

    public void getUSCBarTab(String debiId, String firmName) {

        firmName = firmName.replace("{", "");
        firmName = firmName.replace("}", "");

        String url = "http://bartab.example:8080//DebtorTransactions/api/DebtorTransactions/TransAction/20/_DEBI_/_GUID_/?type=json";

        url = url.replace("_DEBI_", debiId);
        url = url.replace("_GUID_", firmName);

        GsonRequest<BarTab> volleyRequest = new GsonRequest<>(url, BarTab.class, headers, resultUSCBarTab(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);

    }
    private Response.Listener<BarTab> resultUSCBarTab() {
        return new Response.Listener<BarTab>() {
            @Override
            public void onResponse(BarTab barTab) {
                Log.d(TAG, barTab.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == FragmentBarTab.class)
                    ((FragmentBarTab) listener).onBarTabResult(barTab);
            }
        };
    }

    // Photos
    // ---------------------------------------------------------------------------------

    public void uploadPhoto(byte[] bytes, String albumName, String fileName, String albumID) {

        String albumPath = "communities/" + community_id + "/" + albumName + "/";
        String urlPath = UtilServer.getHost() + "communities/" + community_id + "/pictures";

        // Protect
        if (DataController.getInstance().getUserMembership() == null)
            return;

        // Params
        String urlPath2 = "?path=" + albumPath;

        String albumMembershipId = DataController.getInstance().getUserMembership().get_id();
        String urlmembership_id = "&membership_id=" + albumMembershipId;

        String urlAlbumID = "";
        if (albumID != null)
            urlAlbumID = "&album_id=" + albumID;

        // Url
        String url = urlPath + urlPath2 + urlmembership_id + urlAlbumID;

        // Request
        try {
            MultipartRequest volleyRequest = new MultipartRequest(Request.Method.POST, url, headers, onUploadPhotoResult(), resultErrorListener(url), bytes, fileName, false);
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }

}
