// Stand-in for the backend's cart API: the cart of each user (/cart, /populates, /quantities,
// /item_removes, /order_empty), promo codes and talons (/coupons, /coupon_removes, /talons), with
// totals, delivery fee and free-delivery threshold, the payment methods and the default address;
// also the customer's invoice details (/invoices) and club card (/club_cards). Checkout, orders and
// the card gateway are in OrderApi.
package com.welmedex.kfc.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.welmedex.kfc.stub.AccountApi.unauthorized;
import static com.welmedex.kfc.stub.StubServer.obj;
import static com.welmedex.kfc.stub.StubServer.str;

class CartApi {

    /** Payment method ids; Payment.BORICA_ONLINE_PAYMENT in the app is 1, the card. */
    static final String CARD = "1", CASH = "2";
    /** Minutes to deliver in a city that has a restaurant (0 = no delivery). */
    static final int DELIVERY_MINUTES = 40;

    /** One cart line: a product with its chosen sauce, addition and bucket split. */
    static class Line {
        String id, productId, key, name, image;
        double price;
        int quantity;
        List<String> additions = new ArrayList<>();
    }

    /** A user's cart: its lines and the applied promo code (a coupon code or a talon's number). */
    static class Cart {
        List<Line> lines = new ArrayList<>();
        String coupon;
    }

    static Cart cart(StubServer.User u) {
        return (Cart) u.data.computeIfAbsent("cart", k -> new Cart());
    }

