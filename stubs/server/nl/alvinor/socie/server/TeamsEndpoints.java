// Replacement of the app's server (its REST API can't be had) for the tests and the run command
// (run: mvn -B -q test -Dtest=TeamsTest): the computed answers that the club administration All
// United gives through the server. A team by its activity, activity category and team codes; the
// member's data (favourite teams and personal events, both stored per externalReference); making a
// team a favourite or not; the club's upcoming matches (the next first) and played ones (the last
// first). Data from stubs/server/seed/teams.json; a match's or event's "day" (days from today) and
// "time" (local HH:mm) become its beginDate.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class TeamsEndpoints {

    private static final String[] CODES = {"activitycode", "activitycatcode", "teamcode"};

    private final StubServer server;

    TeamsEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "communities/{community_id}/allunited_team", true, this::team);
        server.route("POST", "communities/{community_id}/allunited_user_data", true, this::userData);
        server.route("POST", "communities/{community_id}/allunited_favorite", true, this::favorite);
        server.route("GET", "communities/{community_id}/allunited_matches_upcoming", true, call -> matches(call, true));
        server.route("GET", "communities/{community_id}/allunited_matches_played", true, call -> matches(call, false));
    }

    /** The team with the body's codes (AllUnitedTeam), or 404. */
    private Reply team(Call call) {
        JsonObject team = findTeam(call);
        return team == null ? Reply.error(404, "Team not found") : Reply.ok(dated(team.deepCopy()));
    }

    /** AllUnitedUserData of the body's externalReference: its events and favourite teams' codes; 400 without one. */
    private Reply userData(Call call) {
        String reference = call.field("externalReference");
        if (reference == null) {
            return Reply.error(400, "No externalReference");
        }
        JsonArray favorites = new JsonArray();
        for (JsonElement e : server.items(path(call, "allunited_favorites"))) {
            JsonObject favorite = e.getAsJsonObject();
            if (reference.equals(StubServer.string(favorite, "externalReference"))) {
                JsonObject team = new JsonObject();
                for (String code : CODES) {
                    team.add(code, favorite.get(code));
                }
                favorites.add(team);
            }
        }
        JsonArray events = new JsonArray();
        for (JsonElement e : server.items(path(call, "allunited_events"))) {
            if (reference.equals(StubServer.string(e.getAsJsonObject(), "externalReference"))) {
                events.add(dated(e.getAsJsonObject().deepCopy()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("events", events);
        data.add("favoriteTeams", favorites);
        return Reply.ok(data);
    }

    /** register true stores the team as a favourite of the externalReference, false removes it; 204. */
    private Reply favorite(Call call) {
        String reference = call.field("externalReference");
        if (reference == null) {
            return Reply.error(400, "No externalReference");
        }
        if (findTeam(call) == null) {
            return Reply.error(404, "Team not found");
        }
        JsonArray favorites = server.collection(path(call, "allunited_favorites"));
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject favorite = favorites.get(i).getAsJsonObject();
            if (reference.equals(StubServer.string(favorite, "externalReference")) && sameCodes(favorite, call.json())) {
                favorites.remove(i);
            }
        }
        if (StubServer.bool(call.json(), "register")) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("externalReference", reference);
            for (String code : CODES) {
                favorite.add(code, call.json().get(code));
            }
            server.add(path(call, "allunited_favorites"), favorite);
        }
        return Reply.bytes(204, "application/json", new byte[0]);
    }

    /** Match[]: the club's matches after now (next first) or before it (last first). */
    private Reply matches(Call call, boolean upcoming) {
        long now = System.currentTimeMillis();
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : server.items(path(call, "allunited_matches"))) {
            JsonObject match = dated(e.getAsJsonObject().deepCopy()).getAsJsonObject();
            if ((time(match) > now) == upcoming) {
                result.add(match);
            }
        }
        result.sort(Comparator.comparingLong(TeamsEndpoints::time));
        if (!upcoming) {
            Collections.reverse(result);
        }
        JsonArray array = new JsonArray();
        result.forEach(array::add);
        return Reply.ok(array);
    }

    private JsonObject findTeam(Call call) {
        for (JsonElement e : server.items(path(call, "allunited_teams"))) {
            if (sameCodes(e.getAsJsonObject(), call.json())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean sameCodes(JsonObject a, JsonObject b) {
        for (String code : CODES) {
            String value = StubServer.string(a, code);
            if (value == null || !value.equalsIgnoreCase(StubServer.string(b, code))) {
                return false;
            }
        }
        return true;
    }

    private static String path(Call call, String collection) {
        return "communities/" + call.var("community_id") + "/" + collection;
    }

    /** Replaces every "day"/"time" pair in the tree by the beginDate they name. */
    private static JsonElement dated(JsonElement element) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(TeamsEndpoints::dated);
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("day")) {
                String[] time = (object.has("time") ? object.remove("time").getAsString() : "00:00").split(":");
                Calendar date = Calendar.getInstance();
                date.add(Calendar.DAY_OF_MONTH, object.remove("day").getAsInt());
                date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                date.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                object.addProperty("beginDate", format().format(date.getTime()));
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                dated(entry.getValue());
            }
        }
        return element;
    }

    private static long time(JsonObject match) {
        try {
            return format().parse(StubServer.string(match, "beginDate")).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
