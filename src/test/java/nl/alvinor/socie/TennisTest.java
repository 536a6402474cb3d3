package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentTennisCourtReservations;
import nl.alvinor.socie.model.Module;

/** Jobs 54-64: court reservations, ladder league, KNLTB and the tennis partner search, from the app's start. */
public class TennisTest extends AppTestCase {

    @Test
    public void myReservationsListAndOpen() {
        ActMain main = startAs("m1");
        Fragment fragment = openModule(main, "TENNIS_COURT_RESERVATION", FragmentTennisCourtReservations.class);
        ListView list = fragment.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        View row = row(list, 0);
        assertEquals(main.getString(R.string.tennis_court_reservations_court_status_confirm), text(row, R.id.tvStatus));
        assertTrue(text(row, R.id.tvSub).endsWith("Baan 1"));
        assertEquals("Anna", text(row.findViewById(R.id.viewMember1), R.id.tvName));
        assertEquals("Carla", text(row.findViewById(R.id.viewMember2), R.id.tvName));

        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActTennisCourtReservation.class.getName(), next.getComponent().getClassName());
        assertEquals("res1", next.getStringExtra("reservationid"));
    }

    @Test
    public void bookFreeSlotAndOpenBookedOne() {
        ActMain main = startAs("m2");
        Fragment fragment = openModule(main, "TENNIS_COURT_RESERVATION", FragmentTennisCourtReservations.class);
        TextView add = fragment.getView().findViewById(R.id.btnAction);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        ActTennisCourts courts = (ActTennisCourts) follow(main);
        ListView list = courts.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);

        ViewGroup slots = row(list, 0).findViewById(R.id.llSlots);
        slots.getChildAt(0).performClick();   // 10:00 is booked (res1)
        Intent booked = shadowOf(courts).getNextStartedActivity();
        assertEquals("res1", booked.getStringExtra("reservationid"));

        slots.getChildAt(1).performClick();   // 11:00 is free
        courts.findViewById(R.id.btnSubmit).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        Activity reservation = follow(courts);
        assertTrue(reservation instanceof ActTennisCourtReservation);
        assertTrue(courts.isFinishing());
        JsonObject made = reservationOfSlot("court1_d1_1100");
        assertNotNull(made);
        assertEquals(made.get("_id").getAsString(), reservation.getIntent().getStringExtra("reservationid"));
        assertEquals("AU1002", made.get("reservation_contactid").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    private ActMain startAs(String membershipId) {
        storeLogin("anna@example.org", "Secret123", "c1", membershipId);
        ActMain main = followTo(launch(ActSplashscreen.class), ActMain.class);
        waitFor(() -> DataController.getInstance().getMemberships() != null && DataController.getInstance().getLadderLeagues() != null);
        return main;
    }

    /** Opens the module of this type from the drawer menu and waits for its fragment's view. */
    private static <T extends Fragment> T openModule(ActMain main, String type, Class<T> fragmentClass) {
        ListView modules = main.findViewById(R.id.lvMainModules);
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            if (type.equals(((Module) modules.getAdapter().getItem(i)).getType())) {
                modules.performItemClick(null, i, 0);
            }
        }
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (fragmentClass.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return fragmentClass.cast(found[0]);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks a button (Dialog.BUTTON_*) or, for which >= 0, a list item of the latest dialog. */
    private static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        if (dialog instanceof android.app.AlertDialog) {
            android.app.AlertDialog alert = (android.app.AlertDialog) dialog;
            if (which >= 0) {
                alert.getListView().performItemClick(null, which, which);
            } else {
                alert.getButton(which).performClick();
            }
        } else {
            android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) dialog;
            if (which >= 0) {
                alert.getListView().performItemClick(null, which, which);
            } else {
                alert.getButton(which).performClick();
            }
        }
        waitFor(() -> true);
    }

    private JsonObject reservationOfSlot(String slotId) {
        for (JsonElement e : server.list("communities/c1/tennis_reservations")) {
            if (slotId.equals(e.getAsJsonObject().get("slotid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
