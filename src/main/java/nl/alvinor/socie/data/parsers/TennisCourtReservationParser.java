/*
 * Turns a JSON array of court reservation objects into TennisCourtReservation models. The string
 * entry point rejects unparseable or empty input with null and otherwise hands the array to the
 * JSONArray overload. TennisCourtSlotsParser also calls that overload directly for each court's
 * slots. Each element goes through the private object parser, which copies only the keys that are
 * present and hands nested arrays to TennisAttendanceParser and TennisSlotEndTimeParser. A failure
 * in one element is logged and reported without stopping the others.
 */
package nl.alvinor.socie.data.parsers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;

import nl.alvinor.socie.data.JsonParser;
import nl.alvinor.socie.model.nested.TennisAttendance;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisSlotEndTime;
import nl.alvinor.socie.util.UtilServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class TennisCourtReservationParser
{
    private static final String LOGTAG = "TennisCourtResParser";


    /**
     * Returns null both when the text is not a valid JSON array and when the array is empty, so
     * callers never get a zero-length array from this overload.
     */
    public static TennisCourtReservation[] parse(String jsonString)
    {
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


    /**
     * Unlike the string overload, an empty array here yields a zero-length result rather than
     * null. The result always has one entry per input element. An element that is not an object,
     * or that fails to parse, leaves its entry null, so callers must expect null items.
     */
    public static TennisCourtReservation[] parse(JSONArray resArray) {
        JSONObject resObject;
        TennisCourtReservation reservations[] = new TennisCourtReservation[resArray.length()];

        for (int i = 0; i < resArray.length(); i++) {
            try {
                resObject = resArray.getJSONObject(i);
                reservations[i] = parse(resObject);
            }
            catch (Exception e) {
                Log.e(LOGTAG, e.getMessage());

                // Crash reporting is skipped while UtilServer reports debug mode; the error is
                // still written to the log in both cases.
                if (!UtilServer.inDebugMode()) {
                    Crashlytics.logException(e);
                }
            }
        }

        return reservations;
    }


    /**
     * Fills a new model only from keys that exist, so absent keys keep the model's defaults. A key
     * that exists with the wrong type, such as a non-numeric statuscode, throws. The calling loop
     * then leaves this element's entry null, so one bad field drops the whole reservation.
     */
    private static TennisCourtReservation parse(JSONObject tennisCourtReservationJson) throws Exception {
        TennisCourtReservation tennisCourtReservation = new TennisCourtReservation();

        try {
            if (tennisCourtReservationJson.has("reservationid")) {
                tennisCourtReservation.setReservationid(tennisCourtReservationJson.getString("reservationid"));
            }

            if (tennisCourtReservationJson.has("md5slotkey")) {
                tennisCourtReservation.setMd5slotkey(tennisCourtReservationJson.getString("md5slotkey"));
            }

            if (tennisCourtReservationJson.has("reservation_contactid")) {
                tennisCourtReservation.setReservation_contactid(tennisCourtReservationJson.getString("reservation_contactid"));
            }

            if (tennisCourtReservationJson.has("location")) {
                tennisCourtReservation.setLocation(tennisCourtReservationJson.getString("location"));
            }

            if (tennisCourtReservationJson.has("locationgroup")) {
                tennisCourtReservation.setLocationgroup(tennisCourtReservationJson.getString("locationgroup"));
            }

            if (tennisCourtReservationJson.has("contactstatcode")) {
                tennisCourtReservation.setContactstatcode(tennisCourtReservationJson.getString("contactstatcode"));
            }

            if (tennisCourtReservationJson.has("courtType")) {
                tennisCourtReservation.setCourtType(tennisCourtReservationJson.getString("courtType"));
            }

            // Both dates go through JsonParser.stringToDate, so the format that method accepts
            // decides what these keys must contain.
            if (tennisCourtReservationJson.has("beginDate")) {
                tennisCourtReservation.setBeginDate(JsonParser.stringToDate(tennisCourtReservationJson.getString("beginDate")));
            }

            if (tennisCourtReservationJson.has("endDate")) {
                tennisCourtReservation.setEndDate(JsonParser.stringToDate(tennisCourtReservationJson.getString("endDate")));
            }

            if (tennisCourtReservationJson.has("show_res_present")) {
                tennisCourtReservation.setShow_res_present(tennisCourtReservationJson.getBoolean("show_res_present"));
            }

            if (tennisCourtReservationJson.has("show_res_update")) {
                tennisCourtReservation.setShow_res_update(tennisCourtReservationJson.getBoolean("show_res_update"));
            }

            if (tennisCourtReservationJson.has("show_res_drop")) {
                tennisCourtReservation.setShow_res_drop(tennisCourtReservationJson.getBoolean("show_res_drop"));
            }

            if (tennisCourtReservationJson.has("show_location")) {
                tennisCourtReservation.setShow_location(tennisCourtReservationJson.getBoolean("show_location"));
            }

            if (tennisCourtReservationJson.has("within_confirmationtime")) {
                tennisCourtReservation.setWithin_confirmationtime(tennisCourtReservationJson.getBoolean("within_confirmationtime"));
            }

            if (tennisCourtReservationJson.has("max_contacts_new")) {
                tennisCourtReservation.setMax_contacts_new(tennisCourtReservationJson.getInt("max_contacts_new"));
            }

            if (tennisCourtReservationJson.has("statuscode")) {
                tennisCourtReservation.setStatuscode(tennisCourtReservationJson.getInt("statuscode"));
            }

            // Nested lists are set only when the parser returns at least one entry, so an empty
            // array leaves the model field untouched rather than storing an empty list.
            // Arrays.asList gives a fixed-size list backed by the array, so adding to it later
            // throws.
            if (tennisCourtReservationJson.has("contacts_proposed")) {
                TennisAttendance[] attendances = TennisAttendanceParser.parse(tennisCourtReservationJson.getJSONArray("contacts_proposed"));
                if(attendances != null && attendances.length > 0) {
                    tennisCourtReservation.setContacts_proposed(Arrays.asList(attendances));
                }
            }

            if (tennisCourtReservationJson.has("attendance")) {
                TennisAttendance[] attendances = TennisAttendanceParser.parse(tennisCourtReservationJson.getJSONArray("attendance"));
                if(attendances != null && attendances.length > 0) {
                    tennisCourtReservation.setAttendance(Arrays.asList(attendances));
                }
            }

            // TennisSlotEndTimeParser keeps null entries for elements it could not parse, so this
            // list can contain null items.
            if (tennisCourtReservationJson.has("slotEndTimes")) {
                TennisSlotEndTime[] slotEndTimes = TennisSlotEndTimeParser.parse(tennisCourtReservationJson.getJSONArray("slotEndTimes"));
                if(slotEndTimes != null && slotEndTimes.length > 0) {
                    tennisCourtReservation.setSlotEndTimes(Arrays.asList(slotEndTimes));
                }
            }
        }
        catch(Exception e) {
            throw e;
        }

        return tennisCourtReservation;
    }
}
