package nl.alvinor.socie.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.ActCommunitySearch;
import nl.alvinor.socie.ActDetailDonation;
import nl.alvinor.socie.ActDetailEvent;
import nl.alvinor.socie.ActMembershipNotifications;
import nl.alvinor.socie.ActMembershipNotificationsSettings;
import nl.alvinor.socie.ActMembershipsSearch;
import nl.alvinor.socie.ActPayments;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActUserMembershipEdit;
import nl.alvinor.socie.ActUserMemberships;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentDistricts;
import nl.alvinor.socie.fragment.FragmentDonations;
import nl.alvinor.socie.fragment.FragmentGroups;
import nl.alvinor.socie.fragment.FragmentInformation;
import nl.alvinor.socie.fragment.FragmentOverview;
import nl.alvinor.socie.fragment.FragmentSportGroups;
import nl.alvinor.socie.fragment.FragmentSportTeams;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.CommunitySearch;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.model.post.PostBodyDevice;
import nl.alvinor.socie.util.UtilServer;

/**
 * Perform Volley requests
 */
public class VolleyFeedLoader {

    /**
     * Every result listener routes by the exact runtime class of listener, so a subclass of a
     * listed screen gets no callback and an unlisted listener type is silently skipped. listener
     * must be non-null by the time any response arrives.
     */
    private String TAG = "VolleyFeedLoader";
    /**
     * registerUserDevice reads the package name and version through this context.
     */
    private Context context;

    // Application setting
    private SharedPreferences prefs;

    // Community identifier
    private String community_id;

    // Volley
    private static RequestQueue volleyRequestQueue;

    // Listener that receives the results for processing
    private Object listener;

    // Http headers
    private Map<String,String> headers;

