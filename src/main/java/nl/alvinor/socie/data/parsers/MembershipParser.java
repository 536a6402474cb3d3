/*
 * Builds Membership objects from a JSON array with org.json, mapping each field by hand into the
 * model and its nested person, address, status, preferences and roles objects. Each array element
 * is parsed on its own, so one bad element leaves a null slot instead of losing the whole list.
 * The parser returns null for an empty or unreadable array, which makes GsonRequest fall back to
 * Jackson. Timestamps go through JsonParser.stringToDate.
 */
package nl.alvinor.socie.data.parsers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.alvinor.socie.data.JsonParser;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.MembershipPerson;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.model.nested.MembershipRoles;
import nl.alvinor.socie.model.nested.MembershipStatus;
import nl.alvinor.socie.util.UtilServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipParser {

    private static final String TAG = "MembershipParser";

    /**
     * Invalid JSON is only logged, not reported to Crashlytics, unlike failures of a single
     * element.
     */
    public static Membership[] parse( String json ) {

        try {
            JSONArray jsonArray = new JSONArray(json);

            // An empty array yields null rather than a zero-length array.
            if(jsonArray.length() == 0) {
                return null;
            }

            Membership[] memberships = new Membership[jsonArray.length()];

            // For example, with three elements where the second lacks "_id", the result is [m0,
            // null, m2] and the failure is reported.
            for(int i = 0; i < jsonArray.length(); i++) {
                try {
                    memberships[i] = parse( jsonArray.getJSONObject( i ) );
                }
                catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    if( !UtilServer.inDebugMode() ) {
                        Crashlytics.logException(e);
                    }
                }
            }
            return memberships;
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Only "_id" and "community_id" are required: getString throws when either is missing, which
     * discards the whole membership. Every other key is optional through isNull, which is true
     * both for a missing key and for JSON null. A nested object is attached only when its key is
     * present.
     */
    private static Membership parse( JSONObject jsonObject ) throws Exception {

        Membership membership = new Membership();
        try {

            membership.set_id(jsonObject.getString("_id"));

            // created
            if(!jsonObject.isNull("created")) {
                // stringToDate returns null for text it cannot parse, so created can stay null
                // even when the key exists.
                membership.setCreated(JsonParser.stringToDate( jsonObject.getString("created") ));
            }

            // modified
            if(!jsonObject.isNull("modified")) {
                membership.setModified( JsonParser.stringToDate( jsonObject.getString("modified") ));
            }

            // user_id
            if(!jsonObject.isNull("user_id")) {
                membership.setUser_id(jsonObject.getString("user_id"));
            }

            // community_id
            membership.setCommunity_id(jsonObject.getString("community_id"));

            // extraFields
            if(!jsonObject.isNull("extraFields")) {
                // Values are stored as the raw org.json objects (String, Number, Boolean, nested
                // JSONObject or JSONArray), not converted further.
                JSONObject extraFields = jsonObject.getJSONObject("extraFields");
                Iterator<?> keys = extraFields.keys();
                Map<String, Object> map = new HashMap<>();
                while (keys.hasNext()) {
                    // keys() is untyped here, so each key is cast to String.
                    String key = (String) keys.next();
                    map.put(key, extraFields.get(key));
                }
                membership.setExtraFields( map );
            }

            // person
            if(!jsonObject.isNull("person")) {
                JSONObject personObject = jsonObject.getJSONObject("person");
                // Each person key missing from the JSON leaves that property at the model's
                // default.
                MembershipPerson membershipPerson = new MembershipPerson();

                // gender
                if(!personObject.isNull("gender")) {
                    membershipPerson.setGender( personObject.getString("gender") );
                }

                // firstName
                if(!personObject.isNull("firstName")) {
                    membershipPerson.setFirstName( personObject.getString("firstName") );
                }

                // middleName
                if(!personObject.isNull("middleName")) {
                    membershipPerson.setMiddleName( personObject.getString("middleName") );
                }

                // lastName
                if(!personObject.isNull("lastName")) {
                    membershipPerson.setLastName( personObject.getString("lastName") );
                }

                // phoneNumber
                if(!personObject.isNull("phoneNumber")) {
                    membershipPerson.setPhoneNumber( personObject.getString("phoneNumber") );
                }

                // mobileNumber
                if(!personObject.isNull("mobileNumber")) {
                    membershipPerson.setMobileNumber( personObject.getString("mobileNumber") );
                }

                // photo
                if(!personObject.isNull("photo")) {
                    membershipPerson.setPhoto( personObject.getString("photo") );
                }

                // image_id
                if(!personObject.isNull("image_id")) {
                    membershipPerson.setImage_id( personObject.getString("image_id") );
                }

                // emailAddress
                if(!personObject.isNull("emailAddress")) {
                    membershipPerson.setEmailAddress( personObject.getString("emailAddress") );
                }

                // iban
                if(!personObject.isNull("iban")) {
                    membershipPerson.setIban( personObject.getString("iban") );
                }

                // about
                if(!personObject.isNull("about")) {
                    membershipPerson.setAbout( personObject.getString("about") );
                }

                // birthDate
                if(!personObject.isNull("birthDate")) {
                    // birthDate uses the same UTC pattern with milliseconds, so a plain date
                    // without a time part becomes null.
                    membershipPerson.setBirthDate(JsonParser.stringToDate(personObject.getString("birthDate")));
                }

                membership.setPerson( membershipPerson );
            }

            // address
            if(!jsonObject.isNull("address")) {
                JSONObject addressObject = jsonObject.getJSONObject("address");
                // Address fields, house number included, are all read as strings.
                Address address = new Address();

                // type
                if(!addressObject.isNull("type")) {
                    address.setType( addressObject.getString("type") );
                }

                // streetName
                if(!addressObject.isNull("streetName")) {
                    address.setStreetName( addressObject.getString("streetName") );
                }

                // houseNumber
                if(!addressObject.isNull("houseNumber")) {
                    address.setHouseNumber( addressObject.getString("houseNumber") );
                }

                // postalCode
                if(!addressObject.isNull("postalCode")) {
                    address.setPostalCode( addressObject.getString("postalCode") );
                }

                // city
                if(!addressObject.isNull("city")) {
                    address.setCity( addressObject.getString("city") );
                }

                // country
                if(!addressObject.isNull("country")) {
                    address.setCountry( addressObject.getString("country") );
                }

                // addition
                if(!addressObject.isNull("addition")) {
                    address.setAddition( addressObject.getString("addition") );
                }

                membership.setAddress( address );
            }

            // status
            if(!jsonObject.isNull("status")) {
                JSONObject membershipStatusObject = jsonObject.getJSONObject("status");
                // A status object with neither key is still attached, as an empty
                // MembershipStatus.
                MembershipStatus membershipStatus = new MembershipStatus();

                // id
                if(!membershipStatusObject.isNull("id")) {
                    membershipStatus.setId( membershipStatusObject.getString("id") );
                }

                // modified
                if(!membershipStatusObject.isNull("modified")) {
                    membershipStatus.setModified(JsonParser.stringToDate(membershipStatusObject.getString("modified")));
                }

                membership.setStatus( membershipStatus );
            }

            // preferences
            if(!jsonObject.isNull("preferences")) {
                JSONObject membershipPreferencesObject = jsonObject.getJSONObject("preferences");
                MembershipPreferences membershipPreferences = new MembershipPreferences();

                // isPushEnabled
                if(!membershipPreferencesObject.isNull("isPushEnabled")) {
                    // The flags are read with getBoolean. An absent or null key leaves the model's
                    // default, while a value that is not a boolean throws and drops the
                    // membership.
                    membershipPreferences.setPushEnabled( membershipPreferencesObject.getBoolean("isPushEnabled") );
                }

                // isMembershipVisible
                if(!membershipPreferencesObject.isNull("isMembershipVisible")) {
                    membershipPreferences.setMembershipVisible( membershipPreferencesObject.getBoolean("isMembershipVisible") );
                }

                membership.setPreferences( membershipPreferences );
            }

            // roles
            if(!jsonObject.isNull("roles")) {
                // Roles are read the same way as preferences: three independent optional flags.
                JSONObject membershipRolesObject = jsonObject.getJSONObject("roles");
                MembershipRoles membershipRoles = new MembershipRoles();

                // isUser
                if(!membershipRolesObject.isNull("isUser")) {
                    membershipRoles.setUser( membershipRolesObject.getBoolean("isUser") );
                }

                // isAdmin
                if(!membershipRolesObject.isNull("isAdmin")) {
                    membershipRoles.setAdmin( membershipRolesObject.getBoolean("isAdmin") );
                }

                // isFinancial
                if(!membershipRolesObject.isNull("isFinancial")) {
                    membershipRoles.setFinancial( membershipRolesObject.getBoolean("isFinancial") );
                }

                membership.setRoles( membershipRoles );
            }
        }
        catch( Exception ex ) {
            // The exception is rethrown unchanged, so the array loop catches it and leaves that
            // slot null.
            throw ex;
        }
        return membership;
    }
}
