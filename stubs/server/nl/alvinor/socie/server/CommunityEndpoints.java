// Replacement of the app's server (its REST API can't be had) for the tests and the run command:
// the computed answers about communities and memberships. The community search list, the
// memberships available to the signed-in user (per community, with its customization), registering
// the user's memberships in a community (linking the community's memberships with the user's e-mail
// address; in a public community a new one is made when there is none, a private one answers 403),
// the user's own membership update, and pictures (stored ones; 404 for any other id).
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class CommunityEndpoints {

    private final StubServer server;

    CommunityEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "registration/search", true, this::search);
        server.route("GET", "users/{user_id}/membershipsavailable", true, this::membershipsAvailable);
        server.route("POST", "users/{user_id}/memberships", true, this::registerMemberships);
        server.route("PATCH", "users/{user_id}/memberships/{membership_id}", true, this::updateMembership);
        server.route("GET", "communities/{community_id}/pictures/{picture_id}", true, this::picture);
    }

    /** Every community that is not TERMINATED, as CommunitySearch: _id, name, isPrivate, customization. */
    private Reply search(Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement e : server.items("communities")) {
            JsonObject community = e.getAsJsonObject();
            if (!terminated(community)) {
                JsonObject item = new JsonObject();
                item.add("_id", community.get("_id"));
                item.add("name", community.get("name"));
                item.addProperty("isPrivate", StubServer.bool(community, "isPrivate"));
                item.add("customization", customization(StubServer.string(community, "_id")));
                result.add(item);
            }
        }
        return Reply.ok(result);
    }

    /**
     * SearchWrapper per community that is not TERMINATED and holds memberships of the user: linked
     * to the user, or not linked yet and carrying the user's e-mail address.
     */
    private Reply membershipsAvailable(Call call) {
        String userId = call.userId();
        String email = StubServer.string(call.user, "email");
        JsonArray result = new JsonArray();
        for (JsonElement e : server.items("communities")) {
            JsonObject community = e.getAsJsonObject();
            String communityId = StubServer.string(community, "_id");
            if (terminated(community)) {
                continue;
            }
            JsonArray memberships = new JsonArray();
            for (JsonElement m : server.items("communities/" + communityId + "/memberships")) {
                JsonObject membership = m.getAsJsonObject();
                String owner = StubServer.string(membership, "user_id");
                if (userId.equals(owner) || (owner == null && email.equalsIgnoreCase(emailOf(membership)))) {
                    memberships.add(membership);
                }
            }
            if (memberships.size() > 0) {
                JsonObject wrapper = new JsonObject();
                wrapper.add("community", community);
                wrapper.add("customization", customization(communityId));
                wrapper.add("memberships", memberships);
                result.add(wrapper);
            }
        }
        return Reply.ok(result);
    }

    /** {community_id, emailAddress}: links (and activates) the community's memberships of that address. */
    private Reply registerMemberships(Call call) {
        String communityId = call.field("community_id");
        JsonObject community = server.findItem("communities", communityId);
        if (community == null) {
            return Reply.error(404, "Community not found");
        }
        if (terminated(community)) {
            return Reply.error(403, "This community is no longer active");
        }
        String email = call.field("emailAddress") != null ? call.field("emailAddress") : StubServer.string(call.user, "email");
        String path = "communities/" + communityId + "/memberships";

        JsonArray linked = new JsonArray();
        for (JsonElement m : server.collection(path)) {
            JsonObject membership = m.getAsJsonObject();
            String owner = StubServer.string(membership, "user_id");
            if (call.userId().equals(owner) || (owner == null && email.equalsIgnoreCase(emailOf(membership)))) {
                membership.addProperty("user_id", call.userId());
                activate(membership);
                linked.add(membership);
            }
        }

        if (linked.size() == 0) {
            if (StubServer.bool(community, "isPrivate")) {
                return Reply.error(403, "There is no membership for " + email + " in this community");
            }
            JsonObject membership = new JsonObject();
            membership.addProperty("community_id", communityId);
            membership.addProperty("user_id", call.userId());
            JsonObject person = new JsonObject();
            person.addProperty("emailAddress", email);
            membership.add("person", person);
            JsonObject preferences = new JsonObject();
            preferences.addProperty("isPushEnabled", true);
            preferences.addProperty("isMembershipVisible", true);
            membership.add("preferences", preferences);
            membership.add("extraFields", new JsonObject());
            activate(membership);
            linked.add(server.add(path, membership));
        }
        return Reply.ok(linked);
    }

    /** The signed-in user's own membership: merges the body, except the fields only the community sets. */
    private Reply updateMembership(Call call) {
        for (Map.Entry<String, JsonArray> c : server.collectionsLike("communities/{}/memberships").entrySet()) {
            JsonObject membership = server.findItem(c.getKey(), call.var("membership_id"));
            if (membership != null) {
                if (!call.userId().equals(StubServer.string(membership, "user_id"))) {
                    return Reply.error(403, "Not allowed");
                }
                JsonObject patch = call.json().deepCopy();
                for (String key : new String[]{"_id", "user_id", "community_id", "roles", "status", "created"}) {
                    patch.remove(key);
                }
                StubServer.merge(membership, patch);
                membership.addProperty("modified", StubServer.now());
                return Reply.ok(membership);
            }
        }
        return Reply.error(404, "Membership not found");
    }

    /** A stored picture (item of communities/{id}/pictures with base64 "data" and "contentType"), else 404. */
    private Reply picture(Call call) {
        JsonObject stored = server.findItem("communities/" + call.var("community_id") + "/pictures", call.var("picture_id"));
        if (stored != null && stored.has("data")) {
            String type = StubServer.string(stored, "contentType");
            return Reply.bytes(200, type != null ? type : "image/jpeg", Base64.getDecoder().decode(StubServer.string(stored, "data")));
        }
        return Reply.error(404, "Picture not found");
    }

    private void activate(JsonObject membership) {
        JsonObject status = new JsonObject();
        status.addProperty("id", "ACTIVE");
        status.addProperty("modified", StubServer.now());
        membership.add("status", status);
        if (!membership.has("roles")) {
            JsonObject roles = new JsonObject();
            roles.addProperty("isUser", true);
            roles.addProperty("isAdmin", false);
            roles.addProperty("isFinancial", false);
            membership.add("roles", roles);
        }
        membership.addProperty("modified", StubServer.now());
    }

    /** The community's first customization, or an empty one (the app reads its images without a null check). */
    private JsonObject customization(String communityId) {
        JsonArray list = server.items("communities/" + communityId + "/customizations");
        return list.size() > 0 ? list.get(0).getAsJsonObject() : new JsonObject();
    }

    private static boolean terminated(JsonObject community) {
        return "TERMINATED".equalsIgnoreCase(StubServer.string(community, "accountType"));
    }

    private static String emailOf(JsonObject membership) {
        JsonElement person = membership.get("person");
        return person != null && person.isJsonObject() ? StubServer.string(person.getAsJsonObject(), "emailAddress") : null;
    }
}
