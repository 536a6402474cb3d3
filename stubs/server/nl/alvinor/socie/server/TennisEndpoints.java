// Replacement of the app's server (its REST API can't be had) for the tests and the run command
// (tests: mvn -B test -Dtest=TennisTest): the computed tennis answers of a community, over the
// collections of stubs/server/seed/tennis.json. Court slots for the next two days (free, booked by a
// reservation, or unavailable), reservations and their players (book a slot, confirm, drop a player
// or the whole reservation, add a player), ladder-league standings with who may be challenged, a
// challenge and its score (when both players have submitted the same one, a won challenge moves
// the challenger to the challenged player's place),
// KNLTB players, clubs, teams, standings, programme, matches and tournaments (name searches need
// three characters or more), and the tennis partner availability, its edit and the partner search.
// Players are known by the externalReference extra field of their membership; a request acting for
// a player must come from the user of that membership.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class TennisEndpoints {

    /** Slots are offered for this many days after today. */
    private static final int DAYS_AHEAD = 2;
    private static final String CHALLENGE = "Uitdaging";

    private final StubServer server;

    TennisEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        String c = "communities/{community_id}/";
        server.route("POST", c + "tennis_courts", true, this::courts);
        server.route("POST", c + "tennis_reservations_registered", true, this::registered);
        server.route("POST", c + "tennis_reservation_view", true, this::view);
        server.route("POST", c + "tennis_reservation_edit", true, this::edit);
        server.route("GET", c + "ladder_leagues/{code}", true, this::standing);
        server.route("POST", c + "ladder_leagues/{code}/challenge", true, this::challenge);
        server.route("POST", c + "ladder_leagues/{code}/score", true, this::score);
        server.route("POST", c + "knltb_players", true, this::knltbPlayers);
        server.route("POST", c + "knltb_clubs", true, this::knltbClubs);
        server.route("POST", c + "knltb_player_teams", true, call -> Reply.ok(knltb(call, "knltb_teams", "players", "tennisBondsnummer")));
        server.route("POST", c + "knltb_player_tournaments", true, call -> Reply.ok(knltb(call, "knltb_tournaments", "players", "tennisBondsnummer")));
        server.route("POST", c + "knltb_player_tournament_matches", true, this::tournamentMatches);
        server.route("POST", c + "knltb_teams", true, this::knltbTeams);
        server.route("POST", c + "knltb_team_standings", true, call -> Reply.ok(knltb(call, "knltb_team_standings", "departmentId", "departmentId")));
        server.route("POST", c + "knltb_team_program", true, call -> Reply.ok(teamGames(call, "knltb_team_program")));
        server.route("POST", c + "knltb_team_matches", true, call -> Reply.ok(teamGames(call, "knltb_team_matches")));
        server.route("POST", c + "knltb_team_match_results", true, call -> Reply.ok(knltb(call, "knltb_team_match_results", "matchId", "matchId")));
        server.route("POST", c + "tennis_player_availability", true, this::availability);
        server.route("POST", c + "tennis_player_availability_edit", true, this::availabilityEdit);
        server.route("POST", c + "tennis_player_search", true, this::partnerSearch);
    }

    // ------------------------------------------------------------------ courts and reservations

    /** Every court with its slots of the coming days: 1 free, 2 booked (id of the reservation), 3 unavailable. */
    private Reply courts(Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement e : server.items(path(call, "tennis_courts"))) {
            JsonObject court = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("courtType", court.get("courtType"));
            out.add("courtName", court.get("courtName"));
            out.add("isAllUnitedImageAvailable", court.get("isAllUnitedImageAvailable"));
            JsonArray slots = new JsonArray();
            for (int day = 1; day <= DAYS_AHEAD; day++) {
                for (JsonElement time : court.getAsJsonArray("times")) {
                    String slotId = StubServer.string(court, "_id") + "_d" + day + "_" + time.getAsString().replace(":", "");
                    JsonObject slot = slotView(call, slotId);
                    JsonObject reservation = reservationOfSlot(call, slotId);
                    if (reservation != null) {
                        slot.add("reservationid", reservation.get("_id"));
                        slot.addProperty("statuscode", 2);
                    } else if (contains(court.getAsJsonArray("unavailable"), time.getAsString())) {
                        slot.addProperty("statuscode", 3);
                    } else {
                        slot.addProperty("statuscode", 1);
                        slot.add("slotEndTimes", endTimes(slotId));
                    }
                    slots.add(slot);
                }
            }
            out.add("slots", slots);
            result.add(out);
        }
        return Reply.ok(result);
    }

    /** The reservations the player takes part in, earliest first. */
    private Reply registered(Call call) {
        String ref = call.field("externalReference");
        if (!userRefs(call).contains(ref)) {
            return Reply.error(403, "Not your membership");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.items(path(call, "tennis_reservations"))) {
            if (attendanceOf(e.getAsJsonObject(), ref) != null) {
                mine.add(reservationView(call, e.getAsJsonObject(), ref));
            }
        }
        mine.sort((a, b) -> StubServer.string(a, "beginDate").compareTo(StubServer.string(b, "beginDate")));
        JsonArray result = new JsonArray();
        mine.forEach(result::add);
        return Reply.ok(result);
    }

    private Reply view(Call call) {
        JsonObject reservation = server.findItem(path(call, "tennis_reservations"), call.field("reservationid"));
        if (reservation == null) {
            return Reply.error(404, "Reservation not found");
        }
        return Reply.ok(reservationView(call, reservation, call.field("externalReference")));
    }

    /** One endpoint for every change; action_type tells them apart. */
    private Reply edit(Call call) {
        String ref = call.field("externalReference");
        String action = String.valueOf(call.field("action_type"));
        Set<String> refs = userRefs(call);
        if ("slot_reserve".equals(action)) {
            return reserve(call, ref, refs);
        }
        String reservations = path(call, "tennis_reservations");
        JsonObject reservation = server.findItem(reservations, call.field("reservationid"));
        if (reservation == null) {
            return Reply.error(404, "Reservation not found");
        }
        String owner = StubServer.string(reservation, "reservation_contactid");
        JsonArray attendance = reservation.getAsJsonArray("attendance");
        switch (action) {
            case "res_present": {
                JsonObject mine = attendanceOf(reservation, ref);
                if (mine == null || !refs.contains(ref)) {
                    return Reply.error(403, "Not a player of this reservation");
                }
                mine.addProperty("contactstatcode", "P");
                return Reply.ok(reservationView(call, reservation, ref));
            }
            case "res_update": {
                String added = call.field("contact_edit");
                if (ref == null || !ref.equals(owner) || !refs.contains(ref)) {
                    return Reply.error(403, "Only the player who made the reservation adds players");
                }
                if (membershipByRef(call, added) == null || attendanceOf(reservation, added) != null
                        || attendance.size() >= reservation.get("max_contacts").getAsInt()) {
                    return Reply.error(409, "This player can't be added");
                }
                JsonObject player = new JsonObject();
                player.addProperty("contactid", added);
                player.addProperty("contactstatcode", "L");
                attendance.add(player);
                return Reply.ok(reservationView(call, reservation, ref));
            }
            case "res_drop": {
                // The player named leaves; the reservation's maker leaving cancels it.
                if (ref != null && ref.equals(owner) && refs.contains(ref)) {
                    server.remove(reservations, StubServer.string(reservation, "_id"));
                    return Reply.ok(new JsonObject());
                }
                JsonObject player = attendanceOf(reservation, ref);
                if (player == null || !(refs.contains(ref) || refs.contains(owner))) {
                    return Reply.error(403, "Not allowed");
                }
                attendance.remove(player);
                return Reply.ok(reservationView(call, reservation, owner));
            }
            default:
                return Reply.error(400, "Unknown action_type " + action);
        }
    }

    /** Books a free slot (its id and md5slotkey as the courts answer gave them) for the player. */
    private Reply reserve(Call call, String ref, Set<String> refs) {
        String slotId = call.field("reservationid");
        if (!refs.contains(ref)) {
            return Reply.error(403, "Not your membership");
        }
        String[] slot = slotId == null ? new String[0] : slotId.split("_");
        JsonObject court = slot.length == 3 ? server.findItem(path(call, "tennis_courts"), slot[0]) : null;
        String time = slot.length == 3 && slot[2].length() == 4 ? slot[2].substring(0, 2) + ":" + slot[2].substring(2) : null;
        if (court == null || !contains(court.getAsJsonArray("times"), time) || !slot[1].matches("d[1-9]")
                || Integer.parseInt(slot[1].substring(1)) > DAYS_AHEAD || !md5(slotId).equals(call.field("md5slotkey"))) {
            return Reply.error(400, "Unknown slot");
        }
        if (contains(court.getAsJsonArray("unavailable"), time) || reservationOfSlot(call, slotId) != null) {
            return Reply.error(409, "This slot is not free");
        }
        JsonObject reservation = new JsonObject();
        reservation.addProperty("slotid", slotId);
        reservation.addProperty("reservation_contactid", ref);
        reservation.addProperty("max_contacts", 4);
        JsonArray attendance = new JsonArray();
        JsonObject player = new JsonObject();
        player.addProperty("contactid", ref);
        player.addProperty("contactstatcode", "L");
        attendance.add(player);
        reservation.add("attendance", attendance);
        return Reply.ok(reservationView(call, server.add(path(call, "tennis_reservations"), reservation), ref));
    }

    /**
     * A reservation as the player ref sees it: what ref may do, the places still open, and the
     * players of ref's other reservations to propose.
     */
    private JsonObject reservationView(Call call, JsonObject reservation, String ref) {
        String id = StubServer.string(reservation, "_id");
        JsonObject out = slotView(call, StubServer.string(reservation, "slotid"));
        out.addProperty("reservationid", id);
        out.add("reservation_contactid", reservation.get("reservation_contactid"));
        out.addProperty("statuscode", 2);
        boolean within = withinConfirmationTime(call, StubServer.string(reservation, "slotid"));
        JsonObject mine = attendanceOf(reservation, ref);
        boolean owner = ref != null && ref.equals(StubServer.string(reservation, "reservation_contactid"));
        out.add("contactstatcode", mine == null ? null : mine.get("contactstatcode"));
        out.addProperty("within_confirmationtime", within);
        out.addProperty("show_res_present", mine != null && within && !"P".equals(StubServer.string(mine, "contactstatcode")));
        out.addProperty("show_res_update", owner);
        out.addProperty("show_res_drop", mine != null);
        out.addProperty("show_location", true);
        JsonArray attendance = new JsonArray();
        for (JsonElement e : reservation.getAsJsonArray("attendance")) {
            JsonObject player = e.getAsJsonObject().deepCopy();
            player.addProperty("reservationid", id);
            player.addProperty("show_res_drop", owner || ref != null && ref.equals(StubServer.string(player, "contactid")));
            attendance.add(player);
        }
        out.add("attendance", attendance);
        JsonArray proposed = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : server.items(path(call, "tennis_reservations"))) {
            if (e != reservation && attendanceOf(e.getAsJsonObject(), ref) != null) {
                for (JsonElement p : e.getAsJsonObject().getAsJsonArray("attendance")) {
                    String other = StubServer.string(p.getAsJsonObject(), "contactid");
                    if (attendanceOf(reservation, other) == null && seen.add(other)) {
                        JsonObject contact = new JsonObject();
                        contact.addProperty("contactid", other);
                        proposed.add(contact);
                    }
                }
            }
        }
        out.add("contacts_proposed", proposed);
        out.addProperty("max_contacts_new", Math.max(0, reservation.get("max_contacts").getAsInt() - attendance.size()));
        return out;
    }

    /** Id, key, court and times of a slot "court_dDAY_HHMM" (DAY days after today, local time). */
    private JsonObject slotView(Call call, String slotId) {
        String[] parts = slotId.split("_");
        JsonObject court = server.findItem(path(call, "tennis_courts"), parts[0]);
        Calendar begin = begin(slotId);
        JsonObject slot = new JsonObject();
        slot.addProperty("reservationid", slotId);
        slot.addProperty("md5slotkey", md5(slotId));
        slot.add("courtType", court == null ? null : court.get("courtType"));
        slot.add("location", court == null ? null : court.get("location"));
        slot.add("locationgroup", court == null ? null : court.get("locationgroup"));
        slot.addProperty("beginDate", format(begin.getTime(), 0));
        slot.addProperty("endDate", format(begin.getTime(), 60));
        return slot;
    }

    /** The begin of a slot "court_dDAY_HHMM": DAY days after today, local time. */
    private static Calendar begin(String slotId) {
        String[] parts = slotId.split("_");
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1].substring(1)));
        begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[2].substring(0, 2)));
        begin.set(Calendar.MINUTE, Integer.parseInt(parts[2].substring(2)));
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        return begin;
    }

    /** Players confirm from the court's confirmationHours (none: never) before the slot begins. */
    private boolean withinConfirmationTime(Call call, String slotId) {
        JsonObject court = server.findItem(path(call, "tennis_courts"), slotId.split("_")[0]);
        JsonElement hours = court == null ? null : court.get("confirmationHours");
        return hours != null && begin(slotId).getTimeInMillis() - System.currentTimeMillis() <= hours.getAsLong() * 3600000L;
    }

    /** Two players may stop after 45 minutes, four play the full hour. */
    private JsonArray endTimes(String slotId) {
        String hhmm = slotId.substring(slotId.lastIndexOf('_') + 1);
        JsonArray times = new JsonArray();
        JsonObject two = new JsonObject();
        two.addProperty("endTime", hhmm.substring(0, 2) + ":45");
        two.addProperty("peopleCount", 2);
        times.add(two);
        JsonObject four = new JsonObject();
        four.addProperty("endTime", String.format(Locale.ROOT, "%02d:%s", Integer.parseInt(hhmm.substring(0, 2)) + 1, hhmm.substring(2)));
        four.addProperty("peopleCount", 4);
        times.add(four);
        return times;
    }

    private JsonObject reservationOfSlot(Call call, String slotId) {
        for (JsonElement e : server.items(path(call, "tennis_reservations"))) {
            if (slotId.equals(StubServer.string(e.getAsJsonObject(), "slotid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject attendanceOf(JsonObject reservation, String ref) {
        for (JsonElement e : reservation.getAsJsonArray("attendance")) {
            if (ref != null && ref.equals(StubServer.string(e.getAsJsonObject(), "contactid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ ladder league

    /** The standing of a league (by coursecode or _id), with the members ref may challenge. */
    private Reply standing(Call call) {
        JsonObject league = league(call);
        if (league == null) {
            return Reply.error(404, "Ladder league not found");
        }
        String ref = call.query.get("externalReference");
        JsonArray ranking = league.getAsJsonArray("ranking");
        JsonArray memberships = new JsonArray();
        for (int i = 0; i < ranking.size(); i++) {
            JsonObject member = new JsonObject();
            member.add("externalReference", ranking.get(i));
            member.addProperty("level", 0);
            member.addProperty("challengeable", challengeable(league, ref, ranking.get(i).getAsString()));
            memberships.add(member);
        }
        JsonArray upcoming = new JsonArray();
        JsonArray results = new JsonArray();
        for (JsonElement m : matches(league)) {
            (CHALLENGE.equals(StubServer.string(m.getAsJsonObject(), "challengeStatus")) ? upcoming : results).add(m);
        }
        JsonObject standing = new JsonObject();
        standing.add("preferences", league.get("preferences"));
        standing.add("memberships", memberships);
        standing.add("matchUpcoming", upcoming);
        standing.add("matchResults", results);
        return Reply.ok(standing);
    }

    /** {externalReferenceChallenger, externalReferenceChallenged}: a new match still to be played. */
    private Reply challenge(Call call) {
        JsonObject league = league(call);
        String challenger = call.field("externalReferenceChallenger");
        String challenged = call.field("externalReferenceChallenged");
        if (league == null) {
            return Reply.error(404, "Ladder league not found");
        }
        if (!userRefs(call).contains(challenger)) {
            return Reply.error(403, "Not your membership");
        }
        if (challenged == null || !challengeable(league, challenger, challenged)) {
            return Reply.error(400, "This player can't be challenged");
        }
        JsonObject match = new JsonObject();
        match.addProperty("matchId", server.newId());
        match.addProperty("challenger", challenger);
        match.addProperty("challenged", challenged);
        match.addProperty("challengeStatus", CHALLENGE);
        match.addProperty("dateTime", StubServer.now());
        match.addProperty("challengerSubmitted", false);
        match.addProperty("challengedSubmitted", false);
        matches(league).add(match);
        return Reply.ok(new JsonObject());
    }

    /**
     * {externalReference, matchId, scoreChallenger, scoreChallenged} from one of the two players:
     * the score waits for the other player; once both have submitted the same score the match is
     * played, and a challenger who won takes the challenged player's place, the players between
     * them moving one place down. Another score than the other player's is theirs to confirm.
     */
    private Reply score(Call call) {
        JsonObject league = league(call);
        JsonObject match = null;
        for (JsonElement m : league == null ? new JsonArray() : matches(league)) {
            if (String.valueOf(call.field("matchId")).equals(StubServer.string(m.getAsJsonObject(), "matchId"))
                    && CHALLENGE.equals(StubServer.string(m.getAsJsonObject(), "challengeStatus"))) {
                match = m.getAsJsonObject();
            }
        }
        if (match == null) {
            return Reply.error(404, "Match not found");
        }
        String ref = call.field("externalReference");
        String challenger = StubServer.string(match, "challenger");
        String challenged = StubServer.string(match, "challenged");
        if (!userRefs(call).contains(ref) || !(ref.equals(challenger) || ref.equals(challenged))) {
            return Reply.error(403, "Not a player of this match");
        }
        int scoreChallenger;
        int scoreChallenged;
        try {
            scoreChallenger = Integer.parseInt(call.field("scoreChallenger").trim());
            scoreChallenged = Integer.parseInt(call.field("scoreChallenged").trim());
        } catch (RuntimeException e) {
            return Reply.error(400, "Scores are whole numbers");
        }
        String theirs = ref.equals(challenger) ? "challengedSubmitted" : "challengerSubmitted";
        boolean agreed = StubServer.bool(match, theirs)
                && String.valueOf(scoreChallenger).equals(StubServer.string(match, "challengerResult"))
                && String.valueOf(scoreChallenged).equals(StubServer.string(match, "challengedResult"));
        match.addProperty("challengerResult", String.valueOf(scoreChallenger));
        match.addProperty("challengedResult", String.valueOf(scoreChallenged));
        match.addProperty(ref.equals(challenger) ? "challengerSubmitted" : "challengedSubmitted", true);
        match.addProperty(theirs, agreed);
        if (!agreed) {
            return Reply.ok(new JsonObject());
        }
        match.addProperty("challengeStatus", "Gespeeld");
        match.addProperty("dateTime", StubServer.now());
        JsonArray ranking = league.getAsJsonArray("ranking");
        int from = indexOf(ranking, challenger);
        int to = indexOf(ranking, challenged);
        if (scoreChallenger > scoreChallenged && from > to) {
            JsonElement moving = ranking.remove(from);
            JsonArray reordered = new JsonArray();
            for (int i = 0; i < ranking.size(); i++) {
                if (i == to) {
                    reordered.add(moving);
                }
                reordered.add(ranking.get(i));
            }
            league.add("ranking", reordered);
        }
        return Reply.ok(new JsonObject());
    }

    /** ref may challenge a player at most two places above, when neither has a match to play. */
    private static boolean challengeable(JsonObject league, String ref, String other) {
        JsonArray ranking = league.getAsJsonArray("ranking");
        int mine = indexOf(ranking, ref);
        int theirs = indexOf(ranking, other);
        if (mine < 0 || theirs < 0 || theirs >= mine || mine - theirs > 2) {
            return false;
        }
        for (JsonElement m : matches(league)) {
            JsonObject match = m.getAsJsonObject();
            if (CHALLENGE.equals(StubServer.string(match, "challengeStatus"))) {
                for (String player : new String[]{StubServer.string(match, "challenger"), StubServer.string(match, "challenged")}) {
                    if (ref.equals(player) || other.equals(player)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** The league's matches; a league without any gets an empty list. */
    private static JsonArray matches(JsonObject league) {
        if (!league.has("matches")) {
            league.add("matches", new JsonArray());
        }
        return league.getAsJsonArray("matches");
    }

    private JsonObject league(Call call) {
        for (JsonElement e : server.items(path(call, "ladder_leagues"))) {
            JsonObject league = e.getAsJsonObject();
            JsonObject preferences = league.getAsJsonObject("preferences");
            if (call.var("code").equals(StubServer.string(league, "_id")) || call.var("code").equals(StubServer.string(preferences, "coursecode"))) {
                return league;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ KNLTB

    /** By number, or (with playerName) by a name part of three characters or more or the number. */
    private Reply knltbPlayers(Call call) {
        String number = call.field("tennisBondsnummer");
        String name = call.field("playerName");
        if (name != null && name.trim().length() < 3) {
            return Reply.error(400, "Search with three characters or more");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : server.items(path(call, "knltb_players"))) {
            JsonObject player = e.getAsJsonObject();
            if ((number != null && number.trim().equals(StubServer.string(player, "tennisBondsnummer")))
                    || (name != null && containsText(StubServer.string(player, "fullName"), name))) {
                result.add(player);
            }
        }
        return Reply.ok(result);
    }

    /** By clubNumber, or by a part of name or city of three characters or more. */
    private Reply knltbClubs(Call call) {
        String number = call.field("clubNumber");
        String name = call.field("clubName");
        if (number == null && (name == null || name.trim().length() < 3)) {
            return Reply.error(400, "Search with three characters or more");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : server.items(path(call, "knltb_clubs"))) {
            JsonObject club = e.getAsJsonObject();
            if (number != null ? number.equals(StubServer.string(club, "clubNumber"))
                    : containsText(StubServer.string(club, "name"), name) || containsText(StubServer.string(club, "city"), name)) {
                result.add(club);
            }
        }
        return Reply.ok(result);
    }

    /** A team by teamId, or the teams of clubNumber. */
    private Reply knltbTeams(Call call) {
        boolean byTeam = call.field("teamId") != null;
        if (!byTeam && call.field("clubNumber") == null) {
            return Reply.error(400, "teamId or clubNumber is needed");
        }
        return Reply.ok(byTeam ? knltb(call, "knltb_teams", "id", "teamId") : knltb(call, "knltb_teams", "clubNumber", "clubNumber"));
    }

    private Reply tournamentMatches(Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement e : knltb(call, "knltb_tournament_matches", "tournamentId", "tournamentId")) {
            if (String.valueOf(call.field("tennisBondsnummer")).equals(StubServer.string(e.getAsJsonObject(), "tennisBondsnummer"))) {
                result.add(e);
            }
        }
        return Reply.ok(result);
    }

    /** The items of the collection whose field equals (or, for an array, holds) the body's field. */
    private JsonArray knltb(Call call, String collection, String field, String bodyField) {
        String wanted = call.field(bodyField);
        JsonArray result = new JsonArray();
        for (JsonElement e : server.items(path(call, collection))) {
            JsonElement value = e.getAsJsonObject().get(field);
            if (wanted != null && value != null && (value.isJsonArray() ? contains(value.getAsJsonArray(), wanted) : wanted.equals(value.getAsString()))) {
                result.add(e);
            }
        }
        return result;
    }

    /** The programme or matches in which the body's teamId plays home or away. */
    private JsonArray teamGames(Call call, String collection) {
        String team = call.field("teamId");
        JsonArray result = new JsonArray();
        for (JsonElement e : server.items(path(call, collection))) {
            JsonObject game = e.getAsJsonObject();
            if (team != null && (team.equals(StubServer.string(game, "homeTeamId")) || team.equals(StubServer.string(game, "awayTeamId")))) {
                result.add(game);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ tennis partner search

    /** The player's availability, or one without fields (no strength yet) when none is stored. */
    private Reply availability(Call call) {
        String ref = call.field("externalReference");
        if (!userRefs(call).contains(ref)) {
            return Reply.error(403, "Not your membership");
        }
        JsonObject stored = availabilityOf(call, ref);
        JsonObject empty = new JsonObject();
        empty.addProperty("externalReference", ref);
        return Reply.ok(stored != null ? stored : empty);
    }

    /** Stores the availability the app sends (the whole record) for its player. */
    private Reply availabilityEdit(Call call) {
        String ref = call.field("externalReference");
        if (!userRefs(call).contains(ref)) {
            return Reply.error(403, "Not your membership");
        }
        JsonArray items = server.collection(path(call, "tennis_player_availability"));
        JsonObject stored = availabilityOf(call, ref);
        if (stored != null) {
            items.remove(stored);
        }
        items.add(call.json().deepCopy());
        return Reply.json(204, new JsonObject());
    }

    /**
     * Other players available in the day period of the weekday, for the kind of game, with a
     * singles strength and an age (from the membership's birth date) in the ranges asked, and of
     * the searcher's gender (person.gender) or, for the mixed kinds, of the other one.
     */
    private Reply partnerSearch(Call call) {
        String ref = call.field("externalReference");
        if (!userRefs(call).contains(ref)) {
            return Reply.error(403, "Not your membership");
        }
        String period = call.field("dayofweek") + "_" + call.field("day_period");
        String type = "double".equals(call.field("opponent")) ? "double_default" : call.field("opponent");
        boolean mixed = String.valueOf(type).endsWith("_mixed");
        JsonObject searcher = membershipByRef(call, ref);
        String gender = searcher == null ? null : StubServer.string(searcher.getAsJsonObject("person"), "gender");
        JsonArray result = new JsonArray();
        for (JsonElement e : server.items(path(call, "tennis_player_availability"))) {
            JsonObject available = e.getAsJsonObject();
            String other = StubServer.string(available, "externalReference");
            JsonObject membership = membershipByRef(call, other);
            String theirs = membership == null ? null : StubServer.string(membership.getAsJsonObject("person"), "gender");
            if (other == null || other.equals(ref) || membership == null || theirs == null || theirs.equalsIgnoreCase(gender) == mixed
                    || !"1".equals(StubServer.string(available, period)) || !"1".equals(StubServer.string(available, String.valueOf(type)))
                    || !between(StubServer.string(available, "strength_single"), call.field("strength_from"), call.field("strength_to"))
                    || !between(String.valueOf(age(membership)), call.field("age_from"), call.field("age_to"))) {
                continue;
            }
            JsonObject player = new JsonObject();
            player.addProperty("externalReference", other);
            player.add("strength_single", available.get("strength_single"));
            player.add("remarks", available.get("remarks"));
            result.add(player);
        }
        return Reply.ok(result);
    }

    private JsonObject availabilityOf(Call call, String ref) {
        for (JsonElement e : server.items(path(call, "tennis_player_availability"))) {
            if (ref != null && ref.equals(StubServer.string(e.getAsJsonObject(), "externalReference"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int age(JsonObject membership) {
        String birth = StubServer.string(membership.getAsJsonObject("person"), "birthDate");
        if (birth == null) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
        String monthDay = String.format(Locale.ROOT, "%02d-%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        return monthDay.compareTo(birth.substring(5, 10)) < 0 ? age - 1 : age;
    }

    private static boolean between(String value, String from, String to) {
        try {
            int v = Integer.parseInt(value);
            return (from == null || v >= Integer.parseInt(from)) && (to == null || v <= Integer.parseInt(to));
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String path(Call call, String collection) {
        return "communities/" + call.var("community_id") + "/" + collection;
    }

    /** The external references of the signed-in user's memberships in the community. */
    private Set<String> userRefs(Call call) {
        Set<String> refs = new HashSet<>();
        for (JsonElement e : server.items(path(call, "memberships"))) {
            JsonObject membership = e.getAsJsonObject();
            String ref = StubServer.string(membership.getAsJsonObject("extraFields"), "externalReference");
            if (ref != null && call.userId() != null && call.userId().equals(StubServer.string(membership, "user_id"))) {
                refs.add(ref);
            }
        }
        return refs;
    }

    private JsonObject membershipByRef(Call call, String ref) {
        for (JsonElement e : server.items(path(call, "memberships"))) {
            JsonObject membership = e.getAsJsonObject();
            if (ref != null && ref.equals(StubServer.string(membership.getAsJsonObject("extraFields"), "externalReference"))) {
                return membership;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray values, String wanted) {
        if (values != null && wanted != null) {
            for (JsonElement v : values) {
                if (wanted.equals(v.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int indexOf(JsonArray values, String wanted) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getAsString().equals(wanted)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean containsText(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    /** A date plus minutes, written as the app's dates are: yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC. */
    private static String format(Date date, int plusMinutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(date.getTime() + plusMinutes * 60000L));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
