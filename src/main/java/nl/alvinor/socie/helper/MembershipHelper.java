/*
 * Works out what the app shows for community memberships: which belong to the logged-in user,
 * avatar URLs, display names, initials, gender labels and an external reference. All of it reads
 * shared state from DataController and SocieAuthHandler, chiefly the MEMBERS module, whose orderBy
 * preference switches names and initials to last-name-first. isMembershipVisible combines
 * community privacy, module access, per-membership preferences and the module's visibleStatus, and
 * the avatar methods return nothing for hidden memberships. Null memberships and empty name parts
 * fall back to an email address or a localized placeholder.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.MembershipPerson;

public class MembershipHelper {

    /**
     * Returns the list of memberships that belong to the logged in user
     */
    public static List<Membership> getUserMemberships() {
        // Returns a new list, empty when the cache holds none; a membership matches by user id or
        // else by case-insensitive email, and each entry is added at most once.
        List<Membership> userMemberships = new ArrayList<>();
        List<Membership> memberships = DataController.getInstance().getMemberships();
        if (memberships != null && memberships.size() > 0) {
            // Read once before the loop; a null user id or email simply never matches, since
            // equalsIgnoreCase returns false for null.
            String user_id = SocieAuthHandler.getInstance().getUser_id();
            String email = SocieAuthHandler.getInstance().getUserEmail();
            for (Membership membership : memberships) {
                if (membership.getUser_id() != null && membership.getUser_id().equalsIgnoreCase(user_id)) {
                    userMemberships.add(membership);
                } else if (membership.getPerson() != null &&
                        membership.getPerson().getEmailAddress() != null &&
                        membership.getPerson().getEmailAddress().equalsIgnoreCase(email)) {
                    userMemberships.add(membership);
                }
            }
        }
        return userMemberships;
    }

    /**
     * Returns the url for the large avatar photo of a membership.
     */
    public static String getAvatarUrl(Context context, Membership membership) {
        return getAvatarUrl(context, membership, false);
    }

    /**
     * Returns the (thumb) url for the avatar photo of a membership.
     */
    public static String getAvatarUrl(Context context, Membership membership, boolean isThumb) {
        // An image_id wins over a photo URL because it is checked second and overwrites it; with
        // neither, or for a hidden membership, the result is null. Example: photo set and image_id
        // p1 gives the picture URL for p1.
        String avatarUrl = null;

        if (membership != null && isMembershipVisible(membership) && membership.getPerson() != null) {
            if (!TextUtils.isEmpty(membership.getPerson().getPhoto())) {
                avatarUrl = membership.getPerson().getPhoto();
            }

            if (!TextUtils.isEmpty(membership.getPerson().getImage_id())) {
                avatarUrl = isThumb ? ImageHelper.getThumbImageById(context, membership.getPerson().getImage_id()) : ImageHelper.getLargeImageById(context, membership.getPerson().getImage_id());
            }
        }

        return avatarUrl;
    }

    /**
     * Returns the large avatar photo url of a membership.
     */
    public static String getLargeAvatarUrl(Context context, Membership membership) {
        // Same rules as getAvatarUrl with isThumb false.
        String avatarUrl = null;

        if (membership != null && isMembershipVisible(membership) && membership.getPerson() != null) {
            if (!TextUtils.isEmpty(membership.getPerson().getPhoto())) {
                avatarUrl = membership.getPerson().getPhoto();
            }

            if (!TextUtils.isEmpty(membership.getPerson().getImage_id())) {
                avatarUrl = ImageHelper.getLargeImageById(context, membership.getPerson().getImage_id());
            }
        }

        return avatarUrl;
    }

    /**
     * Returns the full name of a membership or Unknown if the first, middle and last are empty.
     * This method is a convenient method retrieving the Membership based on the membershipId
     */
    public static String getFullName(Context context, String membershipId) {
        // If the lookup returns null, the result is the removed-membership text.
        Membership membership = DataController.getInstance().getMembership(membershipId);
        return getFullName(context, membership);
    }

    /**
     * Wraps the parts in a throwaway Membership so the same ordering and fallback rules apply.
     */
    public static String getFullName(Context context, String firstName, String middleName, String lastName) {
        MembershipPerson membershipPerson = new MembershipPerson();
        membershipPerson.setFirstName(firstName);
        membershipPerson.setMiddleName(middleName);
        membershipPerson.setLastName(lastName);
        Membership membership = new Membership();
        membership.setPerson(membershipPerson);
        return getFullName(context, membership);
    }

    /**
     * Returns the full name of a membership or Unknown if the first, middle and last are empty.
     */
    public static String getFullName(Context context, Membership membership) {
        if (membership != null && membership.getPerson() != null) {
            String fullName;
            nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("MEMBERS");
            // Last-name-first is used only when the MEMBERS module sets orderBy to LAST_NAME in
            // any case; a missing module or preference gives first-name-first.
            if (module != null && module.getPreferences() != null && module.getPreferences().getOrderBy() != null) {
                if (module.getPreferences().getOrderBy().equalsIgnoreCase("LAST_NAME")) {
                    fullName = getLastFirstName(membership.getPerson());
                } else {
                    fullName = getFirstLastName(membership);
                }
            } else {
                fullName = getFirstLastName(membership);
            }

            // An empty name falls back to the email, then to the unknown text; with no email and
            // no context, the null or empty name is returned as is.
            if (fullName == null || fullName.length() == 0) {
                if (membership.getPerson().getEmailAddress() != null && membership.getPerson().getEmailAddress().length() > 0) {
                    return membership.getPerson().getEmailAddress();
                } else if (context != null) {
                    return context.getString(R.string.common_membership_unknown);
                }
            }
            return fullName;
        }

        // A null membership or person gives the removed text, or an empty string without a
        // context.
        if (context != null) {
            return context.getString(R.string.common_membership_removed);
        } else {
            return "";
        }
    }

    /**
     * Example: Jan, van, Dijk gives Jan van Dijk; last and middle only give Dijk, van; a middle
     * name alone counts as no name and returns null.
     */
    private static String getFirstLastName(Membership membership) {

        if (membership != null && membership.getPerson() != null) {
            if (!TextUtils.isEmpty(membership.getPerson().getFirstName()) && !TextUtils.isEmpty(membership.getPerson().getLastName())) {
                if (!TextUtils.isEmpty(membership.getPerson().getMiddleName())) {
                    return String.format("%s %s %s", membership.getPerson().getFirstName(), membership.getPerson().getMiddleName(), membership.getPerson().getLastName());
                }
                return String.format("%s %s", membership.getPerson().getFirstName(), membership.getPerson().getLastName());
            } else if (!TextUtils.isEmpty(membership.getPerson().getFirstName())) {
                return String.format("%s", membership.getPerson().getFirstName());
            } else if (!TextUtils.isEmpty(membership.getPerson().getLastName())) {
                if (!TextUtils.isEmpty(membership.getPerson().getMiddleName())) {
                    return String.format("%s, %s", membership.getPerson().getLastName(), membership.getPerson().getMiddleName());
                }
                return String.format("%s", membership.getPerson().getLastName());
            }
        }

        return null;
    }

    /**
     * Example: Jan, van, Dijk gives Dijk, Jan van; the cases without both first and last name
     * match getFirstLastName.
     */
    private static String getLastFirstName(MembershipPerson membershipPerson) {
        if (membershipPerson != null) {
            if (!TextUtils.isEmpty(membershipPerson.getFirstName()) && !TextUtils.isEmpty(membershipPerson.getLastName())) {
                if (!TextUtils.isEmpty(membershipPerson.getMiddleName())) {
                    return String.format("%s, %s %s", membershipPerson.getLastName(), membershipPerson.getFirstName(), membershipPerson.getMiddleName());
                }
                return String.format("%s, %s", membershipPerson.getLastName(), membershipPerson.getFirstName());
            } else if (!TextUtils.isEmpty(membershipPerson.getFirstName())) {
                return String.format("%s", membershipPerson.getFirstName());
            } else if (!TextUtils.isEmpty(membershipPerson.getLastName())) {
                if (!TextUtils.isEmpty(membershipPerson.getMiddleName())) {
                    return String.format("%s, %s", membershipPerson.getLastName(), membershipPerson.getMiddleName());
                }
                return String.format("%s", membershipPerson.getLastName());
            }
        }

        return null;
    }

    /**
     * Returns the first name of a membership or null if empty
     */
    public static String getFirstName(Membership membership) {
        if (membership == null) {
            return null;
        }
        if (membership.getPerson() == null) {
            return null;
        }
        return membership.getPerson().getFirstName();
    }

    /**
     * Returns the last name of a membership or null if empty
     */
    public static String getLastName(Membership membership) {
        if (membership == null) {
            return null;
        }
        if (membership.getPerson() == null) {
            return null;
        }
        return membership.getPerson().getLastName();
    }

    /**
     * Returns the boolean if the membership/profile is visible or not
     */
    public static boolean isMembershipVisible(Membership membership) {

        if(membership == null){
            return false;
        }

        // user membership is always visible on your own profile.
        if( DataController.getInstance().getUserMembership() == null ||
                DataController.getInstance().getUserMembership().get_id().equalsIgnoreCase(membership.get_id())){
            // Also taken when no user membership is loaded, so every membership counts as visible
            // until the user's own one is known.
            return true;
        }

        // other memberships are only visible in a private community
        if( DataController.getInstance().getCommunity() == null ||
                !DataController.getInstance().getCommunity().isPrivate() ){
            // In a public community, or with no community loaded, other members are never visible.
            return false;
        }

        // first check if the user has access to the members module
        if(!DataController.getInstance().hasAccessToModuleType("MEMBERS")){
            return false;
        }

        // if the membership has preferences. has precedence over the module preferences
        if (membership.getPreferences() != null && !membership.getPreferences().isMembershipVisible()) {
            return false;
        }
        // get the preferences of the members module
        nl.alvinor.socie.model.Module connect = DataController.getInstance().getModuleByType("MEMBERS");

        // A missing or disabled MEMBERS module hides other members even when module access was
        // granted above.
        if(connect == null){
            return false;
        }

        if(!connect.isEnabled()){
            return false;
        }

        if(connect.getPreferences() != null && connect.getPreferences().getVisibleStatus() != null &&
                connect.getPreferences().getVisibleStatus().equalsIgnoreCase("ACTIVE")){
            // With visibleStatus ACTIVE, only memberships whose status id is ACTIVE are shown, so
            // every membership needs a status here; any other or missing visibleStatus shows all.
            return membership.getStatus().getId().equalsIgnoreCase("ACTIVE");
        }else{
            return true;
        }
    }

    /**
     * Returns the initials (2 characters) of this membership
     */
    public static String getAvatarInitials(Membership membership) {
        // Example: Jan Dijk gives JD, or DJ when the module orders by LAST_NAME; first name Jan
        // alone gives Ja. Letters keep their case, and a null membership or person gives ?.
        String initials = "";

        if (membership != null && membership.getPerson() != null) {
            String firstName = getFirstName(membership), lastName = getLastName(membership);
            if (firstName != null && firstName.length() > 0 && lastName != null && lastName.length() > 0) {
                initials = firstName.substring(0, 1) + lastName.substring(0, 1);
            } else if (firstName != null && firstName.length() > 1) {
                initials = firstName.substring(0, 2);
            } else if (lastName != null && lastName.length() > 1) {
                initials = lastName.substring(0, 2);
            }

            nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("MEMBERS");

            // The LAST_NAME branch only reverses the two-name case; the one-name cases repeat the
            // results above.
            if (module != null && module.getPreferences() != null && module.getPreferences().getOrderBy() != null) {
                // reverse the initials, so the last one is first
                if (module.getPreferences().getOrderBy().equalsIgnoreCase("LAST_NAME")) {
                    if (lastName != null && lastName.length() > 0 && firstName != null && firstName.length() > 0) {
                        initials = lastName.substring(0, 1) + firstName.substring(0, 1);
                    } else if (firstName != null && firstName.length() > 1) {
                        initials = firstName.substring(0, 2);
                    } else if (lastName != null && lastName.length() > 1) {
                        initials = lastName.substring(0, 2);
                    }
                }
            }

            if (initials.length() < 2) {
                String email = membership.getPerson().getEmailAddress();
                if (email != null && email.length() > 1) {
                    initials = email.substring(0, 2);
                }
            }

        } else {
            initials = "?";
        }
        return initials;
    }

    /**
     * Return gender label text based on the given gender value
     */
    public static String getGender(Context context, String gender) {
        // Matching ignores case; null or any other value gives the unknown label, and every path
        // reads from the context, so it must not be null.
        if (gender != null) {
            if (gender.equalsIgnoreCase("MALE")) {
                return context.getString(R.string.common_gender_male);
            } else if (gender.equalsIgnoreCase("FEMALE")) {
                return context.getString(R.string.common_gender_female);
            }
        }
        return context.getString(R.string.common_gender_unknown);
    }

    /**
     * Return if exists the external reference of the given membership
     */
    public static String getExternalReference(Membership membership){
        // String.valueOf turns a non-string value, such as a number, into its text form; a missing
        // key or null value gives null.
        if(membership != null && membership.getExtraFields() != null && membership.getExtraFields().get("externalReference") != null){
            return String.valueOf(membership.getExtraFields().get("externalReference"));
        }else{
            return null;
        }
    }


}
