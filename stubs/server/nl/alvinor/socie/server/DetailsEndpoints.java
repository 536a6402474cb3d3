// Belongs to the replacement of the app's server (its REST API can't be had) for the tests and the
// run command; tests: mvn -B -q test -Dtest=DetailsTest.
// The computed answers of the detail screens: attendance registration of an event (the member is put
// into the event's registration group under PRESENT / MAYBE / ABSENT, or taken out; the app counts
// the totals from that group), survey votes (a vote adds the membership to an answer, an unvote takes
// it out, so a changed vote moves), a document's file (its type, from the document's files) and the
// file itself at the download address the app hands to the download manager.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class DetailsEndpoints {

    private static final String SURVEY = "communities/{c}/modules/{m}/pages/{p}/surveys/{s}";
    private static final String DOCUMENTS = "communities/%s/modules/%s/pages/%s/documents";

    private final StubServer server;

    DetailsEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "communities/{c}/events/{e}/register", true, this::registerEvent);
        server.route("POST", SURVEY + "/answers/{a}/vote", true, this::vote);
        server.route("GET", "communities/{c}/modules/{m}/pages/{p}/documents/{d}/files/{f}", true, this::file);
        server.route("GET", "communities/{c}/amazon_files/{f}", true, this::download);
    }

    /** Body {membership_id, register, category}: register puts the member in the category, else takes it out. */
    private Reply registerEvent(Call call) {
        String communityId = call.var("c");
        JsonObject event = null;
        for (String events : server.collectionsLike("communities/" + communityId + "/modules/{}/events").keySet()) {
            event = event != null ? event : server.findItem(events, call.var("e"));
        }
        if (event == null) {
            return Reply.error(404, "Event not found");
        }
        JsonObject registration = event.has("registration") && event.get("registration").isJsonObject()
                ? event.getAsJsonObject("registration") : null;
        JsonObject group = registration == null ? null
                : server.findItem("communities/" + communityId + "/groups", StubServer.string(registration, "group_id"));
        if (group == null || !"APP".equalsIgnoreCase(StubServer.string(registration, "type"))) {
            return Reply.error(400, "No registration in the app for this event");
        }
        String membershipId = call.field("membership_id");
        if (!ownMembership(call, communityId, membershipId)) {
            return Reply.error(403, "Not your membership");
        }
        JsonArray members = group.has("groupMemberships") ? group.getAsJsonArray("groupMemberships") : new JsonArray();
        removeId(members, membershipId);
        String category = call.field("category");
        if (StubServer.bool(call.json(), "register") && category != null) {
            JsonObject entry = new JsonObject();
            entry.addProperty("_id", membershipId);
            entry.addProperty("category", category.toUpperCase(Locale.ROOT));
            members.add(entry);
        }
        group.add("groupMemberships", members);
        group.addProperty("modified", StubServer.now());
        return Reply.ok(group);
    }

    /** Body {membership_id, register}: adds the membership to the answer's votes, or removes it. */
    private Reply vote(Call call) {
        String answers = StubServer.normalize(SURVEY.replace("{c}", call.var("c")).replace("{m}", call.var("m"))
                .replace("{p}", call.var("p")).replace("{s}", call.var("s")) + "/answers");
        JsonObject answer = server.findItem(answers, call.var("a"));
        if (answer == null) {
            return Reply.error(404, "Answer not found");
        }
        String membershipId = call.field("membership_id");
        if (!ownMembership(call, call.var("c"), membershipId)) {
            return Reply.error(403, "Not your membership");
        }
        JsonArray votes = answer.has("memberships") ? answer.getAsJsonArray("memberships") : new JsonArray();
        removeId(votes, membershipId);
        if (StubServer.bool(call.json(), "register")) {
            JsonObject vote = new JsonObject();
            vote.addProperty("_id", membershipId);
            votes.add(vote);
        }
        answer.add("memberships", votes);
        return Reply.ok(answer);
    }

    /** The File of a document's file entry: _id, title and fileType. */
    private Reply file(Call call) {
        JsonObject entry = fileEntry(String.format(DOCUMENTS, call.var("c"), call.var("m"), call.var("p")), call.var("d"), call.var("f"));
        if (entry == null) {
            return Reply.error(404, "File not found");
        }
        JsonObject file = new JsonObject();
        file.add("_id", entry.get("_id"));
        file.add("title", entry.get("title"));
        file.add("fileType", entry.get("fileType"));
        return Reply.ok(file);
    }

    /** The content of a file of any document of the community, served with its type. */
    private Reply download(Call call) {
        for (Map.Entry<String, JsonArray> e : server.collectionsLike(String.format(DOCUMENTS, call.var("c"), "{}", "{}")).entrySet()) {
            for (JsonElement document : e.getValue()) {
                JsonObject entry = fileEntry(e.getKey(), StubServer.string(document.getAsJsonObject(), "_id"), call.var("f"));
                if (entry != null) {
                    String content = StubServer.string(entry, "content");
                    return Reply.bytes(200, StubServer.string(entry, "fileType"),
                            (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return Reply.error(404, "File not found");
    }

    private JsonObject fileEntry(String documents, String documentId, String fileId) {
        JsonObject document = server.findItem(documents, documentId);
        if (document != null && document.has("files")) {
            for (JsonElement f : document.getAsJsonArray("files")) {
                if (fileId.equals(StubServer.string(f.getAsJsonObject(), "_id"))) {
                    return f.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Whether the membership belongs to the signed-in user. */
    private boolean ownMembership(Call call, String communityId, String membershipId) {
        JsonObject membership = server.findItem("communities/" + communityId + "/memberships", membershipId);
        return membership != null && call.userId().equals(StubServer.string(membership, "user_id"));
    }

    private static void removeId(JsonArray items, String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isJsonObject() && id != null && id.equals(StubServer.string(items.get(i).getAsJsonObject(), "_id"))) {
                items.remove(i);
            }
        }
    }
}
