// Stand-in for the backend's accounts API: sign up/in (e-mail + password, Facebook token),
// password reset, auth/refresh tokens, the customer (/users), the newsletter (/subscribers), the
// delivery addresses with one default, the states (cities) with street search, and contacts (feedback);
// also the push API (/api/v1/notifications/, recorded in StubServer.pushes) and the connectivity probe ("/").
package com.welmedex.kfc.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static com.welmedex.kfc.stub.StubServer.obj;
import static com.welmedex.kfc.stub.StubServer.str;

class AccountApi {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String[] ADDRESS_FIELDS = {"first_name", "last_name", "phone", "street", "building_type",
            "block_number", "entrance", "floor", "apartment"};

    static void register(StubServer s) {
        s.route("GET", "/", req -> StubServer.Reply.html(200, ""));
        // Pushes are only checked for an app_id and appended to StubServer.pushes for the tests to
        // read. No device is reached, and the recipient count is just the length of
        // include_player_ids.
        s.route("POST", "/api/v1/notifications/?", req -> {
            JsonObject push = req.json();
            if (str(push, "app_id") == null) return StubServer.Reply.json(400, obj("errors", new String[]{"app_id is required"}));
            s.pushes.add(push);
            JsonArray players = push.getAsJsonArray("include_player_ids");
            return StubServer.Reply.ok(obj("id", s.newId(), "recipients", players == null ? 0 : players.size()));
        });

        s.route("POST", "/api/v2/sign_up", req -> {
            JsonObject u = req.json().has("user") ? req.json().getAsJsonObject("user") : new JsonObject();
            String login = str(u, "email"), password = str(u, "password");
            String error = login == null || login.trim().isEmpty() ? "Въведете имейл"
                    : s.findUser(login.trim()) != null ? "Вече има профил с този имейл"
                    : !EMAIL.matcher(login.trim()).matches() ? "Невалиден имейл"
                    : password == null || password.trim().length() < 6 ? "Паролата трябва да е поне 6 символа"
                    : !password.equals(str(u, "password_confirmation")) ? "Паролите не съвпадат" : null;
            if (error != null) return StubServer.Reply.error(422, error);
            StubServer.User user = new StubServer.User();
            user.id = s.newId();
            user.email = login.trim();
            user.password = password;
            s.users.add(user);
            return loginReply(s, user, "Регистрацията е успешна");
        });
        s.route("POST", "/api/v2/sign_in", req -> {
            StubServer.User user = s.findUser(req.str("user_login"));
            if (user == null || user.password == null || !user.password.equals(req.str("password"))) {
                return StubServer.Reply.error(401, "Грешен имейл, телефон или парола");
            }
            return loginReply(s, user, "Успешен вход");
        });
        // The token is never checked with Facebook. Any non-empty string signs in, and an unseen
        // token creates a user with no e-mail or name.
        s.route("POST", "/api/v2/omniauths", req -> {
            String token = req.str("fb_access_token");
            if (token == null || token.isEmpty()) return StubServer.Reply.error(422, "Липсва Facebook токен");
            StubServer.User user = null;
            for (StubServer.User u : s.users) if (token.equals(u.facebookToken)) user = u;
            if (user == null) {
                user = new StubServer.User();
                user.id = s.newId();
                s.users.add(user);
            }
            user.facebookToken = token;
            return loginReply(s, user, "Успешен вход");
        });
        s.route("POST", "/api/v2/refreshes", req -> {
            String refresh = req.query("refresh_token");
            for (StubServer.User u : s.users) {
                if (refresh != null && refresh.equals(u.refreshToken)) return loginReply(s, u, null);
            }
            return StubServer.Reply.error(401, "Невалидна сесия, влезте отново");
        });
        // No e-mail is sent. The stub only sets password_reset_requested in the user's data,
        // though its success message says instructions were sent.
        s.route("POST", "/api/v2/reset_forgotten_password", req -> {
            StubServer.User user = s.findUser(req.query("email"));
            if (user == null) return StubServer.Reply.ok(obj("success", false, "message", "Няма профил с този имейл"));
            user.data.put("password_reset_requested", true);
            return StubServer.Reply.ok(obj("success", true, "message", "Изпратихме инструкции за нова парола на " + req.query("email")));
        });

        s.route("GET", "/api/v2/users", req -> {
            if (req.user == null) return unauthorized();
            StubServer.User u = req.user;
            return StubServer.Reply.ok(obj("data", obj("id", u.id, "type", "user", "attributes",
                    obj("first_name", u.firstName, "last_name", u.lastName, "email", u.email))));
        });
        s.route("POST", "/api/v2/users", req -> {
            if (req.user == null) return unauthorized();
            JsonObject u = req.json().has("user") ? req.json().getAsJsonObject("user") : new JsonObject();
            String email = str(u, "email"), password = str(u, "password");
            StubServer.User other = s.findUser(email);
            String error = email != null && !EMAIL.matcher(email.trim()).matches() ? "Невалиден имейл"
                    : other != null && other != req.user ? "Вече има профил с този имейл"
                    : password != null && password.trim().length() < 6 ? "Паролата трябва да е поне 6 символа"
                    : password != null && !password.equals(str(u, "password_confirmation")) ? "Паролите не съвпадат" : null;
            if (error != null) return StubServer.Reply.error(422, error);
            if (str(u, "first_name") != null) req.user.firstName = str(u, "first_name");
            if (str(u, "last_name") != null) req.user.lastName = str(u, "last_name");
            if (email != null) req.user.email = email.trim();
            if (password != null) req.user.password = password;
            return StubServer.Reply.ok(obj("success", true, "message", "Профилът е обновен"));
        });
        s.route("GET", "/api/v2/subscribers", req -> {
            if (req.user == null) return unauthorized();
            return StubServer.Reply.ok(obj("data", obj("id", req.user.id, "type", "subscriber", "attributes",
                    obj("opt_in", req.user.subscribed))));
        });
        s.route("POST", "/api/v2/subscribers", req -> {
            if (req.user == null) return unauthorized();
            JsonObject sub = req.json().getAsJsonObject("subscriber");
            if (sub == null || !sub.has("opt_in")) return StubServer.Reply.error(422, "Липсва opt_in");
            req.user.subscribed = sub.get("opt_in").getAsBoolean();
            return StubServer.Reply.ok(obj("success", true, "message", req.user.subscribed
                    ? "Абонирахте се за бюлетина" : "Отписахте се от бюлетина"));
        });
        s.route("POST", "/api/v2/contacts", req -> {
            JsonObject c = req.json().getAsJsonObject("contact");
            String email = str(c, "email"), message = str(c, "message");
            if (c == null || str(c, "first_name") == null || str(c, "first_name").trim().isEmpty()) {
                return StubServer.Reply.error(422, "Въведете име");
            }
            if (email == null || !EMAIL.matcher(email.trim()).matches()) return StubServer.Reply.error(422, "Невалиден имейл");
            if (message == null || message.trim().isEmpty()) return StubServer.Reply.error(422, "Въведете съобщение");
            s.contacts.add(c);
            return StubServer.Reply.ok(obj("success", true, "message", "Благодарим за съобщението, " + str(c, "first_name") + "!"));
        });

        s.route("GET", "/api/v2/states", req -> {
            if (req.user == null) return unauthorized();
            JsonArray data = new JsonArray();
            for (JsonElement st : s.list("states")) data.add(state(st.getAsJsonObject()));
            return StubServer.Reply.ok(obj("data", data));
        });
        s.route("GET", "/api/v2/address_search", req -> {
            if (req.user == null) return unauthorized();
            JsonObject st = s.state(req.query("city"));
            String term = req.query("term") == null ? "" : req.query("term").trim().toLowerCase();
            JsonArray data = new JsonArray();
            if (st != null && !term.isEmpty()) {
                for (JsonElement e : st.getAsJsonArray("streets")) {
                    JsonObject street = e.getAsJsonObject();
                    if (str(street, "name").toLowerCase().contains(term)) {
                        data.add(obj("id", str(street, "id"), "type", "street", "attributes", obj("street", str(street, "name"))));
                    }
                }
            }
            return StubServer.Reply.ok(obj("data", data));
        });
        s.route("GET", "/api/v2/addresses", req -> {
            if (req.user == null) return unauthorized();
            return StubServer.Reply.ok(obj("data", req.user.addresses));
        });
        s.route("GET", "/api/v2/addresses/([^/]+)", req -> {
            if (req.user == null) return unauthorized();
            JsonObject a = address(req.user, req.group(1));
            return a == null ? StubServer.Reply.error(404, "Няма такъв адрес") : StubServer.Reply.ok(obj("data", a));
        });
        s.route("POST", "/api/v2/addresses", req -> {
            if (req.user == null) return unauthorized();
            JsonObject a = obj("id", s.newId(), "type", "address", "attributes", new JsonObject());
            List<String> errors = fill(s, a, req.json().getAsJsonObject("delivery_address"));
            if (!errors.isEmpty()) return StubServer.Reply.json(422, obj("success", false, "message", "Адресът не е запазен", "errors", errors));
            req.user.addresses.add(a);
            setDefault(req.user, a, attrs(a).get("default").getAsBoolean());
            return StubServer.Reply.ok(obj("success", true, "message", "Адресът е добавен", "id", Integer.parseInt(str(a, "id"))));
        });
        s.route("PUT", "/api/v2/addresses/([^/]+)", req -> {
            if (req.user == null) return unauthorized();
            JsonObject old = address(req.user, req.group(1));
            if (old == null) return StubServer.Reply.error(404, "Няма такъв адрес");
            JsonObject a = old.deepCopy();
            List<String> errors = fill(s, a, req.json().getAsJsonObject("delivery_address"));
            if (!errors.isEmpty()) return StubServer.Reply.json(422, obj("success", false, "message", "Адресът не е запазен", "errors", errors));
            boolean wasDefault = attrs(old).get("default").getAsBoolean();
            req.user.addresses.set(req.user.addresses.indexOf(old), a);
            setDefault(req.user, a, wasDefault || attrs(a).get("default").getAsBoolean());
            return StubServer.Reply.ok(obj("success", true, "message", "Адресът е променен", "id", Integer.parseInt(str(a, "id"))));
        });
        s.route("DELETE", "/api/v2/addresses/([^/]+)", req -> {
            if (req.user == null) return unauthorized();
            JsonObject a = address(req.user, req.group(1));
            if (a == null) return StubServer.Reply.error(404, "Няма такъв адрес");
            if (attrs(a).get("default").getAsBoolean()) {
                return StubServer.Reply.error(422, "Адресът по подразбиране не може да бъде изтрит");
            }
            req.user.addresses.remove(a);
            return StubServer.Reply.ok(obj("success", true, "message", "Адресът е изтрит"));
        });
    }

