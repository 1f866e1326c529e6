// Stand-in for the backend's order API (/checkout turns the cart into an order; /orders/{id} and
// /orders?page=N, whose delivery state moves on from preparing to delivering to delivered by one
// step each time the order is fetched) and for the card payment gateway, a billing service
// (/cgi-bin/cgi_link takes the form PaymentActivity posts and answers a page leading to
// /borica/success or /borica/error). The gateway declines every payment unless a test approves
// payments with approvePayments; an approved payment marks the order paid.
package com.welmedex.kfc.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import static com.welmedex.kfc.stub.StubServer.obj;
import static com.welmedex.kfc.stub.StubServer.str;

public class OrderApi {

    static final String[] DELIVERY_STATES = {"preparing", "delivering", "delivered"};
    static final int PAGE_SIZE = 10;
    private static final Map<StubServer, Boolean> APPROVE = Collections.synchronizedMap(new WeakHashMap<>());

    /** A placed order. */
    static class Order {
        String id, total, completedAt, restaurantId;
        boolean online, paid;
        int state;
        List<CartApi.Line> lines;
        /** The form fields the card gateway is to be sent (card orders). */
        JsonObject payment;
    }

    /** Test hook: from now on the card gateway approves (true) or declines (false, the default) payments. */
    public static void approvePayments(StubServer server, boolean approve) {
        APPROVE.put(server, approve);
    }

    @SuppressWarnings("unchecked")
    static List<Order> orders(StubServer.User u) {
        return (List<Order>) u.data.computeIfAbsent("orders", k -> new ArrayList<Order>());
    }

    static void register(StubServer s) {
        s.route("POST", "/api/v2/checkout", req -> {
            if (req.user == null) return AccountApi.unauthorized();
            // The last checkout body the app sent, kept for the tests.
            req.user.data.put("checkout", req.json());
            CartApi.Cart cart = CartApi.cart(req.user);
            JsonObject address = req.user.defaultAddress();
            String restaurant = address == null ? null : CartApi.restaurant(s, s.stateOf(address));
            JsonObject details = req.json().has("order") ? req.json().getAsJsonObject("order") : new JsonObject();
            String method = str(details, "payment_method_id") == null ? CartApi.CASH : str(details, "payment_method_id");
            String error = cart.lines.isEmpty() ? "Количката е празна"
                    : address == null ? "Добавете адрес за доставка"
                    : restaurant == null ? "В момента няма доставка до " + str(s.stateOf(address), "name")
                    : !method.equals(CartApi.CASH) && !method.equals(CartApi.CARD) ? "Невалиден метод на плащане" : null;
            if (error != null) return CartApi.cartError(422, error);
            double[] t = CartApi.totals(s, cart);
            Order o = new Order();
            o.id = s.newId();
            o.total = CartApi.money(t[0] - t[1] + t[2]);
            o.completedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
            o.restaurantId = restaurant;
            o.online = method.equals(CartApi.CARD);
            o.lines = cart.lines;
            orders(req.user).add(0, o);
            req.user.data.put("cart", new CartApi.Cart());
            JsonObject reply = obj("success", true, "order_id", o.id, "data", CartApi.cartJson(s, req.user, null));
            if (!o.online) {
                reply.addProperty("message", "Поръчката е приета. Номер на поръчката: " + o.id);
                return StubServer.Reply.ok(reply);
            }
            o.payment = paymentForm(o);
            reply.addProperty("message", "Пренасочване към плащане");
            reply.addProperty("payment_url", s.url() + "/cgi-bin/cgi_link");
            reply.addProperty("payment_body", o.payment.toString());
            return StubServer.Reply.ok(reply);
        });
        s.route("GET", "/api/v2/orders/([^/]+)", req -> {
            if (req.user == null) return AccountApi.unauthorized();
            for (Order o : orders(req.user)) {
                if (!o.id.equals(req.group(1))) continue;
                JsonObject json = json(s, o);
                // The kitchen starts once the order is paid or paid in cash; each fetch sees it one step further.
                if ((!o.online || o.paid) && o.state < DELIVERY_STATES.length - 1) o.state++;
                return StubServer.Reply.ok(obj("data", json));
            }
            return StubServer.Reply.error(404, "Няма такава поръчка");
        });
        s.route("GET", "/api/v2/orders", req -> {
            if (req.user == null) return AccountApi.unauthorized();
            int page;
            try {
                page = Math.max(1, Integer.parseInt(req.query("page")));
            } catch (RuntimeException e) {
                page = 1;
            }
            List<Order> all = orders(req.user);
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) data.add(json(s, all.get(i)));
            return StubServer.Reply.ok(obj("data", data));
        });

        s.route("POST", "/cgi-bin/cgi_link", req -> {
            Map<String, String> form = req.form();
            Order order = null;
            for (StubServer.User u : s.users) {
                for (Order o : orders(u)) {
                    if (o.payment != null && str(o.payment, "ORDER").equals(form.get("ORDER"))) order = o;
                }
            }
            boolean approved = order != null && !order.paid && Boolean.TRUE.equals(APPROVE.get(s));
            if (approved) order.paid = true;
            String result = s.url() + (approved ? "/borica/success" : "/borica/error") + "?ORDER=" + form.get("ORDER");
            return StubServer.Reply.html(200, "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + result + "\"></head>"
                    + "<body><p>" + (approved ? "Плащането е одобрено." : "Плащането не е извършено.") + "</p>"
                    + "<a href=\"" + result + "\">Продължи</a></body></html>");
        });
        s.route("GET", "/borica/(success|error)", req -> StubServer.Reply.html(200, "<html><body><p>"
                + (req.group(1).equals("success") ? "Плащането на поръчка " + req.query("ORDER") + " е успешно."
                : "Плащането на поръчка " + req.query("ORDER") + " не е успешно.") + "</p></body></html>"));
    }

    /** An order as the app reads it. */
    static JsonObject json(StubServer s, Order o) {
        JsonArray lines = new JsonArray();
        for (CartApi.Line l : o.lines) {
            lines.add(obj("id", l.id, "type", "line_item",
                    "attributes", obj("name", l.name, "quantity", l.quantity, "additions", l.additions),
                    "links", obj("image", l.image)));
        }
        return obj("id", o.id, "type", "order", "attributes", obj("total", o.total, "completed_at", o.completedAt,
                "delivery_state", DELIVERY_STATES[o.state], "restaurant_id", o.restaurantId,
                "online_payment", o.online, "borica_processed", o.paid, "borica_nav_problem", false,
                "line_items", obj("data", lines)));
    }

    /** The gateway's form for an order (sent to the app as JSON text, posted by it as a url-encoded form). */
    static JsonObject paymentForm(Order o) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String order = String.format("%06d", Long.parseLong(o.id) % 1000000);
        return obj("TRTYPE", "1", "COUNTRY", "BG", "CURRENCY", "BGN", "ADDENDUM", "AD,TD",
                "AD.CUST_BOR_ORDER_ID", o.id, "MERCH_GMT", "+02", "ORDER", order,
                "AMOUNT", String.format(Locale.ROOT, "%.2f", Double.parseDouble(o.total)), "DESC", "Order " + o.id,
                "TIMESTAMP", utc.format(new Date()), "TERMINAL", "V0000001", "MERCHANT", "1600000001",
                "MERCH_NAME", "Shop", "NONCE", "", "P_SIGN", "");
    }
}
