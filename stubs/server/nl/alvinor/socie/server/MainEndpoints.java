// Replacement of the app's server (its REST API can't be had) for the tests and the run command:
// the computed answers of the main screen and its modules (mvn -B test -Dtest=MainTest).
// The tennis park status of an OVERVIEW module's announcement widget, the parish (RKK) member
// lookup, the bar-tab server's balance and transactions per debtor number and GUID, and the pages
// a WEBSITES module shows: "{server}" in a module's fields stands for this server's address.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class MainEndpoints {

    private final StubServer server;

    MainEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "communities/{community_id}/modules/{module_id}/announcement_widget_tennis", true, this::announcement);
        server.route("POST", "communities/{community_id}/rkk_member", true, this::rkkMember);
        server.route("GET", "DebtorTransactions/api/DebtorTransactions/TransAction/20/{debtor}/{guid}", false, this::barTab);
        server.route("GET", "public/sites/{page}", false, this::site);
        server.route("GET", "communities/{community_id}/modules", true, call -> withAddress(server.query(server.items(call.path), call.query)));
        server.route("GET", "communities/{community_id}/modules/{module_id}", true, call -> {
            JsonObject module = server.findItem("communities/" + call.var("community_id") + "/modules", call.var("module_id"));
            return module == null ? Reply.error(404, "Not found") : withAddress(module);
        });
    }

    /** {isOpened, isOpenedManually}: the widget's new status, modified now; 204 as the app reads no body. */
    private Reply announcement(Call call) {
        JsonObject module = server.findItem("communities/" + call.var("community_id") + "/modules", call.var("module_id"));
        if (module == null || !module.has("announcementWidgetTennis")) {
            return Reply.error(404, "No announcement widget");
        }
        JsonObject widget = module.getAsJsonObject("announcementWidgetTennis");
        widget.addProperty("isOpened", StubServer.bool(call.json(), "isOpened"));
        widget.addProperty("isOpenedManually", StubServer.bool(call.json(), "isOpenedManually"));
        widget.addProperty("modified", StubServer.now());
        return Reply.bytes(204, "application/json", new byte[0]);
    }

    /**
     * {birthDate yyyy-MM-dd, name, postalCode, houseNumber}: the one registered member with that
     * birth date, postal code (spaces and case ignored) and house number whose last name contains
     * the name; none gives an empty record (no REL_ID), more than one 412.
     */
    private Reply rkkMember(Call call) {
        JsonArray found = new JsonArray();
        for (JsonElement e : server.items("communities/" + call.var("community_id") + "/rkk_members")) {
            JsonObject member = e.getAsJsonObject();
            if (same(member, "GEBOORTEDATUM", call.field("birthDate")) && same(member, "POSTCODE", call.field("postalCode"))
                    && same(member, "HUISNUMMER", call.field("houseNumber")) && call.field("name") != null
                    && String.valueOf(StubServer.string(member, "ACHTERNAAM")).toLowerCase(Locale.ROOT)
                    .contains(call.field("name").trim().toLowerCase(Locale.ROOT))) {
                found.add(member);
            }
        }
        if (found.size() > 1) {
            return Reply.error(412, "Too many results");
        }
        return Reply.ok(found.size() == 1 ? found.get(0) : new JsonObject());
    }

    private static boolean same(JsonObject member, String key, String value) {
        String stored = StubServer.string(member, key);
        return stored != null && value != null
                && stored.replace(" ", "").equalsIgnoreCase(value.replace(" ", ""));
    }

    /** The bar tab of a debtor number and GUID: {saldo, mutations}. */
    private Reply barTab(Call call) {
        for (JsonElement e : server.items("bartabs")) {
            JsonObject tab = e.getAsJsonObject();
            if (call.var("debtor").equals(StubServer.string(tab, "debtor")) && call.var("guid").equalsIgnoreCase(StubServer.string(tab, "guid"))) {
                JsonObject answer = new JsonObject();
                answer.add("saldo", tab.get("saldo"));
                answer.add("mutations", tab.get("mutations"));
                return Reply.ok(answer);
            }
        }
        return Reply.error(404, "Unknown debtor");
    }

    private Reply site(Call call) {
        JsonObject page = server.findItem("sites", call.var("page"));
        return page == null ? Reply.error(404, "Not found")
                : Reply.bytes(200, "text/html; charset=utf-8", StubServer.string(page, "html").getBytes(StandardCharsets.UTF_8));
    }

    private Reply withAddress(JsonElement data) {
        return Reply.ok(new JsonParser().parse(StubServer.GSON.toJson(data).replace("{server}", server.url())));
    }
}
