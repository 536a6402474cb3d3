/*
 * Turns JSON into TennisAttendance objects. One entry point takes a JSON string and another takes
 * an already parsed JSONArray, and both fill an array slot by slot. A failing element leaves its
 * slot null and is logged; it is also reported to Crashlytics outside debug mode. Each field is
 * optional and copied only when its key is present.
 */
package nl.alvinor.socie.data.parsers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import nl.alvinor.socie.model.nested.TennisAttendance;
import nl.alvinor.socie.util.UtilServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class TennisAttendanceParser {

    private static final String TAG = "TennisAttendanceParser";

    /**
     * Returns null for an empty array or invalid JSON; only non-empty arrays reach the JSONArray
     * overload.
     */
    public static TennisAttendance[] parse( String json ) {

        try {
            JSONArray jsonArray = new JSONArray(json);

            if(jsonArray.length() == 0) {
                return null;
            }

            return parse( jsonArray );
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Has no empty check, so an empty array gives a zero-length result here, unlike the string
     * overload. A null argument throws, since nothing here catches it.
     */
    public static TennisAttendance[] parse( JSONArray jsonArray ) {

        TennisAttendance[] attendances = new TennisAttendance[jsonArray.length()];

        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                attendances[i] = parse( jsonArray.getJSONObject( i ) );
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage());
                if( !UtilServer.inDebugMode() ) {
                    Crashlytics.logException(e);
                }
            }
        }
        return attendances;
    }

    /**
     * Keys are tested with has(), not isNull, so a key that is present but holds JSON null is
     * still read.
     */
    private static TennisAttendance parse( JSONObject jsonObject ) throws Exception {

        TennisAttendance attendance = new TennisAttendance();
        try {

            // reservationid
            if(jsonObject.has("reservationid")) {
                attendance.setReservationid( jsonObject.getString("reservationid") );
            }

            // attendanceid
            if(jsonObject.has("attendanceid")) {
                attendance.setAttendanceid( jsonObject.getString("attendanceid") );
            }

            // contactid
            if(jsonObject.has("contactid")) {
                attendance.setContactid( jsonObject.getString("contactid") );
            }

            // contactstatcode
            if(jsonObject.has("contactstatcode")) {
                attendance.setContactstatcode( jsonObject.getString("contactstatcode") );
            }

            // trainerstatcode
            if(jsonObject.has("trainerstatcode")) {
                attendance.setTrainerstatcode( jsonObject.getString("trainerstatcode") );
            }

            // contacttypecode
            if(jsonObject.has("contacttypecode")) {
                attendance.setContacttypecode( jsonObject.getString("contacttypecode") );
            }

            // contactstatus
            if(jsonObject.has("contactstatus")) {
                attendance.setContactstatus( jsonObject.getString("contactstatus") );
            }

            // show_res_drop
            if(jsonObject.has("show_res_drop")) {
                // A present "show_res_drop" holding JSON null or a non-boolean makes getBoolean
                // throw, and the whole attendance is lost.
                attendance.setShow_res_drop( jsonObject.getBoolean("show_res_drop") );
            }
        }
        catch( Exception ex ) {
            // Rethrown so that the array loop logs the failure and leaves this slot null.
            throw ex;
        }
        return attendance;
    }
}