    static StubServer.Reply unauthorized() {
        return StubServer.Reply.error(401, "Невалиден или изтекъл токен");
    }

    private static StubServer.Reply loginReply(StubServer s, StubServer.User user, String message) {
        s.issueTokens(user);
        return StubServer.Reply.ok(obj("success", true, "message", message,
                "auth_token", user.authToken, "refresh_token", user.refreshToken));
    }

    /** A state of the data file as the app reads it: {id, type, attributes: {name}}. */
    static JsonObject state(JsonObject st) {
        return obj("id", str(st, "id"), "type", "state", "attributes", obj("name", str(st, "name")));
    }

    static JsonObject attrs(JsonObject address) {
        return address.getAsJsonObject("attributes");
    }

    private static JsonObject address(StubServer.User user, String id) {
        for (JsonObject a : user.addresses) if (str(a, "id").equals(id)) return a;
        return null;
    }

    /** Keeps one default address: the given one when asked, else the first one when none is left. */
    private static void setDefault(StubServer.User user, JsonObject address, boolean makeDefault) {
        if (makeDefault) for (JsonObject a : user.addresses) attrs(a).addProperty("default", a == address);
        if (user.defaultAddress() == null && !user.addresses.isEmpty()) attrs(user.addresses.get(0)).addProperty("default", true);
    }

