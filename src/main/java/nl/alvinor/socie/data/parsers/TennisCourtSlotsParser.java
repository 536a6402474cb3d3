/*
 * Parses a JSON array of courts, each with a type, a name, an image flag and a list of bookable
 * slots. Unparseable or empty text gives null. Each element is then parsed on its own, and a
 * failure is logged and left as a null entry. Each court's "slots" array is passed to
 * TennisCourtReservationParser.parse(JSONArray), so slots are modelled as reservation objects.
 */
package nl.alvinor.socie.data.parsers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;

import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourtSlots;
import nl.alvinor.socie.util.UtilServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class TennisCourtSlotsParser
{
    private static final String LOGTAG = "TennisCourtSlotsParser";


    public static TennisCourtSlots[] parse(String jsonString) {
        JSONArray tennisCourtSlotsArray;

        try {
            tennisCourtSlotsArray = new JSONArray(jsonString);
        }
        catch(Exception e) {
            Log.e(LOGTAG, e.getMessage());
            return null;
        }

        if (tennisCourtSlotsArray.length() == 0) {
            return null;
        }

        JSONObject tennisCourtSlotsObject;
        // Sized to the input. Failed elements stay null here rather than being removed, so indices
        // keep the JSON order.
        TennisCourtSlots tennsiCourtSlotsList[] = new TennisCourtSlots[tennisCourtSlotsArray.length()];

        for (int i = 0; i < tennisCourtSlotsArray.length(); i++) {
            try {
                tennisCourtSlotsObject = tennisCourtSlotsArray.getJSONObject(i);
                tennsiCourtSlotsList[i] = parse(tennisCourtSlotsObject);
            }
            catch (Exception e) {
                Log.e(LOGTAG, e.getMessage());

                if (!UtilServer.inDebugMode()) {
                    Crashlytics.logException(e);
                }
            }
        }

        return tennsiCourtSlotsList;
    }


    /**
     * Only keys that are present are copied. A wrongly typed value throws, and the loop above then
     * leaves this court's entry null.
     */
    private static TennisCourtSlots parse(JSONObject tennisCourtSlotsJson) throws Exception {
        TennisCourtSlots tennisCourtSlots = new TennisCourtSlots();

        try {
            if (tennisCourtSlotsJson.has("courtType")) {
                tennisCourtSlots.setCourtType(tennisCourtSlotsJson.getString("courtType"));
            }

            if (tennisCourtSlotsJson.has("courtName")) {
                tennisCourtSlots.setCourtName(tennisCourtSlotsJson.getString("courtName"));
            }

            if (tennisCourtSlotsJson.has("isAllUnitedImageAvailable")) {
                tennisCourtSlots.setAllUnitedImageAvailable(tennisCourtSlotsJson.getBoolean("isAllUnitedImageAvailable"));
            }

            // An empty slots array leaves the slot list unset instead of empty. Reservations that
            // failed inside the reservation parser appear as null items in the list.
            if (tennisCourtSlotsJson.has("slots")) {
                TennisCourtReservation[] slots = TennisCourtReservationParser.parse(tennisCourtSlotsJson.getJSONArray("slots"));
                if(slots != null && slots.length > 0) {
                    tennisCourtSlots.setSlots(Arrays.asList(slots));
                }
            }
        }
        catch(Exception e) {
            throw e;
        }

        return tennisCourtSlots;
    }
}
