// Stand-in for the backend's catalogue API, read from stubs/catalogue.json: taxons (menu sections and
// their tabs, a tab's products by city), products, home and promotion blocks, static pages,
// restaurants, notices by city, and the product images.
package com.welmedex.kfc.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;

import static com.welmedex.kfc.stub.StubServer.obj;
import static com.welmedex.kfc.stub.StubServer.str;

class CatalogueApi {

    /** One transparent pixel: every image of the catalogue. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    static void register(StubServer s) {
        s.route("GET", "/images/[\\w.-]+", req -> {
            StubServer.Reply r = new StubServer.Reply(200, "image/png", "");
            r.bytes = PNG;
            return r;
        });
        s.route("GET", "/api/v2/taxons", req -> {
            JsonArray sections = new JsonArray();
            for (JsonElement e : s.list("menu")) sections.add(taxon(e.getAsJsonObject()));
            return StubServer.Reply.ok(obj("data", obj("id", "1", "type", "taxonomy",
                    "attributes", obj("name", "Меню", "children", sections))));
        });
        s.route("GET", "/api/v2/taxons/([^/]+)", req -> {
            if (findTaxon(s.list("menu"), req.group(1)) == null) return StubServer.Reply.error(404, "Няма такава категория");
            JsonObject city = s.state(req.query("city"));
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("products")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.getAsJsonArray("taxons").contains(new JsonPrimitive(req.group(1)))) continue;
                if (p.has("cities") && (city == null || !p.getAsJsonArray("cities").contains(new JsonPrimitive(str(city, "en"))))) continue;
                JsonObject at = p.getAsJsonObject("attributes");
                data.add(obj("id", str(p, "id"), "type", "product",
                        "attributes", obj("name", str(at, "name"), "price", str(at, "price"),
                                "person_number", str(at, "person_number"), "badge", str(at, "badge")),
                        "links", obj("url", "/api/v2/products/" + str(p, "id"), "image", StubServer.image(p))));
            }
            return StubServer.Reply.ok(obj("data", data));
        });
        s.route("GET", "/api/v2/products/([^/]+)", req -> {
            JsonObject p = s.product(req.group(1));
            return p == null ? StubServer.Reply.error(404, "Няма такъв продукт") : StubServer.Reply.ok(obj("data", p));
        });
        s.route("GET", "/api/v2/home_blocks", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("home_blocks")) {
                JsonObject b = e.getAsJsonObject();
                data.add(obj("id", str(b, "id"), "type", "home_block", "attributes", obj("screen", str(b, "screen")),
                        "links", obj("image", str(b, "image"))));
            }
            return StubServer.Reply.ok(obj("data", data));
        });
        s.route("GET", "/api/v2/promotion_blocks", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("promotion_blocks")) {
                JsonObject b = e.getAsJsonObject();
                data.add(obj("id", str(b, "id"), "type", "promotion_block", "attributes", obj("title", str(b, "title")),
                        "links", obj("image", str(b, "image"))));
            }
            return StubServer.Reply.ok(obj("data", data));
        });
        s.route("GET", "/api/v2/promotion_blocks/([^/]+)", req -> {
            JsonObject b = byId(s.list("promotion_blocks"), req.group(1));
            if (b == null) return StubServer.Reply.error(404, "Няма такава промоция");
            return StubServer.Reply.ok(obj("data", obj("id", str(b, "id"), "type", "promotion_block", "attributes",
                    obj("title", str(b, "title"), "product", promoProduct(s, str(b, "product")),
                            "second_product", promoProduct(s, str(b, "second_product"))))));
        });
        s.route("GET", "/api/v2/static_pages/([^/]+)", req -> {
            JsonObject p = byId(s.list("static_pages"), req.group(1));
            if (p == null) return StubServer.Reply.error(404, "Няма такава страница");
            return StubServer.Reply.ok(obj("data", obj("id", str(p, "id"), "type", "static_page",
                    "attributes", obj("title", str(p, "title"), "content", str(p, "content")))));
        });
        s.route("GET", "/api/v2/restaurants", req -> StubServer.Reply.ok(obj("data", s.list("restaurants"))));
        s.route("GET", "/api/v2/notices", req -> {
            JsonObject city = s.state(req.query("city"));
            JsonArray messages = new JsonArray();
            for (JsonElement e : s.list("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (str(n, "city") == null || city != null && str(n, "city").equalsIgnoreCase(str(city, "en"))) {
                    messages.add(str(n, "message"));
                }
            }
            return StubServer.Reply.ok(obj("success", true, "messages", messages));
        });
    }

    /** A menu entry of the data file as the app reads it, with its children. */
    private static JsonObject taxon(JsonObject t) {
        JsonArray children = new JsonArray();
        if (t.has("children")) for (JsonElement c : t.getAsJsonArray("children")) children.add(taxon(c.getAsJsonObject()));
        return obj("id", str(t, "id"), "type", "taxon", "attributes", obj("name", str(t, "name"), "children", children),
                "links", obj("image", str(t, "image")));
    }

    private static JsonObject findTaxon(JsonArray taxons, String id) {
        for (JsonElement e : taxons) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "id").equals(id)) return t;
            JsonObject found = t.has("children") ? findTaxon(t.getAsJsonArray("children"), id) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject promoProduct(StubServer s, String id) {
        JsonObject p = id == null ? null : s.product(id);
        if (p == null) return null;
        return obj("data", obj("id", str(p, "id"), "type", "product",
                "attributes", obj("name", StubServer.name(p), "price", str(p.getAsJsonObject("attributes"), "price")),
                "links", obj("image", StubServer.image(p))));
    }
}
