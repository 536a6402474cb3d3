// Belongs to the replacement of the app's server (its REST API can't be had) for the tests and the
// run command (tests: mvn -B -q test -Dtest=ModuleListsTest). The computed answers of the module
// lists: comment counts per item, the member search, and the events of a period.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class ListsEndpoints {

    /** The member search answers only a query of this many characters or more. */
    private static final int SEARCH_LENGTH = 3;

    private final StubServer server;

    ListsEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "communities/{community_id}/comments/count", true, this::commentCount);
        server.route("GET", "communities/{community_id}/memberships_search", true, this::membershipsSearch);
        server.route("GET", "communities/{community_id}/modules/{module_id}/events", true, this::events);
    }

    /** {count}: the community's comments on the item the query names (news_id, moment_id, document_id, photo_id). */
    private Reply commentCount(Call call) {
        JsonArray comments = server.query(server.items("communities/" + call.var("community_id") + "/comments"), call.query);
        JsonObject count = new JsonObject();
        count.addProperty("count", comments.size());
        return Reply.ok(count);
    }

    /**
     * The memberships whose full name or e-mail address holds the query (q={"query": ...}),
     * case-insensitive, by first and last name; a shorter query finds nothing.
     */
    private Reply membershipsSearch(Call call) {
        String query = null;
        try {
            query = StubServer.string(new JsonParser().parse(call.query.get("q")).getAsJsonObject(), "query");
        } catch (RuntimeException e) {
            // no query
        }
        JsonArray result = new JsonArray();
        if (query == null || query.trim().length() < SEARCH_LENGTH) {
            return Reply.ok(result);
        }
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (JsonElement e : server.items("communities/" + call.var("community_id") + "/memberships")) {
            JsonObject person = e.getAsJsonObject().getAsJsonObject("person");
            if (person == null) {
                continue;
            }
            String first = text(person, "firstName");
            String middle = text(person, "middleName");
            String last = text(person, "lastName");
            String full = (first + " " + middle + " " + last).replaceAll(" +", " ");
            if (full.toLowerCase(Locale.ROOT).contains(q) || text(person, "emailAddress").toLowerCase(Locale.ROOT).contains(q)) {
                result.add(e);
            }
        }
        Map<String, String> sort = new LinkedHashMap<>();
        sort.put("sort", "\"person.firstName\",\"person.lastName\"");
        return Reply.ok(server.query(result, sort));
    }

    /**
     * The module's events that overlap the period from … until (both optional; an event without
     * an end counts at its begin), then sorted, skipped and limited as any list.
     */
    private Reply events(Call call) {
        Date from = date(call.query.get("from"));
        Date until = date(call.query.get("until"));
        JsonArray inPeriod = new JsonArray();
        for (JsonElement e : server.items(call.path)) {
            JsonObject event = e.getAsJsonObject();
            Date begin = date(StubServer.string(event, "beginDate"));
            Date end = date(StubServer.string(event, "endDate"));
            if (end == null) {
                end = begin;
            }
            if (begin == null || (from != null && end.before(from)) || (until != null && begin.after(until))) {
                continue;
            }
            inPeriod.add(event);
        }
        return Reply.ok(server.query(inPeriod, call.query));
    }

    private static String text(JsonObject o, String key) {
        String value = StubServer.string(o, key);
        return value == null ? "" : value;
    }

    /** A date as the app writes them (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', read as UTC), or null. */
    private static Date date(String value) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
