/*
 * Chooses a hand-written parser from the requested array type and converts server timestamps into
 * Date objects for those parsers. Parsing returns null for every other type, which tells
 * GsonRequest to fall back to Jackson.
 */
package nl.alvinor.socie.data;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.alvinor.socie.data.parsers.MembershipParser;
import nl.alvinor.socie.data.parsers.TennisCourtReservationParser;
import nl.alvinor.socie.data.parsers.TennisCourtSlotsParser;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourtSlots;

public class JsonParser {

    private static final String TAG = "JsonParser";

    /**
     * Matches by Class identity, so only the exact array classes Membership[],
     * TennisCourtReservation[] and TennisCourtSlots[] are routed. A null result can mean an
     * unsupported type, an empty array or a failed parse.
     */
    public static Object parse( Class<?> clazz, String json ) {
        if( clazz == Membership[].class ) {
            return MembershipParser.parse( json );
        }
        else if( clazz == TennisCourtReservation[].class ) {
            return TennisCourtReservationParser.parse( json );
        }
        else if( clazz == TennisCourtSlots[].class ) {
            return TennisCourtSlotsParser.parse( json );
        }
        return null;
    }

    public static Date stringToDate(String date) {
        try {
            // The pattern needs milliseconds and a literal trailing Z. A string with a numeric
            // offset or without the fraction fails to parse, and so does null input; all of these
            // are logged and return null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // The literal Z says nothing to the formatter about zone, so UTC is set explicitly;
            // without it the digits would be read in the device's zone.
            sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            return sdf.parse( date );
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
