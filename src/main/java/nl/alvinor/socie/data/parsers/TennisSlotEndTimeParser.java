/*
 * Converts a JSON array of slot end times into TennisSlotEndTime models, each holding an end time
 * string and a people count. TennisCourtReservationParser uses the JSONArray overload for a
 * reservation's "slotEndTimes". Failed elements are logged, reported outside debug mode and left
 * null in place.
 */
package nl.alvinor.socie.data.parsers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import nl.alvinor.socie.model.tennis.TennisSlotEndTime;
import nl.alvinor.socie.util.UtilServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class TennisSlotEndTimeParser
{
    private static final String LOGTAG = "TennisSlotEndTimeParser";


    /**
     * Returns null for invalid or empty text; the JSONArray overload returns a zero-length array
     * for an empty array instead.
     */
    public static TennisSlotEndTime[] parse(String jsonString) {
        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray(jsonString);
        }
        catch(Exception e) {
            Log.e(LOGTAG, e.getMessage());
            return null;
        }

        if (jsonArray.length() == 0) {
            return null;
        }

        return parse(jsonArray);
    }


    public static TennisSlotEndTime[] parse(JSONArray slotsArray) {
        JSONObject slotObject;
        TennisSlotEndTime slots[] = new TennisSlotEndTime[slotsArray.length()];

        for (int i = 0; i < slotsArray.length(); i++) {
            try {
                slotObject = slotsArray.getJSONObject(i);
                slots[i] = parse(slotObject);
            }
            catch (Exception e) {
                Log.e(LOGTAG, e.getMessage());

                if (!UtilServer.inDebugMode()) {
                    Crashlytics.logException(e);
                }
            }
        }

        return slots;
    }


    /**
     * The end time is stored as the raw string, with no date parsing. A peopleCount that is not an
     * integer throws, and the caller leaves this element null.
     */
    private static TennisSlotEndTime parse(JSONObject tennisSlotEndTimeJson) throws Exception {
        TennisSlotEndTime tennisSlotEndTime = new TennisSlotEndTime();

        try {
            if (tennisSlotEndTimeJson.has("endTime")) {
                tennisSlotEndTime.setEndTime(tennisSlotEndTimeJson.getString("endTime"));
            }

            if (tennisSlotEndTimeJson.has("peopleCount")) {
                tennisSlotEndTime.setPeopleCount(tennisSlotEndTimeJson.getInt("peopleCount"));
            }
        }
        catch(Exception e) {
            throw e;
        }

        return tennisSlotEndTime;
    }
}
