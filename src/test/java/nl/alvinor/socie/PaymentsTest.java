/*
 * Walks the balance, donation, top-up, payment-history and pledge screens as a user would, from
 * the splash screen and ActMain's module menu, and checks both what they show and what the server
 * replacement stores. The first openModule call of a test creates one ActMain controller; later
 * modules open from it, and the activities they start are read from its shadow and launched by
 * hand. Frames stay paused for each test, and await moves the main looper's clock 20 ms a round so
 * loads, animations and spinner selections finish. Failures are injected with server.refuse to
 * check the error toasts and that nothing changed.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.fragment.FragmentDonations;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;

/** Jobs 47–53: balance, donations, top-up, payment history and pledges, against the server replacement. */
public class PaymentsTest extends AppTestCase {

    /**
     * JUnit makes a new instance per test, so this is null at the start of each test until
     * openModule fills it.
     */
    private ActivityController<ActMain> main;

    /**
     * Robolectric lets each frame move the looper's clock on by itself, so idle() never returns
     * while some view asks for a new frame on every frame (seen on the donation screen after a
     * donation): with frames paused they come only when await moves the clock.
     */
    @Before
    public void pauseFrames() {
        // The pause flag is static Robolectric state, so it has to be cleared after each test or
        // it would carry into other test classes in the same run.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resumeFrames() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void balanceAndCausesOpenFirst() {
        Fragment donations = openModule("mod-donations", FragmentDonations.class);
        View root = donations.getView();
        ListView list = root.findViewById(R.id.listView);
        // The adapter is set once the causes have loaded; reading rows earlier would fail.
        await(() -> list.getAdapter() != null);

        // The balance of 450 cents is shown as € 4,50, and at that amount the low-balance note is
        // visible.
        assertEquals("€ 4,50", text(root, R.id.tvAmount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.llLowBalance).getVisibility());
        assertEquals("Your balance is low.", text(root, R.id.tvLowBalance));
        assertEquals(3, list.getAdapter().getCount());
        // A row shows a header only where a new section starts: rows 0 and 2 open the current and
        // past sections, and row 1 shares row 0's section.
        assertRow(list, 0, "Current", "Nieuw dak voor het clubhuis");
        assertRow(list, 1, null, "Voedselbank");
        assertRow(list, 2, "Past", "Nieuw orgel");
        assertEquals("Closed", text(row(list, 2), R.id.tvSub));

        // The click starts ActDetailDonation carrying both the module id and the cause id.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActDetailDonation.class.getName(), detail.getComponent().getClassName());
        assertEquals("mod-donations", detail.getStringExtra("module_id"));
        assertEquals("don-roof", detail.getStringExtra("donation_id"));
    }

