// Replacement of the app's server (its REST API can't be had) for the tests and the run command
// (mvn -B test -Dtest=PaymentsTest): the computed answers about payments, donations and pledges.
// Each membership's balance is computed from its payments (communities/{c}/memberships/{m}/payments):
// CHARGE adds, DONATION takes away; a donation must fit the balance and its cause must be open, and
// its amount counts in the cause's collected amounts. Memberships are answered with that balance and
// with the extras of communities/{c}/membershipaccounts (e.g. extraFields.externalReference, the
// church administration's number the pledge requests send). Pledges: funds in communities/{c}/pledges,
// the member's pledges per fund and year in communities/{c}/pledges/{fund}/entries; the older
// single-fund flow in communities/{c}/churchpledges and its entries. Amounts are cents; the pledge
// answers write them as text with a decimal comma ("126,00"), as the church administration does.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;
import nl.garvelink.iban.IBAN;

final class PaymentsEndpoints {

    private final StubServer server;

    PaymentsEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "communities/{c}/memberships/{m}", true, this::membership);
        server.route("POST", "communities/{c}/memberships/{m}/payments", true, this::addPayment);
        server.route("GET", "communities/{c}/donations/{d}/amount", true, this::donationAmount);
        server.route("GET", "communities/{c}/pledges", true, this::pledgeFunds);
        server.route("GET", "communities/{c}/pledges/pledge", true, call -> pledge(call, 0));
        server.route("GET", "communities/{c}/pledges/pledge_previous", true, call -> pledge(call, 1));
        server.route("POST", "communities/{c}/pledges/pledge", true, this::submitPledge);
        server.route("GET", "communities/{c}/pledge", true, this::churchPledge);
        server.route("GET", "communities/{c}/pledge_previous", true, this::churchPledgeSettings);
        server.route("POST", "communities/{c}/pledge", true, this::submitChurchPledge);
    }

    // ------------------------------------------------------------------ balance and payments

    /** The stored membership with its extras and its balance computed from its payments. */
    private Reply membership(Call call) {
        String c = call.var("c");
        JsonObject membership = server.findItem("communities/" + c + "/memberships", call.var("m"));
        if (membership == null) {
            return Reply.error(404, "Membership not found");
        }
        JsonObject answer = membership.deepCopy();
        JsonObject extras = server.findItem("communities/" + c + "/membershipaccounts", call.var("m"));
        if (extras != null) {
            JsonObject patch = extras.deepCopy();
            if (!answer.has("extraFields") || !answer.get("extraFields").isJsonObject()) {
                answer.add("extraFields", new JsonObject());
            }
            StubServer.merge(answer, patch);
        }
        answer.addProperty("balance", balance(c, call.var("m")));
        return Reply.ok(answer);
    }

    /** Cents: the sum of the CHARGE payments less the DONATION payments. */
    int balance(String c, String m) {
        int balance = 0;
        for (JsonElement e : server.items(paymentsPath(c, m))) {
            JsonObject payment = e.getAsJsonObject();
            int amount = payment.get("amount").getAsInt();
            balance += "DONATION".equalsIgnoreCase(StubServer.string(payment, "type")) ? -amount : amount;
        }
        return balance;
    }

    /**
     * {type, amount, donation_id, iban}. DONATION: the cause must exist and be open, the amount fit
     * the balance. CHARGE: charged to the member's IBAN, or to a new valid one which is then kept as
     * the member's. 201 with the stored payment.
     */
    private Reply addPayment(Call call) {
        String c = call.var("c");
        String m = call.var("m");
        JsonObject membership = server.findItem("communities/" + c + "/memberships", m);
        if (membership == null) {
            return Reply.error(404, "Membership not found");
        }
        if (!call.userId().equals(StubServer.string(membership, "user_id"))) {
            return Reply.error(403, "Not your membership");
        }
        String type = call.field("type");
        int amount = call.json().has("amount") ? call.json().get("amount").getAsInt() : 0;
        if (amount <= 0) {
            return Reply.error(400, "Invalid amount");
        }

        JsonObject payment = new JsonObject();
        payment.addProperty("type", type);
        payment.addProperty("amount", amount);
        if ("DONATION".equals(type)) {
            JsonObject donation = server.findItem("communities/" + c + "/donations", call.field("donation_id"));
            if (donation == null) {
                return Reply.error(404, "Donation not found");
            }
            if (date(StubServer.string(donation, "endDate")).before(new Date())) {
                return Reply.error(400, "This donation is closed");
            }
            if (amount > balance(c, m)) {
                return Reply.error(400, "Insufficient balance");
            }
            payment.add("donation_id", donation.get("_id"));
        } else if ("CHARGE".equals(type)) {
            JsonObject person = membership.has("person") ? membership.getAsJsonObject("person") : new JsonObject();
            String own = StubServer.string(person, "iban");
            String iban = call.field("iban");
            if (own == null || own.isEmpty()) {
                if (!validIban(iban)) {
                    return Reply.error(400, "No valid bank account");
                }
                person.addProperty("iban", IBAN.parse(iban.toUpperCase(Locale.ROOT)).toPlainString());
                membership.add("person", person);
            }
            payment.addProperty("iban", StubServer.string(person, "iban"));
        } else {
            return Reply.error(400, "Unknown payment type");
        }
        return Reply.json(201, server.add(paymentsPath(c, m), payment));
    }

    /** DonationAmount: the cause's DONATION payments of all members, in all, today and since its startDate. */
    private Reply donationAmount(Call call) {
        String c = call.var("c");
        JsonObject donation = server.findItem("communities/" + c + "/donations", call.var("d"));
        if (donation == null) {
            return Reply.error(404, "Donation not found");
        }
        String today = StubServer.now().substring(0, 10);
        String start = StubServer.string(donation, "startDate");
        int all = 0;
        int todays = 0;
        int span = 0;
        for (Map.Entry<String, JsonArray> payments : server.collectionsLike("communities/" + c + "/memberships/{}/payments").entrySet()) {
            for (JsonElement e : payments.getValue()) {
                JsonObject payment = e.getAsJsonObject();
                if ("DONATION".equalsIgnoreCase(StubServer.string(payment, "type"))
                        && call.var("d").equals(StubServer.string(payment, "donation_id"))) {
                    int amount = payment.get("amount").getAsInt();
                    String created = StubServer.string(payment, "created");
                    all += amount;
                    todays += created != null && created.startsWith(today) ? amount : 0;
                    span += start == null || (created != null && created.compareTo(start) >= 0) ? amount : 0;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("amount", all);
        answer.addProperty("amountToday", todays);
        answer.addProperty("amountTimeSpan", span);
        return Reply.ok(answer);
    }

    // ------------------------------------------------------------------ pledges per fund

    /** The funds (PledgeSettings) of the community; the member must be known to the administration. */
    private Reply pledgeFunds(Call call) {
        if (member(call) == null) {
            return Reply.error(400, "Unknown externalReference");
        }
        JsonArray funds = new JsonArray();
        for (JsonElement e : server.items("communities/" + call.var("c") + "/pledges")) {
            JsonObject fund = e.getAsJsonObject().deepCopy();
            fund.add("id", fund.get("_id"));
            funds.add(fund);
        }
        return Reply.ok(funds);
    }

    /** The member's pledge to the fund for its year (yearsBack 0) or the year before (1); {} when none. */
    private Reply pledge(Call call, int yearsBack) {
        String member = member(call);
        JsonObject fund = server.findItem("communities/" + call.var("c") + "/pledges", call.query.get("pledgeId"));
        if (member == null || fund == null) {
            return Reply.error(400, "Unknown externalReference or pledgeId");
        }
        String year = String.valueOf(Integer.parseInt(StubServer.string(fund, "year")) - yearsBack);
        JsonObject entry = entry("communities/" + call.var("c") + "/pledges/" + StubServer.string(fund, "_id") + "/entries", member, year);
        JsonObject answer = new JsonObject();
        if (entry != null) {
            answer.add("id", fund.get("_id"));
            answer.addProperty("year", year);
            answer.addProperty("amount", euros(entry.get("amount").getAsInt()));
            answer.add("terms", entry.get("terms"));
            answer.add("paymentId", entry.get("paymentId"));
            answer.add("iban", entry.get("iban"));
            answer.add("mandateId", entry.get("mandateId"));
        }
        return Reply.ok(answer);
    }

    /** PostBodyScipio: stores (or replaces) the member's pledge to the fund for the year. 201. */
    private Reply submitPledge(Call call) {
        String c = call.var("c");
        JsonObject body = call.json();
        String member = StubServer.string(body, "externalReference");
        JsonObject fund = server.findItem("communities/" + c + "/pledges", StubServer.string(body, "pledgeId"));
        if (fund == null || !isMember(c, member)) {
            return Reply.error(400, "Unknown externalReference or pledgeId");
        }
        JsonObject paymentType = byId(fund.getAsJsonArray("paymentTypes"), StubServer.string(body, "paymentId"));
        Reply refused = checkPledge(body, paymentType);
        if (refused != null) {
            return refused;
        }
        String path = "communities/" + c + "/pledges/" + StubServer.string(fund, "_id") + "/entries";
        String year = StubServer.string(body, "year");
        JsonObject entry = entry(path, member, year);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("externalReference", member);
            entry.addProperty("year", year);
        }
        entry.add("amount", body.get("amount"));
        entry.add("terms", body.get("terms"));
        entry.add("paymentId", body.get("paymentId"));
        storeIbanAndMandate(entry, body, paymentType);
        return Reply.json(201, server.put(path, entry));
    }

    // ------------------------------------------------------------------ the older single-fund flow

    /** PledgeOld of the member for the fund's year, with the labels of its term and payment type; {} when none. */
    private Reply churchPledge(Call call) {
        JsonObject fund = churchFund(call.var("c"));
        String member = member(call);
        if (fund == null || member == null) {
            return Reply.error(400, "Unknown externalReference");
        }
        JsonObject entry = entry(churchEntries(call.var("c"), fund), member, StubServer.string(fund, "year"));
        JsonObject answer = new JsonObject();
        if (entry != null) {
            answer.add("name", fund.get("name"));
            answer.add("content", fund.get("content"));
            answer.add("year", fund.get("year"));
            answer.addProperty("amount", euros(entry.get("amount").getAsInt()));
            JsonObject term = byValue(fund.getAsJsonArray("paymentTerms"), StubServer.string(entry, "terms"));
            answer.addProperty("terms", term != null ? StubServer.string(term, "name") : StubServer.string(entry, "terms"));
            JsonObject paymentType = byId(fund.getAsJsonArray("paymentTypes"), StubServer.string(entry, "paymentType"));
            answer.addProperty("payment", paymentType != null ? StubServer.string(paymentType, "name") : StubServer.string(entry, "paymentType"));
            answer.add("iban", entry.get("iban"));
        }
        return Reply.ok(answer);
    }

    /** PledgeSettingsOld: the form with the member's previous pledge (bedrag "0,00" when none). */
    private Reply churchPledgeSettings(Call call) {
        JsonObject fund = churchFund(call.var("c"));
        String member = member(call);
        if (fund == null || member == null) {
            return Reply.error(400, "Unknown externalReference");
        }
        String previousYear = String.valueOf(Integer.parseInt(StubServer.string(fund, "year")) - 1);
        JsonObject entry = entry(churchEntries(call.var("c"), fund), member, previousYear);
        JsonObject previous = new JsonObject();
        previous.addProperty("jaar", previousYear);
        previous.addProperty("bedrag", euros(entry != null ? entry.get("amount").getAsInt() : 0));
        previous.add("machtigingsid", entry != null ? entry.get("mandateId") : null);
        previous.add("machtigingsbanknr", entry != null ? entry.get("iban") : null);

        JsonObject answer = fund.deepCopy();
        answer.add("id", fund.get("_id"));
        answer.add("previousPledge", previous);
        return Reply.ok(answer);
    }

    /** OldPostBodyScipio: stores the member's pledge for the fund's year. 201. */
    private Reply submitChurchPledge(Call call) {
        String c = call.var("c");
        JsonObject body = call.json();
        JsonObject fund = server.findItem("communities/" + c + "/churchpledges", StubServer.string(body, "incassantId"));
        String member = StubServer.string(body, "externalReference");
        if (fund == null || !isMember(c, member)) {
            return Reply.error(400, "Unknown externalReference or incassantId");
        }
        JsonObject paymentType = byId(fund.getAsJsonArray("paymentTypes"), StubServer.string(body, "paymentType"));
        Reply refused = checkPledge(body, paymentType);
        if (refused != null) {
            return refused;
        }
        String path = churchEntries(c, fund);
        JsonObject entry = entry(path, member, StubServer.string(fund, "year"));
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("externalReference", member);
            entry.add("year", fund.get("year"));
        }
        entry.add("amount", body.get("amount"));
        entry.add("terms", body.get("terms"));
        entry.add("paymentType", body.get("paymentType"));
        storeIbanAndMandate(entry, body, paymentType);
        return Reply.json(201, server.put(path, entry));
    }

    // ------------------------------------------------------------------ helpers

    private static String paymentsPath(String c, String m) {
        return "communities/" + c + "/memberships/" + m + "/payments";
    }

    /** The externalReference of the request when a membership of the community carries it, else null. */
    private String member(Call call) {
        String reference = call.query.get("externalReference");
        return isMember(call.var("c"), reference) ? reference : null;
    }

    private boolean isMember(String c, String reference) {
        if (reference == null) {
            return false;
        }
        JsonArray holders = server.items("communities/" + c + "/memberships").deepCopy();
        holders.addAll(server.items("communities/" + c + "/membershipaccounts"));
        for (JsonElement e : holders) {
            JsonElement extra = StubServer.lookup(e.getAsJsonObject(), "extraFields.externalReference");
            if (extra != null && !extra.isJsonNull() && reference.equals(extra.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject entry(String path, String member, String year) {
        for (JsonElement e : server.items(path)) {
            JsonObject entry = e.getAsJsonObject();
            if (member.equals(StubServer.string(entry, "externalReference")) && year.equals(StubServer.string(entry, "year"))) {
                return entry;
            }
        }
        return null;
    }

    private JsonObject churchFund(String c) {
        JsonArray funds = server.items("communities/" + c + "/churchpledges");
        return funds.size() > 0 ? funds.get(0).getAsJsonObject() : null;
    }

    private static String churchEntries(String c, JsonObject fund) {
        return "communities/" + c + "/churchpledges/" + StubServer.string(fund, "_id") + "/entries";
    }

    /** A positive amount, a term of twelve months with at least one paid, a known payment type and its IBAN. */
    private static Reply checkPledge(JsonObject body, JsonObject paymentType) {
        String terms = StubServer.string(body, "terms");
        if (!body.has("amount") || body.get("amount").getAsInt() <= 0) {
            return Reply.error(400, "Invalid amount");
        }
        if (terms == null || !terms.matches("[X-]{12}") || !terms.contains("X")) {
            return Reply.error(400, "Invalid terms");
        }
        if (paymentType == null) {
            return Reply.error(400, "Unknown payment type");
        }
        String iban = StubServer.string(body, "iban");
        if (StubServer.bool(paymentType, "requiresIban") && !validIban(iban)) {
            return Reply.error(400, "Invalid IBAN");
        }
        return null;
    }

    /** Keeps the IBAN; a payment type asking a mandate gets a new one unless the entry has one for this IBAN. */
    private void storeIbanAndMandate(JsonObject entry, JsonObject body, JsonObject paymentType) {
        String iban = StubServer.string(body, "iban");
        boolean sameIban = iban != null && iban.equals(StubServer.string(entry, "iban"));
        entry.addProperty("iban", iban == null || iban.isEmpty() ? null : iban);
        if (StubServer.bool(paymentType, "requiresMandate")) {
            if (!sameIban || StubServer.string(entry, "mandateId") == null) {
                entry.addProperty("mandateId", "MND-" + server.newId());
            }
        } else {
            entry.add("mandateId", null);
        }
    }

    /** Checked by the iban library: country, length and check digits. */
    static boolean validIban(String iban) {
        try {
            return iban != null && IBAN.parse(iban) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static JsonObject byId(JsonArray items, String id) {
        for (JsonElement e : items == null ? new JsonArray() : items) {
            if (id != null && id.equals(StubServer.string(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byValue(JsonArray terms, String value) {
        for (JsonElement e : terms == null ? new JsonArray() : terms) {
            if (value != null && value.equals(StubServer.string(e.getAsJsonObject(), "value"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 12600 → "126,00". */
    static String euros(int cents) {
        return String.format(Locale.ROOT, "%d,%02d", cents / 100, cents % 100);
    }

    private static Date date(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }
}