    /** Copies the posted fields into the address; returns the errors (empty when valid). */
    private static List<String> fill(StubServer s, JsonObject address, JsonObject body) {
        List<String> errors = new ArrayList<>();
        if (body == null) body = new JsonObject();
        JsonObject at = attrs(address);
        for (String f : ADDRESS_FIELDS) if (body.has(f)) at.add(f, body.get(f));
        for (String f : new String[]{"first_name", "last_name", "phone", "street"}) {
            if (str(at, f) == null || str(at, f).trim().isEmpty()) errors.add("Полето " + f + " е задължително");
        }
        if (body.has("street_number")) {
            try {
                at.addProperty("street_number", Integer.parseInt(str(body, "street_number").trim()));
            } catch (RuntimeException e) {
                at.remove("street_number");
            }
        }
        if (!at.has("street_number")) errors.add("Номерът на улицата трябва да е число");
        if (body.has("state_id")) {
            JsonObject st = s.state(str(body, "state_id"));
            if (st == null) {
                errors.add("Невалиден град");
            } else {
                at.add("state", obj("data", state(st)));
                at.addProperty("city_name", str(st, "name"));
            }
        }
        if (!at.has("state")) errors.add("Изберете град");
        at.addProperty("default", body.has("default") ? body.get("default").getAsBoolean()
                : at.has("default") && at.get("default").getAsBoolean());
        if (body.has("kfc_address_id")) at.add("kfc_address_id", body.get("kfc_address_id"));
        return errors;
    }
}