    @Test
    public void donateFromBalanceToCause() {
        ActDetailDonation detail = openDonation(0);
        assertEquals("Nieuw dak voor het clubhuis", text(detail, R.id.tvName));
        assertEquals("Your balance: € 4,50", text(detail, R.id.tvBalance));
        assertEquals("€ 125,00", text(detail, R.id.tvCollectedCashAmount));
        assertEquals("€ 5.000,00", text(detail, R.id.tvTargetAmount));
        // The collected amount counts up over a second, so the test waits for the final value
        // instead of reading it at once.
        waitShowing(detail.findViewById(R.id.tvCollectedAmount), "€ 30,00");

        // More than the balance, then nothing at all: the screen's own checks, nothing sent.
        enter(detail, R.id.etAmount, "10");
        // The balance of € 4,50 cannot cover 10 euros, so the screen refuses with a toast.
        detail.findViewById(R.id.btnDonate).performClick();
        assertEquals("Your balance is too low for this donation.", ShadowToast.getTextOfLatestToast());
        enter(detail, R.id.etAmount, "0");
        detail.findViewById(R.id.btnDonate).performClick();
        assertEquals("Please enter a valid amount.", ShadowToast.getTextOfLatestToast());
        // The fixture already holds two payments; an unchanged count shows neither refused input
        // reached the server.
        assertEquals(2, server.list("communities/c1/memberships/m1/payments").size());

        // Euros and cents are separate fields: 2 and a single cent digit 5 are read as 2 euros 50
        // cents, 250 cents in all, as the dialog and stored amount show.
        enter(detail, R.id.etAmount, "2");
        enter(detail, R.id.etAmountCent, "5");
        detail.findViewById(R.id.btnDonate).performClick();
        confirm("Do you want to donate € 2,50?");
        // 450 minus 250 cents leaves 200, shown as € 2,00.
        await(() -> "Your balance: € 2,00".equals(text(detail, R.id.tvBalance)));
        assertEquals("Thank you for your donation!", ShadowToast.getTextOfLatestToast());
        JsonArray payments = server.list("communities/c1/memberships/m1/payments");
        // The new payment is taken to be the last entry of the list.
        JsonObject payment = payments.get(payments.size() - 1).getAsJsonObject();
        assertEquals("DONATION", payment.get("type").getAsString());
        assertEquals("don-roof", payment.get("donation_id").getAsString());
        assertEquals(250, payment.get("amount").getAsInt());
        // 3000 plus 250 cents gives the new collected total of € 32,50.
        waitShowing(detail.findViewById(R.id.tvCollectedAmount), "€ 32,50");

        // A closed cause takes no input.
        ActDetailDonation closed = openDonationAgain(2);
        assertEquals(View.GONE, closed.findViewById(R.id.llAmount).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tvDonationClosed).getVisibility());
    }

    @Test
    public void topUpWithNewIban() {
        Fragment donations = openModule("mod-donations", FragmentDonations.class);
        donations.getView().findViewById(R.id.btnCharge).performClick();
        // With no IBAN on record for the member, the input field and its terms checkbox are shown
        // next to the default amount of 20 euros.
        ActCharge charge = launch(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("€ 4,50", text(charge, R.id.tvAmount));
        assertEquals("20", text(charge, R.id.etAmount));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.etIban).getVisibility());
        assertEquals(View.VISIBLE, charge.findViewById(R.id.cbIbanTerms).getVisibility());

        // Checks run in order: IBAN, then terms, then amount; each step fixes one problem so the
        // next message surfaces.
        enter(charge, R.id.etIban, "NL91ABNA0417164301");
        charge.findViewById(R.id.btnCharge).performClick();
        assertEquals("Please enter a valid IBAN.", ShadowToast.getTextOfLatestToast());
        enter(charge, R.id.etIban, "NL91ABNA0417164300");
        charge.findViewById(R.id.btnCharge).performClick();
        assertEquals("Please accept the terms to continue.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) charge.findViewById(R.id.cbIbanTerms)).setChecked(true);
        enter(charge, R.id.etAmount, "5");
        charge.findViewById(R.id.btnCharge).performClick();
        // 5 euros is below the allowed range of 10 to 100 euros.
        assertEquals("Enter an amount between € 10,00 and € 100,00.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.list("communities/c1/memberships/m1/payments").size());

        enter(charge, R.id.etAmount, "20");
        charge.findViewById(R.id.btnCharge).performClick();
        // 20 euros is sent as 2000 cents, with the IBAN in unspaced form.
        confirm("Do you want to add € 20,00 to your balance?");
        await(charge::isFinishing);
        assertEquals("Your balance has been topped up.", ShadowToast.getTextOfLatestToast());
        JsonArray payments = server.list("communities/c1/memberships/m1/payments");
        JsonObject payment = payments.get(payments.size() - 1).getAsJsonObject();
        assertEquals("CHARGE", payment.get("type").getAsString());
        assertEquals(2000, payment.get("amount").getAsInt());
        assertEquals("NL91ABNA0417164300", payment.get("iban").getAsString());

        // Back on the donations screen: the new balance, and the IBAN is now the member's own.
        main.pause().resume();
        // 450 plus 2000 cents makes 2450, shown as € 24,50.
        await(() -> "€ 24,50".equals(text(donations.getView(), R.id.tvAmount)));
        // Opened anew at this normal balance: no low-balance note, and the top-up is still offered.
        View fresh = openModule("mod-donations", FragmentDonations.class).getView();
        await(() -> "€ 24,50".equals(text(fresh, R.id.tvAmount)));
        assertEquals(View.GONE, fresh.findViewById(R.id.llLowBalance).getVisibility());
        assertTrue(fresh.findViewById(R.id.btnCharge).isShown());
        fresh.findViewById(R.id.btnCharge).performClick();
        ActCharge again = launch(shadowOf(main.get()).getNextStartedActivity());
        // The stored IBAN is shown in groups of four characters, and the input field is hidden.
        assertEquals("NL91 ABNA 0417 1643 00", text(again, R.id.tvIban));
        assertEquals(View.GONE, again.findViewById(R.id.etIban).getVisibility());
    }

    @Test
    public void paymentHistoryNewestFirst() {
        Fragment donations = openModule("mod-donations", FragmentDonations.class);
        ListView causes = donations.getView().findViewById(R.id.listView);
        // The causes must have loaded before the header is tapped, so the header's data is in
        // place.
        await(() -> causes.getAdapter() != null);
        donations.getView().findViewById(R.id.rlHeader).performClick();
        ActPayments payments = launch(shadowOf(main.get()).getNextStartedActivity());
        ListView list = payments.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && "€ 4,50".equals(text(payments, R.id.tvAmount)));

        // The two fixture payments, newest first: a donation to a cause, then a top-up.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Nieuw orgel", text(row(list, 0), R.id.tvName));
        assertEquals("€ 20,50", text(row(list, 0), R.id.tvAmount));
        assertEquals("Top-up", text(row(list, 1), R.id.tvName));
        assertEquals("€ 25,00", text(row(list, 1), R.id.tvAmount));
    }

    @Test
    public void pledgesPerFund() {
        ListView list = pledgeList();
        assertEquals("Kerkbalans", text(row(list, 0), R.id.tvName));
        // The check mark is hidden for a fund without a pledge and shown for one with a pledge.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkMarkView).getVisibility());
        assertEquals("Solidariteitskas", text(row(list, 1), R.id.tvName));
        assertEquals("Toezegging gedaan", text(row(list, 1), R.id.tvSub));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.checkMarkView).getVisibility());

        // The fund's id travels under the plain "id" extra.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActDetailPledge.class.getName(), detail.getComponent().getClassName());
        assertEquals("mod-pledges", detail.getStringExtra("module_id"));
        assertEquals("fund-kb", detail.getStringExtra("id"));
    }

    @Test
    public void makeAndChangePledge() {
        ActDetailPledge detail = openPledge(0);
        // Last year's pledge is shown, and before pledging again the button reads Continue.
        assertEquals("Your pledge for 2026", text(detail, R.id.tvPreviousYear));
        assertEquals("€ 120,00", text(detail, R.id.tvPreviousAmount));
        assertEquals("Continue", text(detail, R.id.btnPledgeSubmit));
        // The IBAN field is prefilled with the member's stored IBAN.
        assertEquals("NL91ABNA0417164300", text(detail, R.id.etIban));

        enter(detail, R.id.etAmountEuro, "150");
        enter(detail, R.id.etIban, "NL44RABO0123456789");
        detail.findViewById(R.id.btnPledgeSubmit).performClick();
        // The form is started for a result; its extras carry the pledge to the confirmation
        // screen.
        Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
        // 150 euros is passed as 15000 cents.
        assertEquals(15000, form.getIntExtra("amount", 0));
        // Twelve characters, one per month, where X marks a month of payment; quarterly payment
        // puts an X every third month.
        assertEquals("X--X--X--X--", form.getStringExtra("termValue"));
        assertEquals("DEBIT", form.getStringExtra("paymentId"));
        // requiresMandate is set here; the form-rules test below, which keeps the prefilled IBAN,
        // expects it absent.
        assertTrue(form.getBooleanExtra("requiresMandate", false));

        // Robolectric only records the started intent, so the confirmation screen is launched from
        // it by hand.
        ActPledgeConfirm confirm = launch(form);
        assertEquals("€ 150,00", text(confirm, R.id.tvAmount));
        assertEquals("Per kwartaal", text(confirm, R.id.tvTerms));
        assertEquals("Automatische incasso", text(confirm, R.id.tvPayment));
        // The new IBAN is shown in groups of four characters.
        assertEquals("NL44 RABO 0123 4567 89", text(confirm, R.id.tvIban));
        confirm.findViewById(R.id.btnPledgeSubmit).performClick();
        // Submitting without the direct-debit permission is refused with a toast.
        assertEquals("Please give permission for the direct debit.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) confirm.findViewById(R.id.cbMandate)).setChecked(true);
        confirm.findViewById(R.id.btnPledgeSubmit).performClick();
        await(confirm::isFinishing);
        // Finishing with RESULT_OK is what the detail screen receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The pledge is stored with its amount in cents, the month pattern and the unspaced IBAN.
        JsonObject stored = entry("communities/c1/pledges/fund-kb/entries", "2027");
        assertEquals(15000, stored.get("amount").getAsInt());
        assertEquals("X--X--X--X--", stored.get("terms").getAsString());
        assertEquals("NL44RABO0123456789", stored.get("iban").getAsString());

        // Robolectric does not pass a finished activity's result to the one that started it, so
        // the result is delivered by hand.
        shadowOf(detail).receiveResult(form, Activity.RESULT_OK, null);
        // After the result the form turns into a read-only summary, and the button offers Edit.
        await(() -> detail.findViewById(R.id.tvAmount).getVisibility() == View.VISIBLE);
        assertEquals("€ 150,00", text(detail, R.id.tvAmount));
        assertEquals("Per kwartaal", text(detail, R.id.tvTerms));
        assertEquals("Hartelijk dank voor uw toezegging.", text(detail, R.id.tvContent));
        assertEquals("Edit", text(detail, R.id.btnPledgeSubmit));
    }

    @Test
    public void firstPledgeWithoutPreviousYear() {
        // Removing last year's entry shows how the form behaves for a first pledge: no
        // previous-pledge block and a default of 100,00.
        server.remove("communities/c1/pledges/fund-kb/entries", "kb-2026-au1001");
        ActDetailPledge detail = openPledge(0);
        assertEquals(View.GONE, detail.findViewById(R.id.llPreviousPledge).getVisibility());
        assertEquals("100", text(detail, R.id.etAmountEuro));
        assertEquals("00", text(detail, R.id.etAmountCent));
    }

    @Test
    public void churchPledgeOlderFlow() {
        View form = openModule("mod-church-pledge", FragmentPledge.class).getView();
        // The submit button appears once the fund and the member's details have loaded.
        await(() -> form.findViewById(R.id.btnPledgeSubmit).getVisibility() == View.VISIBLE);
        assertEquals("Actie Kerkbalans", text(form, R.id.tvFundsName));
        assertEquals("A. de Vries", text(form, R.id.tvName1));
        assertEquals("50", text(form, R.id.etAmountEuro));
        assertEquals("€ 45,00", text(form, R.id.tvPreviousAmount));

        enter(form, R.id.etAmountEuro, "60");
        ((Spinner) form.findViewById(R.id.spTerms)).setSelection(1);
        // Spinner position 1 is monthly, and with an acceptgiro payment no mandate block is shown
        // on confirmation.
        form.findViewById(R.id.btnPledgeSubmit).performClick();
        // The fragment starts the confirmation through ActMain, so the intent is read from
        // ActMain's shadow.
        Intent confirmIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActPledgeConfirmOld confirm = launch(confirmIntent);
        assertEquals("€ 60,00", text(confirm, R.id.tvAmount));
        assertEquals("Maandelijks", text(confirm, R.id.tvTerms));
        assertEquals("Acceptgiro", text(confirm, R.id.tvPayment));
        assertEquals(View.GONE, confirm.findViewById(R.id.llMandate).getVisibility());
        confirm.findViewById(R.id.btnPledgeSubmit).performClick();
        await(confirm::isFinishing);
        JsonObject stored = entry("communities/c1/churchpledges/inc-1/entries", "2027");
        assertEquals(6000, stored.get("amount").getAsInt());
        // Monthly payment marks all twelve months.
        assertEquals("XXXXXXXXXXXX", stored.get("terms").getAsString());
        assertEquals("ACCEPTGIRO", stored.get("paymentType").getAsString());

        // Back from the confirmation the fragment loads the pledge, now read-only.
        main.pause();
        // The result is delivered while ActMain is paused and resume follows, the order Android
        // uses when a result comes back before onResume.
        shadowOf(main.get()).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        main.resume();
        await(() -> form.findViewById(R.id.tvAmount).getVisibility() == View.VISIBLE);
        assertEquals("€ 60,00", text(form, R.id.tvAmount));
        assertEquals("Maandelijks", text(form, R.id.tvTerms));
        assertEquals("Acceptgiro", text(form, R.id.tvPayment));
        // Once pledged, the form shows the stored pledge and hides submit.
        assertEquals(View.GONE, form.findViewById(R.id.btnPledgeSubmit).getVisibility());
    }

    @Test
    public void pledgeFormRules() {
        ActDetailPledge detail = openPledge(0);
        // The proposal: last year's 120,00 raised by the fund's 5 %, paid per quarter.
        assertEquals("126", text(detail, R.id.etAmountEuro));
        assertEquals("00", text(detail, R.id.etAmountCent));
        // Quarterly means four terms: 126,00 / 4 = 31,50 per term.
        await(() -> "€ 31,50 per term".equals(text(detail, R.id.tvAmountPerTerm)));
        enter(detail, R.id.etAmountCent, "5");
        // 126,50 / 4 = 31,625, shown as € 31,62.
        assertEquals("€ 31,62 per term", text(detail, R.id.tvAmountPerTerm));

        // Both amount fields empty is refused before the IBAN is checked.
        enter(detail, R.id.etAmountEuro, "");
        enter(detail, R.id.etAmountCent, "");
        detail.findViewById(R.id.btnPledgeSubmit).performClick();
        assertEquals("Please enter a valid amount.", ShadowToast.getTextOfLatestToast());

        // A valid amount lets the IBAN check run, which refuses a wrong check digit.
        enter(detail, R.id.etAmountEuro, "120");
        enter(detail, R.id.etIban, "NL91ABNA0417164301");
        detail.findViewById(R.id.btnPledgeSubmit).performClick();
        assertEquals("Please enter a valid IBAN.", ShadowToast.getTextOfLatestToast());

        // Choosing the months: none ticked is refused; two ticked split the amount in two.
        enter(detail, R.id.etIban, "NL91ABNA0417164300");
        ((Spinner) detail.findViewById(R.id.spTerms)).setSelection(3);
        // Spinner position 3 lets the user pick months, which shows the edit row for them.
        await(() -> detail.findViewById(R.id.tvTermsEdit).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btnPledgeSubmit).performClick();
        // With no months picked yet, submitting is refused.
        assertEquals("Please choose at least one month to pay in.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the spinner settles, as before a user's next tap
        detail.findViewById(R.id.llTermsDetail).performClick();
        // The month picker is a framework AlertDialog, unlike the support dialog confirm()
        // expects.
        android.app.AlertDialog months = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Positions 0 and 6 tick the first and seventh months; 120 euros over two terms gives €
        // 60,00 per term.
        months.getListView().performItemClick(null, 0, 0);
        months.getListView().performItemClick(null, 6, 6);
        months.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "€ 60,00 per term".equals(text(detail, R.id.tvAmountPerTerm)));
        detail.findViewById(R.id.btnPledgeSubmit).performClick();
        Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The pattern marks exactly the two picked months.
        assertEquals("X-----X-----", form.getStringExtra("termValue"));
        assertFalse(form.hasExtra("requiresMandate"));
    }

    @Test
    public void pledgedTermRowTapped() {
        // A stored pledge paid in the first and seventh months is added so the list row opens a
        // form that has already been pledged.
        JsonObject entry = new JsonObject();
        entry.addProperty("externalReference", "AU1001");
        entry.addProperty("year", "2027");
        entry.addProperty("amount", 6000);
        entry.addProperty("terms", "X-----X-----");
        entry.addProperty("paymentId", "TRANSFER");
        server.put("communities/c1/pledges/fund-kb/entries", entry);
        ListView list = openModule("mod-pledges", FragmentPledges.class).getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        ActDetailPledge detail = launch(shadowOf(main.get()).getNextStartedActivity());
        // The month pattern X-----X----- is shown as the names of its two months.
        await(() -> "januari en juli".equals(text(detail, R.id.tvTermsDetail)));
        detail.findViewById(R.id.llTermsDetail).performClick();
        // Tapping the months row of a stored pledge leaves the amount of 6000 cents, € 60,00, on
        // screen.
        assertEquals("€ 60,00", text(detail, R.id.tvAmount));
    }

    @Test
    public void refusedRequestsTellTheUser() {
        // Every GET on the pledges path answers 500, so loading the module must end in the failure
        // toast.
        server.refuse("GET", "communities/c1/pledges", 500);
        openModule("mod-pledges", FragmentPledges.class);
        await(() -> "Loading failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));

        // A refused payment: the donation screen's failure toast, input open again, the balance as it was.
        server.refuse("POST", "communities/c1/memberships/m1/payments", 500);
        // The toast is reset so the same failure text from the pledges part cannot satisfy the
        // wait below.
        ShadowToast.reset();
        ActDetailDonation detail = openDonation(0);
        enter(detail, R.id.etAmount, "1");
        detail.findViewById(R.id.btnDonate).performClick();
        confirm("Do you want to donate € 1,00?");
        await(() -> "Loading failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed payment the button is enabled again, and the balance and the stored
        // payments are unchanged.
        assertTrue(detail.findViewById(R.id.btnDonate).isEnabled());
        assertEquals("Your balance: € 4,50", text(detail, R.id.tvBalance));
        assertEquals(2, server.list("communities/c1/memberships/m1/payments").size());
    }

    // ------------------------------------------------------------------ helpers

    /** The splash as anna (c1, m1) up to ActMain (once a test), then the module opened from the drawer's menu. */
    private <T extends Fragment> T openModule(String moduleId, Class<T> type) {
        // Login and splash run once per test; later calls reuse the same ActMain so every started
        // intent can be read from its shadow.
        if (main == null) {
            storeLogin("anna@example.org", "Secret123", "c1", "m1");
            Activity splash = launch(ActSplashscreen.class);
            Intent[] next = new Intent[1];
            // A one-element array carries the intent out of the lambda, which can only capture
            // effectively final locals.
            await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            assertEquals(ActMain.class.getName(), next[0].getComponent().getClassName());
            // setup() runs the activity through create, start, resume and makes it visible.
            main = Robolectric.buildActivity(ActMain.class, next[0]).setup();
        }

        ListView modules = main.get().findViewById(R.id.lvMainModules);
        // -1 stays when no module matches; if ids repeat, the last matching position wins.
        int position = -1;
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            if (moduleId.equals(((nl.alvinor.socie.model.Module) modules.getAdapter().getItem(i)).get_id())) {
                position = i;
            }
        }
        assertTrue(moduleId + " in the menu", position >= 0);
        modules.performItemClick(null, position, position);
        // Fragment transactions run later on the looper, so the test waits for the fragment to
        // appear with a view.
        await(() -> findFragment(type) != null);
        return findFragment(type);
    }

    private <T extends Fragment> T findFragment(Class<T> type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so only one that is on screen is returned.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The donations module's list as anna, then the cause at this position of the list opened. */
    private ActDetailDonation openDonation(int position) {
        ListView list = openModule("mod-donations", FragmentDonations.class).getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);
        return openDonationAgain(position);
    }

    /**
     * Expects FragmentDonations to be on screen already; otherwise findFragment returns null and
     * the call fails.
     */
    private ActDetailDonation openDonationAgain(int position) {
        Fragment donations = findFragment(FragmentDonations.class);
        ListView list = donations.getView().findViewById(R.id.listView);
        list.performItemClick(null, position, position);
        return launch(shadowOf(main.get()).getNextStartedActivity());
    }

    /** The pledges module's list as anna, once every fund's pledge has been asked for. */
    private ListView pledgeList() {
        ListView list = openModule("mod-pledges", FragmentPledges.class).getView().findViewById(R.id.listView);
        // Row 0's subtitle changes to "no pledge yet" only after that fund's pledge was asked for,
        // so the list is read only once pledges are known.
        await(() -> list.getAdapter() != null && "Nog geen toezegging gedaan".equals(text(row(list, 0), R.id.tvSub)));
        return list;
    }

    /** The fund at this position of the pledges list opened; waits for its form. */
    private ActDetailPledge openPledge(int position) {
        ListView list = pledgeList();
        list.performItemClick(null, position, position);
        ActDetailPledge detail = launch(shadowOf(main.get()).getNextStartedActivity());
        // Waits for the amount block and a filled euro field, so the asserts read the proposal
        // rather than an empty form.
        await(() -> detail.findViewById(R.id.llAmount).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.etAmountEuro).isShown() && ((TextView) detail.findViewById(R.id.etAmountEuro)).length() > 0);
        return detail;
    }

    /** The stored pledge of anna's church number for the year. */
    private JsonObject entry(String path, String year) {
        // A pledge is matched by its external reference and year; no match fails the test.
        for (com.google.gson.JsonElement e : server.list(path)) {
            if ("AU1001".equals(e.getAsJsonObject().get("externalReference").getAsString())
                    && year.equals(e.getAsJsonObject().get("year").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no pledge for " + year + " in " + path);
    }

    /** Clicks the positive button of the latest dialog after checking its message. */
    private static void confirm(String message) {
        // The confirmation dialogs are support AlertDialogs, unlike the month picker.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Like waitFor, but the main looper's clock runs on 20 ms a round, so that frames, animations
     * (the collected amount counts up over a second) and spinner selections happen; frames come
     * only then (see pauseFrames).
     */
    private static void await(BooleanSupplier condition) {
        // A real-time limit of 20 seconds; each round moves the looper clock 20 ms and then sleeps
        // 20 ms so background work can progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // idleFor runs every task due within the next 20 ms of looper time, including the
            // paused frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the view shows exactly this text, for amounts that count up.
     */
    private static void waitShowing(TextView view, String text) {
        await(() -> text.equals(view.getText().toString()));
    }

    /**
     * Sets text directly as a quick way to fill an input; a text watcher on the field still sees
     * the change.
     */
    private static void enter(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The same as the Activity form, for fields inside a fragment's view.
     */
    private static void enter(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A fresh row built from the adapter with no recycled view, so it reflects current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A null header means the row must hide its header; otherwise the header must be shown with
     * this text.
     */
    private static void assertRow(ListView list, int position, String header, String name) {
        View row = row(list, position);
        TextView tvHeader = row.findViewById(R.id.tvHeader);
        if (header == null) {
            assertEquals(View.GONE, tvHeader.getVisibility());
        } else {
            assertEquals(View.VISIBLE, tvHeader.getVisibility());
            assertEquals(header, tvHeader.getText().toString());
        }
        assertEquals(name, text(row, R.id.tvName));
    }

    /**
     * Fails with a ClassCastException when the id belongs to a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
