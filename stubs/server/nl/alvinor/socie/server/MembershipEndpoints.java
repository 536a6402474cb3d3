// Replacement of the app's server (its REST API can't be had) for the tests and the run command
// (mvn -B test -Dtest=MembershipTest): the computed answers about one's own membership. Its
// notifications (the community's notifications whose membership_ids name it, newest first), its
// events (events of the community's modules whose registration group holds it, unless as ABSENT)
// and a module's own followers. Picture uploads are MediaEndpoints'; preferences need nothing of
// their own: the own-membership PATCH handles them.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class MembershipEndpoints {

    private final StubServer server;

    MembershipEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "communities/{community_id}/memberships/{membership_id}/notifications", true, this::notifications);
        server.route("GET", "communities/{community_id}/memberships/{membership_id}/events", true, this::events);
        server.route("GET", "communities/{community_id}/followers", true, this::followers);
    }

    /**
     * Followers matching the query; asked by module_id alone, only those of the module itself, not
     * those following one item of it (which carry the item's id as well).
     */
    private Reply followers(Call call) {
        JsonArray matching = server.query(server.items("communities/" + call.var("community_id") + "/followers"), call.query);
        JsonArray answer = new JsonArray();
        for (JsonElement e : matching) {
            boolean itemFollower = false;
            for (String key : e.getAsJsonObject().keySet()) {
                itemFollower |= key.endsWith("_id") && !call.query.containsKey(key)
                        && !key.equals("_id") && !key.equals("community_id") && !key.equals("membership_id") && !key.equals("module_id");
            }
            if (!itemFollower || !call.query.containsKey("module_id")) {
                answer.add(e);
            }
        }
        return Reply.ok(answer);
    }

    private Reply notifications(Call call) {
        String communityId = call.var("community_id");
        String membershipId = call.var("membership_id");
        Reply refused = checkOwn(communityId, membershipId, call);
        if (refused != null) {
            return refused;
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : server.items("communities/" + communityId + "/notifications")) {
            JsonObject notification = e.getAsJsonObject();
            JsonElement receivers = notification.get("membership_ids");
            if (receivers != null && receivers.isJsonArray() && contains(receivers.getAsJsonArray(), membershipId)) {
                result.add(notification);
            }
        }
        result.sort((a, b) -> String.valueOf(StubServer.string(b, "sendDate")).compareTo(String.valueOf(StubServer.string(a, "sendDate"))));
        JsonArray answer = new JsonArray();
        result.forEach(answer::add);
        return Reply.ok(answer);
    }

    private Reply events(Call call) {
        String communityId = call.var("community_id");
        String membershipId = call.var("membership_id");
        Reply refused = checkOwn(communityId, membershipId, call);
        if (refused != null) {
            return refused;
        }
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonArray> c : server.collectionsLike("communities/" + communityId + "/modules/{}/events").entrySet()) {
            for (JsonElement e : c.getValue()) {
                JsonObject event = e.getAsJsonObject();
                JsonElement registration = event.get("registration");
                String groupId = registration != null && registration.isJsonObject()
                        ? StubServer.string(registration.getAsJsonObject(), "group_id") : null;
                JsonObject group = server.findItem("communities/" + communityId + "/groups", groupId);
                if (group != null && group.has("groupMemberships")) {
                    for (JsonElement m : group.getAsJsonArray("groupMemberships")) {
                        JsonObject member = m.getAsJsonObject();
                        if (membershipId.equals(StubServer.string(member, "_id"))
                                && !"ABSENT".equalsIgnoreCase(StubServer.string(member, "category"))) {
                            answer.add(event);
                            break;
                        }
                    }
                }
            }
        }
        return Reply.ok(answer);
    }

    /** 403 unless the membership is one of the signed-in user's; 404 when there is none. */
    private Reply checkOwn(String communityId, String membershipId, Call call) {
        JsonObject membership = server.findItem("communities/" + communityId + "/memberships", membershipId);
        if (membership == null) {
            return Reply.error(404, "Membership not found");
        }
        if (!call.userId().equals(StubServer.string(membership, "user_id"))) {
            return Reply.error(403, "Not allowed");
        }
        return null;
    }

    private static boolean contains(JsonArray values, String wanted) {
        for (JsonElement e : values) {
            if (!e.isJsonNull() && wanted.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