    static void register(StubServer s) {
        s.route("GET", "/api/v2/cart", req -> {
            if (req.user == null) return unauthorized();
            // How many times the app fetched the cart, kept for the tests.
            req.user.data.merge("cart_fetches", 1, (a, b) -> (Integer) a + (Integer) b);
            return StubServer.Reply.ok(obj("data", cartJson(s, req.user, req.query("city"))));
        });
        s.route("POST", "/api/v2/populates", req -> {
            if (req.user == null) return unauthorized();
            JsonObject p = s.product(req.str("product_id") == null ? "" : req.str("product_id"));
            if (p == null) return StubServer.Reply.error(404, "Продуктът не е намерен");
            JsonObject st = req.user.defaultAddress() == null ? null : s.stateOf(req.user.defaultAddress());
            if (st != null && p.has("cities") && !p.getAsJsonArray("cities").contains(new JsonPrimitive(str(st, "en")))) {
                return StubServer.Reply.error(422, "Продуктът не се предлага в " + str(st, "name"));
            }
            Line line = new Line();
            line.productId = str(p, "id");
            line.name = StubServer.name(p);
            line.image = StubServer.image(p);
            line.price = StubServer.price(p);
            for (String option : new String[]{"trimming_id", "addition_id"}) {
                if (req.str(option) == null) continue;
                JsonObject o = StubServer.option(p, req.str(option));
                if (o == null) return StubServer.Reply.error(422, "Невалиден избор за " + line.name);
                line.price += o.get("price").getAsDouble();
                line.additions.add(str(o, "name"));
            }
            if (req.str("original_value") != null || req.str("hot_value") != null) {
                try {
                    int original = Integer.parseInt(req.str("original_value").trim());
                    int hot = Integer.parseInt(req.str("hot_value").trim());
                    if (original < 0 || hot < 0) throw new NumberFormatException();
                    line.additions.add("Оригинални: " + original);
                    line.additions.add("Люти: " + hot);
                } catch (RuntimeException e) {
                    return StubServer.Reply.error(422, "Невалидно разпределение на парчетата");
                }
            }
            line.key = line.productId + line.additions;
            Cart cart = cart(req.user);
            for (Line l : cart.lines) {
                if (l.key.equals(line.key)) {
                    l.quantity++;
                    return StubServer.Reply.ok(obj("data", obj("id", l.id, "type", "line_item")));
                }
            }
            line.id = s.newId();
            line.quantity = 1;
            cart.lines.add(line);
            return StubServer.Reply.ok(obj("data", obj("id", line.id, "type", "line_item")));
        });
        s.route("POST", "/api/v2/quantities", req -> {
            if (req.user == null) return unauthorized();
            Line line = line(req.user, req.str("id"));
            if (line == null) return cartError(404, "Продуктът не е в количката");
            int quantity;
            try {
                quantity = req.json().get("quantity").getAsInt();
            } catch (RuntimeException e) {
                quantity = 0;
            }
            if (quantity < 1) return cartError(422, "Невалидно количество");
            line.quantity = quantity;
            return StubServer.Reply.ok(obj("data", cartJson(s, req.user, null)));
        });
        s.route("POST", "/api/v2/item_removes", req -> {
            if (req.user == null) return unauthorized();
            Line line = line(req.user, req.str("id"));
            if (line == null) return cartError(404, "Продуктът не е в количката");
            cart(req.user).lines.remove(line);
            return StubServer.Reply.ok(obj("data", cartJson(s, req.user, null)));
        });
        s.route("POST", "/api/v2/order_empty", req -> {
            if (req.user == null) return unauthorized();
            req.user.data.put("cart", new Cart());
            return StubServer.Reply.ok(obj("data", cartJson(s, req.user, null)));
        });

        s.route("POST", "/api/v2/coupons", req -> {
            if (req.user == null) return unauthorized();
            String code = req.str("coupon_code") == null ? "" : req.str("coupon_code").trim();
            if (code.isEmpty()) return StubServer.Reply.error(422, "Въведете код");
            if (cart(req.user).lines.isEmpty()) return StubServer.Reply.error(422, "Количката е празна");
            JsonObject coupon = coupon(s, code);
            if (coupon == null) return StubServer.Reply.error(422, "Невалиден код");
            cart(req.user).coupon = code(coupon);
            return StubServer.Reply.ok(obj("data", cartJson(s, req.user, null)));
        });
        s.route("POST", "/api/v2/coupon_removes", req -> {
            if (req.user == null) return unauthorized();
            if (cart(req.user).coupon == null) return StubServer.Reply.error(422, "Няма въведен код");
            cart(req.user).coupon = null;
            return StubServer.Reply.ok(obj("data", cartJson(s, req.user, null)));
        });
        s.route("GET", "/api/v2/talons", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("talons")) {
                JsonObject t = e.getAsJsonObject(), at = t.getAsJsonObject("attributes");
                // Talons are for customers: signed out they are shown greyed and cannot be used.
                boolean visible = at.get("visible").getAsBoolean() && req.user != null;
                data.add(obj("id", str(t, "id"), "type", "talon",
                        "attributes", obj("number", str(at, "number"), "title", str(at, "title"),
                                "visible", visible, "usable", visible && at.get("usable").getAsBoolean()),
                        "links", t.getAsJsonObject("links")));
            }
            return StubServer.Reply.ok(obj("data", data, "links", obj("current_user", req.user != null)));
        });

        s.route("GET", "/api/v2/invoices", req -> {
            if (req.user == null) return unauthorized();
            return StubServer.Reply.ok(obj("data", invoice(req.user)));
        });
        s.route("POST", "/api/v2/invoices", req -> {
            if (req.user == null) return unauthorized();
            JsonObject in = req.json().has("invoice") ? req.json().getAsJsonObject("invoice") : new JsonObject();
            JsonObject at = new JsonObject();
            for (String f : new String[]{"company_name", "nsn", "address", "city", "mol"}) at.addProperty(f, str(in, f).trim());
            at.addProperty("vat_registration", in.has("vat_registration") && in.get("vat_registration").getAsBoolean());
            String id = str(invoice(req.user), "id");
            req.user.data.put("invoice", obj("id", id == null ? s.newId() : id, "type", "invoice", "attributes", at));
            return StubServer.Reply.ok(obj("success", true, "message", "Данните за фактура са запазени."));
        });

        s.route("GET", "/api/v2/club_cards", req -> {
            if (req.user == null) return unauthorized();
            return StubServer.Reply.ok(obj("data", clubCard(req.user)));
        });
        s.route("POST", "/api/v2/club_cards", req -> {
            if (req.user == null) return unauthorized();
            JsonObject in = req.json().has("club_card") ? req.json().getAsJsonObject("club_card") : new JsonObject();
            List<String> errors = new ArrayList<>();
            if (req.user.data.containsKey("club_card")) errors.add("Вече имате клубна карта");
            if (blank(in, "first_name")) errors.add("Въведете име");
            if (blank(in, "last_name")) errors.add("Въведете фамилия");
            if (blank(in, "phone")) errors.add("Въведете телефон");
            long number;
            try {
                number = Long.parseLong(str(in, "number").trim());
            } catch (RuntimeException e) {
                number = 0;
                errors.add("Невалиден номер на карта");
            }
            if (!errors.isEmpty()) {
                return StubServer.Reply.json(422, obj("success", false, "message", "Картата не е добавена",
                        "errors", obj("base", errors), "data", clubCard(req.user)));
            }
            // The app asks for a card of its series: the card gets the first number of it not yet taken.
            for (StubServer.User u : s.users) {
                JsonObject c = (JsonObject) u.data.get("club_card");
                if (c != null) number = Math.max(number, c.getAsJsonObject("attributes").get("number").getAsLong() + 1);
            }
            // No card is issued outside this stub. Every new card starts at 0 points, level BRONZE
            // and 100 points to the next level, and its next-level date is one year from now.
            String nextLevel = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
            req.user.data.put("club_card", obj("id", s.newId(), "type", "club_card", "attributes", obj(
                    "number", number, "points", "0", "schema_code", "BRONZE", "points_next_level", "100",
                    "date_next_level", nextLevel, "first_name", str(in, "first_name").trim(),
                    "last_name", str(in, "last_name").trim(), "phone", str(in, "phone").trim())));
            return StubServer.Reply.ok(obj("success", true, "message", "Клубната карта е добавена", "data", clubCard(req.user)));
        });
    }

    /** The cart as the app reads it; the city (of the default address, else the asked one) sets the delivery time. */
    static JsonObject cartJson(StubServer s, StubServer.User u, String city) {
        Cart cart = cart(u);
        JsonObject address = u.defaultAddress();
        JsonObject state = address != null ? s.stateOf(address) : s.state(city);
        double[] t = totals(s, cart);
        JsonArray lines = new JsonArray();
        int count = 0;
        for (Line l : cart.lines) {
            count += l.quantity;
            lines.add(obj("id", l.id, "type", "line_item",
                    "attributes", obj("product_id", Integer.parseInt(l.productId), "name", l.name,
                            "price", money(l.price), "quantity", l.quantity),
                    "links", obj("image", l.image)));
        }
        // The stub offers the same two methods, cash first, for every cart, whatever its address
        // or total.
        JsonArray methods = new JsonArray();
        methods.add(obj("id", CASH, "type", "payment_method", "attributes", obj("name", "В брой при доставка")));
        methods.add(obj("id", CARD, "type", "payment_method", "attributes", obj("name", "Карта (онлайн плащане)")));
        return obj("id", "C" + u.id, "type", "cart", "attributes", obj(
                "total", money(t[0] - t[1] + t[2]), "item_total", money(t[0]), "adjustment_total", money(-t[1]),
                "shipment_total", money(t[2]), "free_delivery", t[2] > 0 ? money(delivery(s, "free_from")) : null,
                "nav_coupon_code", cart.coupon, "item_count", count,
                "delivery_time", restaurant(s, state) != null ? DELIVERY_MINUTES : 0,
                "line_items", obj("data", lines), "payment_methods", obj("data", methods),
                "default_address", obj("data", address == null ? null : obj("id", str(address, "id"), "type", "address",
                        "attributes", obj("street", str(address.getAsJsonObject("attributes"), "street"),
                                "street_number", str(address.getAsJsonObject("attributes"), "street_number"),
                                "state", address.getAsJsonObject("attributes").get("state"))))));
    }

    /** {item total, discount, delivery fee} of a cart. */
    static double[] totals(StubServer s, Cart cart) {
        double items = 0, discount = 0, fee = 0;
        for (Line l : cart.lines) items += l.price * l.quantity;
        JsonObject coupon = cart.coupon == null ? null : coupon(s, cart.coupon);
        if (coupon != null && coupon.has("percent")) discount = round(items * coupon.get("percent").getAsDouble() / 100);
        if (coupon != null && coupon.has("amount")) discount = Math.min(items, coupon.get("amount").getAsDouble());
        if (!cart.lines.isEmpty() && items - discount < delivery(s, "free_from")) fee = delivery(s, "fee");
        return new double[]{round(items), discount, fee};
    }

    /** The restaurant (id) that delivers in this state (city): the first whose address is in it, or null. */
    static String restaurant(StubServer s, JsonObject state) {
        if (state == null) return null;
        for (JsonElement e : s.list("restaurants")) {
            String address = str(e.getAsJsonObject().getAsJsonObject("attributes"), "address");
            if (address != null && address.startsWith(str(state, "name"))) return str(e.getAsJsonObject(), "id");
        }
        return null;
    }

    /** A coupon of the data file, or a talon (its number is the code), by code in any case; or null. */
    static JsonObject coupon(StubServer s, String code) {
        for (JsonElement e : s.list("coupons")) if (code.equalsIgnoreCase(code(e.getAsJsonObject()))) return e.getAsJsonObject();
        for (JsonElement e : s.list("talons")) if (code.equalsIgnoreCase(code(e.getAsJsonObject()))) return e.getAsJsonObject();
        return null;
    }

    private static String code(JsonObject coupon) {
        return coupon.has("code") ? str(coupon, "code") : str(coupon.getAsJsonObject("attributes"), "number");
    }

    private static double delivery(StubServer s, String key) {
        return s.catalogue.getAsJsonObject("delivery").get(key).getAsDouble();
    }

    private static Line line(StubServer.User u, String id) {
        for (Line l : cart(u).lines) if (l.id.equals(id)) return l;
        return null;
    }

    private static JsonObject invoice(StubServer.User u) {
        JsonObject saved = (JsonObject) u.data.get("invoice");
        return saved != null ? saved : obj("id", null, "type", "invoice", "attributes", obj("company_name", "", "nsn", "",
                "address", "", "city", "", "vat_registration", false, "mol", ""));
    }

    private static JsonObject clubCard(StubServer.User u) {
        JsonObject card = (JsonObject) u.data.get("club_card");
        return card != null ? card : obj("id", null, "type", "club_card", "attributes", obj("number", null));
    }

    private static boolean blank(JsonObject o, String name) {
        return str(o, name) == null || str(o, name).trim().isEmpty();
    }

    /** A failed cart answer: the message is the title and the first error the text. */
    static StubServer.Reply cartError(int status, String error) {
        return StubServer.Reply.json(status, obj("success", false, "message", "Грешка", "errors", Arrays.asList(error)));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A price as the backend writes it: "12.5", and "0.0" for none. */
    static String money(double v) {
        return String.valueOf(round(v) + 0.0);
    }
}