    // Register the device with Socie
    public void registerUserDevice(String firebaseToken) {

        // API Request
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices";

        PostBodyDevice body = new PostBodyDevice();
        body.user_id = SocieAuthHandler.getInstance().getUser_id();
        body.osName = "Android";
        body.osVersion = Build.VERSION.RELEASE;
        body.deviceManufacturer = Build.MANUFACTURER;
        body.deviceName = Build.MODEL;
        body.firebaseToken = firebaseToken;
        // This runs before the try block, so an exception from Firebase reaches the caller instead
        // of being logged.
        body.firebaseProjectId = FirebaseApp.getInstance().getOptions().getProjectId();

        try {
            // getPackageInfo can throw, and the shared catch below then logs it. In that case no
            // request is queued and the registration flag stays unset.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            body.appBundle = packageInfo.packageName;
            body.appVersion = packageInfo.versionName;

            // Perform request
            GsonRequest<Object> objectRequest = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    Object.class,
                    headers,
                    body,
                    resultRegisterUserDevice(),
                    resultErrorListener(url)
            );

            // Volley delivers the response callback on the main thread, so the listener can update
            // the UI.
            volleyRequestQueue.add(objectRequest);

        } catch (Exception e) {
            // A failure is only logged. There is no retry here, and firebaseTokenRegistered is
            // left as it was.
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultRegisterUserDevice() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.d(TAG, "Device Registration completed!");

                // Store flag device is registered
                SharedPreferences.Editor editor = prefs.edit();
                // The flag is set only on a successful response. unRegisterUserDevice does not
                // clear it.
                editor.putBoolean("firebaseTokenRegistered", true);
                // apply() writes to disk in the background, so this response callback does not
                // block on storage.
                editor.apply();
            }
        };
    }

    // Unregister the device from Socie
    public void unRegisterUserDevice(String firebaseToken) {

        // API Request
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices?firebaseToken=" + firebaseToken;

        // DELETE carries no body, so null is passed for it. The token travels in the query string
        // instead.
        try {
            // Perform request
            GsonRequest<Void> voidRequest = new GsonRequest<>(
                    Request.Method.DELETE,
                    url,
                    Void.class,
                    headers,
                    null,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void result) {
                            Log.d(TAG, "Device delete success");
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed delete is only logged. No status code is read and no
                            // listener is told.
                            Log.d(TAG, "Device delete failed");
                        }
                    });

            volleyRequestQueue.add(voidRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    // Update membership (including membership preferences)
    public void updateMembership(Membership membership) {

        // The id comes from the membership already held in DataController, not from the argument.
        // getUserMembership must have completed first. This runs before the try block, so an
        // exception here reaches the caller.
        String membership_id = DataController.getInstance().getUserMembership().get_id();

        // API Request
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/memberships/" + membership_id;

        try {
            // Perform request
            GsonRequest<Object> membershipUserProfileRequest = new GsonRequest<>(
                    Request.Method.PATCH,
                    url,
                    Object.class,
                    headers,
                    membership,
                    resultUpdateMembership(),
                    resultErrorListener(url)
            );

            volleyRequestQueue.add(membershipUserProfileRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateMembership() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object resultMembership) {
                Log.i(TAG, "Membership update completed!");

                if(listener.getClass() == ActUserMembershipEdit.class) {
                    ((ActUserMembershipEdit) listener).updateMembershipResult();
                }
            }
        };
    }

    // Update membership preferences
    public void updateMembershipPreferences(MembershipPreferences membershipPreferences) {

        // Create requestBody
        Membership membership = new Membership();

        // The PATCH body is a fresh Membership that carries only the new preferences.
        membership.setPreferences(membershipPreferences);

        // As in updateMembership, the id is read from DataController before the try block, so the
        // user membership must already be loaded.
        String membership_id = DataController.getInstance().getUserMembership().get_id();

        // API Request
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/memberships/" + membership_id;

        try {
            // Perform request
            GsonRequest<Object> membershipRequest = new GsonRequest<>(
                    Request.Method.PATCH,
                    url,
                    Object.class,
                    headers,
                    membership,
                    resultUpdateMembershipPreferences(),
                    resultErrorListener(url)
            );

            volleyRequestQueue.add(membershipRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateMembershipPreferences() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object resultMembership) {
                Log.i(TAG, "Membership update completed!");

                if(listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).updateMembershipPreferencesResult();
                } else if(listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).updateMembershipPreferencesResult();
                } else if(listener.getClass() == ActMembershipNotifications.class) {
                    ((ActMembershipNotifications) listener).updateMembershipPreferencesResult();
                } else if(listener.getClass() == ActMembershipNotificationsSettings.class) {
                    ((ActMembershipNotificationsSettings) listener).updateMembershipPreferencesResult();
                }
            }
        };
    }

    // Retrieve the communities
    public void getCommunities() {

        // API Request
        String url = UtilServer.getHost() + "registration/search";

        // Perform request
        GsonRequest<CommunitySearch[]> communityRequest = new GsonRequest<>(
                url,
                CommunitySearch[].class,
                headers,
                resultCommunities(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(communityRequest);
    }

    private Response.Listener<CommunitySearch[]> resultCommunities() {
        return new Response.Listener<CommunitySearch[]>() {
            @Override
            public void onResponse(CommunitySearch[] results) {
                // getSimpleName on an array class adds "[]". Here it logs "CommunitySearch[]
                // fetched: 3" for three results.
                String obj = results.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched: " + results.length);

                if(listener.getClass() == ActCommunitySearch.class) {
                    ((ActCommunitySearch) listener).getCommunitiesResult(Arrays.asList(results));
                }
            }
        };
    }

    // Get the current community
    public void getCommunity() {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id;

        // Perform request
        GsonRequest<Community> communityRequest = new GsonRequest<>(
                url,
                Community.class,
                headers,
                resultCommunity(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(communityRequest);
    }

    private Response.Listener<Community> resultCommunity() {
        return new Response.Listener<Community>() {
            @Override
            public void onResponse(Community result) {
                String obj = result.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched");

                // Set community in DataController
                DataController.getInstance().setCommunity(result);

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onCommunityResult(result);
                }
            }
        };
    }

    // Get a community by application Id
    public void getCommunityByAppId(String appIdAndroid) {

        // API Request
        String url = UtilServer.getHost() + "communities/?appIdAndroid=" + appIdAndroid;

        // Perform request
        GsonRequest<Community[]> communityRequest = new GsonRequest<>(
                url,
                Community[].class,
                headers,
                resultCommunityByAppId(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(communityRequest);
    }

    private Response.Listener<Community[]> resultCommunityByAppId() {
        return new Response.Listener<Community[]>() {
            @Override
            public void onResponse(Community[] result) {
                String obj = result.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched");

                // The whole result is passed on as a list, which may be empty. No single community
                // is picked here.
                if(listener.getClass() == ActUserMemberships.class) {
                    ((ActUserMemberships) listener).onCommunityByAppIdResult(Arrays.asList(result));
                }
            }
        };
    }

    // Get the user's membership by the stored membership Id
    public void getUserMembership() {

        // Membership identifier
        String membership_id = prefs.getString("membership_id", null);

        // API Request
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/memberships/" + membership_id;

        // Perform request
        GsonRequest<Membership> membershipRequest = new GsonRequest<>(
                url,
                Membership.class,
                headers,
                new Response.Listener<Membership>() {
                    @Override
                    public void onResponse(Membership membership) {
                        String obj = membership.getClass().getSimpleName();
                        Log.d(TAG, obj + " fetched");

                        // Set user's membership in DataController
                        DataController.getInstance().setUserMembership(membership);

                        // The membership is stored in DataController before the listener is
                        // called, so the listener can read it back from there. Keep this order.
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onUserMembershipResult(membership);

                        } else if(listener.getClass() == ActUserMembershipEdit.class) {
                            ((ActUserMembershipEdit) listener).onMembershipResult();

                        } else if(listener.getClass() == ActMembershipNotificationsSettings.class) {
                            ((ActMembershipNotificationsSettings) listener).onUserMembershipResult(membership);

                        } else if (listener.getClass() == FragmentDonations.class) {
                            ((FragmentDonations) listener).onMembershipResult(membership);

                        } else if (listener.getClass() == ActDetailDonation.class) {
                            ((ActDetailDonation) listener).onMembershipResult();

                        } else if (listener.getClass() == ActPayments.class) {
                            ((ActPayments) listener).onMembershipResult(membership);

                        } else if(listener.getClass() == FragmentComments.class) {
                            ((FragmentComments) listener).onMembershipResult();

                        } else if(listener.getClass() == FragmentOverview.class) {
                            ((FragmentOverview) listener).onMembershipResult();

                        } else if(listener.getClass() == ActMembershipNotifications.class) {
                            ((ActMembershipNotifications) listener).onMembershipResult();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int statusCode = getErrorStatusCode(error, url);

                        // Unlike the success path, instanceof also matches subclasses. Only
                        // ActSplashscreen is told about a failed membership load; every other
                        // listener gets no callback on error.
                        if(listener instanceof ActSplashscreen) {
                            ((ActSplashscreen) listener).onMembershipFailed(statusCode);
                        }
                    }
                }
        );

        volleyRequestQueue.add(membershipRequest);
    }

    // Get memberships of the current community
    public void getMemberships() {

        // API Request
        String urlBase = UtilServer.getHost() + "communities/" + this.community_id + "/memberships/";

        // Get members module
        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        String sortPrimary = "person.firstName";
        String sortSecondary = "person.lastName";
        // The sort defaults to first name, then last name. It swaps only when the MEMBERS module
        // has orderBy equal to LAST_NAME in any letter case. For example, "last_name" gives
        // person.lastName, then person.firstName. A missing module, missing preferences or missing
        // orderBy keeps the default.
        if(module != null && module.getPreferences() != null && module.getPreferences().getOrderBy() != null && module.getPreferences().getOrderBy().equalsIgnoreCase("LAST_NAME")) {
            sortPrimary = "person.lastName";
            sortSecondary = "person.firstName";
        }
        // The primary key comes first and the secondary key breaks ties.
        String url = UtilServer.addUrlSortParams(urlBase, sortPrimary, sortSecondary);

        // Perform request
        GsonRequest<Membership[]> membershipRequest = new GsonRequest<>(
                url,
                Membership[].class,
                headers,
                resultMemberships(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(membershipRequest);
    }

    private Response.Listener<Membership[]> resultMemberships() {

        return new Response.Listener<Membership[]>() {
            @Override
            public void onResponse(Membership[] memberships) {
                String obj = memberships.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched");

                // Set list with memberships in DataController
                DataController.getInstance().setMemberships(Arrays.asList(memberships));

                // The sort runs on the list that was just stored in DataController, so it must
                // follow setMemberships. No listener is notified from here.
                new SortMembershipsTask(DataController.getInstance().getMemberships()).execute();
            }
        };
    }

    // Get membership's by search
    public void getMembershipsSearch(String query) {

        // API Request
        String urlBase = UtilServer.getHost() + "communities/" + this.community_id + "/memberships_search";
        // The search text is added as the query parameter through UtilServer rather than by plain
        // concatenation.
        String url = UtilServer.addUrlQueryParam(urlBase, "query", query);

        // Perform request
        GsonRequest<Membership[]> membershipRequest = new GsonRequest<>(
                url,
                Membership[].class,
                headers,
                resultMembershipsSearch(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(membershipRequest);
    }

    private Response.Listener<Membership[]> resultMembershipsSearch() {

        return new Response.Listener<Membership[]>() {
            @Override
            public void onResponse(Membership[] results) {
                String obj = results.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched");

                if(listener.getClass() == ActMembershipsSearch.class) {
                    ((ActMembershipsSearch) listener).onMembershipsSearchResult(Arrays.asList(results));
                }
            }
        };
    }

    // Get a group by id
    public void getGroup(String group_id) {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/groups/" + group_id;

        // Perform request
        GsonRequest<Group> groupRequest = new GsonRequest<>(
                url,
                Group.class,
                headers,
                resultGroup(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(groupRequest);
    }

    private Response.Listener<Group> resultGroup() {
        return new Response.Listener<Group>() {
            @Override
            public void onResponse(Group group) {
                String obj = group.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched");

                // Set group in DataController
                DataController.getInstance().addGroup(group);

                if(listener.getClass() == ActDetailEvent.class) {
                    ((ActDetailEvent) listener).onGroupResult(group);
                }
            }
        };
    }

    // Get all groups
    public void getGroups() {

        // API Request
        String urlBase = UtilServer.getHost() + "communities/" + this.community_id + "/groups/";

        // Add sort parameters
        String url = UtilServer.addUrlSortParams(urlBase, "name");

        // Perform request
        GsonRequest<Group[]> groupsRequest = new GsonRequest<>(
                url,
                Group[].class,
                headers,
                resultGroups(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(groupsRequest);
    }

    private Response.Listener<Group[]> resultGroups() {
        return new Response.Listener<Group[]>() {
            @Override
            public void onResponse(Group[] results) {
                String obj = results.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched: " + results.length);

                // Set groups in DataController
                DataController.getInstance().setGroups(Arrays.asList(results));

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onGroupsResult();

                } else if(listener.getClass() == FragmentGroups.class) {
                    ((FragmentGroups) listener).onGroupsResult(Arrays.asList(results));

                } else if(listener.getClass() == FragmentDistricts.class) {
                    ((FragmentDistricts) listener).onGroupsResult(Arrays.asList(results));

                } else if(listener.getClass() == FragmentSportTeams.class) {
                    ((FragmentSportTeams) listener).onGroupsResult(Arrays.asList(results));

                } else if(listener.getClass() == FragmentSportGroups.class) {
                    ((FragmentSportGroups) listener).onGroupsResult(Arrays.asList(results));

                } else if(listener.getClass() == FragmentInformation.class) {
                    ((FragmentInformation) listener).onGroupsResult(Arrays.asList(results));

                }
            }
        };
    }

    // Get the customization for the community
    public void getCustomization() {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/customizations/";

        // Perform request
        GsonRequest<Customization[]> customizationRequest = new GsonRequest<>(
                url,
                Customization[].class,
                headers,
                resultCustomization(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(customizationRequest);
    }

    private Response.Listener<Customization[]> resultCustomization() {
        return new Response.Listener<Customization[]>() {
            @Override
            public void onResponse(Customization[] results) {
                String obj = results.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched: " + results.length);

                // Get first customization from the list
                Customization customization = null;
                // An empty array stores null as the customization, and ActSplashscreen receives
                // null. When there are several entries, only the first is used.
                if(results.length > 0) {
                    customization = results[0];
                }

                // Set customization in DataController
                DataController.getInstance().setCustomization(customization);

                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onCustomizationResult(customization);
                }
            }
        };
    }

    // Get modules
    public void getModules() {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/";

        // Perform request
        GsonRequest<Module[]> modulesRequest = new GsonRequest<>(
                url,
                Module[].class,
                headers,
                resultModules(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(modulesRequest);
    }

    private Response.Listener<Module[]> resultModules() {
        return new Response.Listener<Module[]>() {
            @Override
            public void onResponse(Module[] modules) {
                String obj = modules.getClass().getSimpleName();
                Log.d(TAG, obj + " fetched: " + modules.length);

                // Set list with modules in DataController
                DataController.getInstance().setModules(Arrays.asList(modules));

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onModulesResult(Arrays.asList(modules));
                }
            }
        };
    }

    // Get module
    public void getModule(String moduleId) {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + moduleId;

        // Perform request
        GsonRequest<Module> moduleRequest = new GsonRequest<>(
                url,
                Module.class,
                headers,
                resultModule(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(moduleRequest);
    }

    private Response.Listener<Module> resultModule() {
        return new Response.Listener<Module>() {
            @Override
            public void onResponse(Module module) {
                Log.d(TAG, "Module fetched");

                // Set module in DataController
                DataController.getInstance().setModule(module);

                if(listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).onModuleResult();
                }
            }
        };
    }
}
