// Replacement of the app's server (its REST API can't be had) for the tests and the run command:
// the computed answers about accounts. Ping and app info; registration (the user stays unverified
// until the link of the verification mail is followed); login by e-mail and password with the
// status codes the app's screens test (401 wrong password or not verified yet, 404 unknown e-mail,
// 412 account not yet migrated from the older Firebase sign-in, 417 security notice); the Firebase
// login and the migration that follows a 412; password recovery mail, password change, user
// delete; device registration for push messages.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class AccountEndpoints {

    /** The app's own rule: 8 to 20 characters with a digit, a lowercase and an uppercase letter. */
    private static final Pattern STRONG_PASSWORD = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final StubServer server;

    AccountEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "public/ping", false, call -> Reply.ok(new JsonObject()));
        server.route("GET", "public/app_info", false, call -> Reply.ok(server.appInfo()));
        server.route("POST", "public/socie_user_register", false, this::registerUser);
        server.route("GET", "public/verify", false, this::verify);
        server.route("POST", "public/socie_user_recover", false, this::recover);
        server.route("GET", "public/reset", false, this::resetByLink);
        server.route("POST", "public/socie_user_reset", true, this::changePassword);
        server.route("POST", "public/socie_user_migrate", true, this::migrate);
        server.route("POST", "login/socie", false, this::login);
        server.route("POST", "login/firebase", false, this::loginFirebase);
        server.route("GET", "users", true, call -> Reply.error(403, "Not allowed"));
        server.route("GET", "users/{user_id}", true, call -> Reply.ok(withoutSecrets(call.user)));
        server.route("DELETE", "users/{user_id}", true, this::deleteUser);
        server.route("POST", "users/{user_id}/devices", true, this::registerDevice);
        server.route("DELETE", "users/{user_id}/devices", true, this::unregisterDevice);
    }

    /**
     * {email, password, appType}: a new unverified user and a verification mail; an unverified one,
     * or one with a security notice (which is dropped), is unverified with a new mail.
     */
    private Reply registerUser(Call call) {
        String email = call.field("email");
        String password = call.field("password");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return Reply.error(400, "Enter a valid e-mail address");
        }
        if (password == null || !STRONG_PASSWORD.matcher(password).matches()) {
            return Reply.error(400, "The password must have 8 to 20 characters, with a digit, a lowercase and an uppercase letter");
        }
        JsonObject user = server.userByEmail(email);
        if (user != null && StubServer.bool(user, "verified") && !user.has("securityNotice")) {
            return Reply.error(409, "This e-mail address is already in use");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("email", email.trim().toLowerCase());
            user = server.add("users", user);
        }
        user.remove("securityNotice");
        user.addProperty("verified", false);
        user.addProperty("password", password);
        user.addProperty("migrated", true);
        String token = UUID.randomUUID().toString();
        user.addProperty("verifyToken", token);
        server.mail(StubServer.string(user, "email"), "verification", server.url() + "public/verify?token=" + token);
        return Reply.ok(new JsonObject());
    }

    /** The link of the verification mail. */
    private Reply verify(Call call) {
        JsonObject user = userWith("verifyToken", call.query.get("token"));
        if (user == null) {
            return page(404, "This link is not valid (any more).");
        }
        user.addProperty("verified", true);
        user.remove("verifyToken");
        return page(200, "Your e-mail address " + StubServer.string(user, "email") + " has been verified.");
    }

    /** {email, appType}: a recovery mail for a known address. */
    private Reply recover(Call call) {
        JsonObject user = server.userByEmail(call.field("email"));
        if (user == null) {
            return Reply.error(404, "Unknown e-mail address");
        }
        if (user.has("securityNotice")) {
            return Reply.error(417, StubServer.string(user, "securityNotice"));
        }
        String token = UUID.randomUUID().toString();
        user.addProperty("resetToken", token);
        server.mail(StubServer.string(user, "email"), "recovery", server.url() + "public/reset?token=" + token);
        return Reply.ok(new JsonObject());
    }

    /** The link of the recovery mail, with the new password as the page's form would send it (&password=...). */
    private Reply resetByLink(Call call) {
        JsonObject user = userWith("resetToken", call.query.get("token"));
        String password = call.query.get("password");
        if (user == null) {
            return page(404, "This link is not valid (any more).");
        }
        if (password == null || !STRONG_PASSWORD.matcher(password).matches()) {
            return page(400, "Choose a password of 8 to 20 characters, with a digit, a lowercase and an uppercase letter.");
        }
        user.addProperty("password", password);
        user.addProperty("migrated", true);
        user.remove("resetToken");
        return page(200, "Your password has been changed.");
    }

    /** {user_id, password, appType} with the user's token. */
    private Reply changePassword(Call call) {
        String userId = call.field("user_id");
        if (userId != null && !userId.equals(call.userId())) {
            return Reply.error(403, "Not allowed");
        }
        String password = call.field("password");
        if (password == null || !STRONG_PASSWORD.matcher(password).matches()) {
            return Reply.error(400, "The password must have 8 to 20 characters, with a digit, a lowercase and an uppercase letter");
        }
        call.user.addProperty("password", password);
        return Reply.ok(new JsonObject());
    }

    /**
     * {password, appType} with the token of login/firebase: the older account gets its password
     * (checked against the one it had) as its password here, and a token.
     */
    private Reply migrate(Call call) {
        String password = call.field("password");
        if (password == null || !password.equals(StubServer.string(call.user, "password"))) {
            return Reply.error(401, "Wrong password");
        }
        call.user.addProperty("migrated", true);
        return Reply.ok(server.issueToken(call.user));
    }

    /** {email, password, appType, membership_id}: a token, or the status the screens test. */
    private Reply login(Call call) {
        JsonObject user = server.userByEmail(call.field("email"));
        if (user == null) {
            return Reply.error(404, "Unknown e-mail address");
        }
        if (user.has("securityNotice")) {
            return Reply.error(417, StubServer.string(user, "securityNotice"));
        }
        if (user.has("migrated") && !StubServer.bool(user, "migrated")) {
            return Reply.error(412, "Please sign in again to update your account");
        }
        String password = call.field("password");
        if (password == null || !password.equals(StubServer.string(user, "password"))) {
            return Reply.error(401, "Wrong e-mail address or password");
        }
        if (!StubServer.bool(user, "verified")) {
            return Reply.error(401, "Your e-mail address has not been verified yet");
        }
        return Reply.ok(server.issueToken(user));
    }

    /**
     * {platform, email, membership_id} with the Firebase id token as bearer: a token for a
     * verified user, 403 for one not verified yet.
     */
    private Reply loginFirebase(Call call) {
        JsonObject idToken = server.tokenPayload(StubServer.bearerToken(call), false);
        if (idToken == null || !idToken.has("email")
                || (idToken.has("exp") && idToken.get("exp").getAsLong() < System.currentTimeMillis() / 1000)) {
            return Reply.error(401, "Invalid sign-in token");
        }
        String email = StubServer.string(idToken, "email");
        if (call.field("email") != null && !call.field("email").equalsIgnoreCase(email)) {
            return Reply.error(401, "Invalid sign-in token");
        }
        JsonObject user = server.userByEmail(email);
        if (user == null) {
            return Reply.error(404, "Unknown e-mail address");
        }
        if (!StubServer.bool(user, "verified")) {
            return Reply.error(403, "Your e-mail address has not been verified yet");
        }
        return Reply.ok(server.issueToken(user));
    }

    /** Removes the user and its devices; its memberships stay with their communities, no longer linked. */
    private Reply deleteUser(Call call) {
        String userId = call.userId();
        server.collection("users").remove(call.user);
        server.removeSubCollections("users/" + userId);
        for (Map.Entry<String, JsonArray> c : server.collectionsLike("communities/{}/memberships").entrySet()) {
            for (JsonElement e : c.getValue()) {
                if (userId.equals(StubServer.string(e.getAsJsonObject(), "user_id"))) {
                    e.getAsJsonObject().remove("user_id");
                }
            }
        }
        return Reply.ok(withoutSecrets(call.user));
    }

    /** Stores the device (PostBodyDevice), once per firebaseToken. */
    private Reply registerDevice(Call call) {
        String path = "users/" + call.userId() + "/devices";
        String token = call.field("firebaseToken");
        JsonArray devices = server.collection(path);
        for (JsonElement e : devices) {
            if (token != null && token.equals(StubServer.string(e.getAsJsonObject(), "firebaseToken"))) {
                StubServer.merge(e.getAsJsonObject(), call.json());
                e.getAsJsonObject().addProperty("modified", StubServer.now());
                return Reply.ok(e);
            }
        }
        return Reply.ok(server.add(path, call.json()));
    }

    /** ?firebaseToken=...: removes that device. */
    private Reply unregisterDevice(Call call) {
        String token = call.query.get("firebaseToken");
        JsonArray devices = server.collection("users/" + call.userId() + "/devices");
        for (int i = 0; i < devices.size(); i++) {
            if (token != null && token.equals(StubServer.string(devices.get(i).getAsJsonObject(), "firebaseToken"))) {
                return Reply.ok(devices.remove(i));
            }
        }
        return Reply.error(404, "Unknown device");
    }

    private JsonObject userWith(String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : server.items("users")) {
            if (value.equals(StubServer.string(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject withoutSecrets(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("verifyToken");
        copy.remove("resetToken");
        return copy;
    }

    private static Reply page(int status, String text) {
        String html = "<!DOCTYPE html><html><body><p>" + text + "</p></body></html>";
        return Reply.bytes(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
