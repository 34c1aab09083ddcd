// Stand-in for the app's REST server, which can't be had here: the open requests that customers
// post (furniture, goods, refrigerated transport, car services), the providers' and owners'
// offers on them, taking a fixed-price request, and an owner assigning a request it holds to one
// of its providers. Customers use another app; their side is the public static methods below.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request is an order of the one store (Orders) with the block of its kind ("furniture",
 * "goods", ...). Requests are open ("new") until a provider takes one at its fixed price, or the
 * customer accepts a provider's offer: the request then belongs to that provider
 * ("provider_accept") and runs as its trip. An owner that takes a request, or whose offer is
 * accepted, holds it ("owner_connecting_status") until it assigns it to one of its providers
 * (accounts whose "owner_id" is the owner's id). Lists show the open requests of one category
 * within {@link #NEAR_KM} of the asker, optionally only those loading in the given cities, newest
 * first, {@link #PAGE_SIZE} a page.
 */
public final class RequestRoutes {

    public static final double NEAR_KM = 100;
    static final int PAGE_SIZE = 10;

    /** first_parent id → the path word of its endpoints and the order's block holding its data. */
    private static final Map<Integer, String[]> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put(1, new String[]{"car_services_orders", "car_services"});
        KINDS.put(2, new String[]{"goods_orders", "goods"});
        KINDS.put(3, new String[]{"furniture_orders", "furniture"});
        KINDS.put(4, new String[]{"refrigerators_orders", "refrigerators"});
    }

    private static final Map<Backend, RequestRoutes> STATES = new IdentityHashMap<>();

    private final Backend b;

    private RequestRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        RequestRoutes r = new RequestRoutes(b);
        synchronized (STATES) {
            STATES.put(b, r);
        }
        // Constant.ALL_COUNTRIES: every country with its cities (the request filter's choices).
        b.route("GET", "all_countries", req -> r.countries());
        for (Map.Entry<Integer, String[]> kind : KINDS.entrySet()) {
            int k = kind.getKey();
            String path = "providers/" + kind.getValue()[0];
            b.authed("GET", path, req -> r.list(req, k));
            b.authed("GET", path + "/{id}", req -> r.view(r.find(req, k), req));
            b.authed("POST", path + "/{id}/offers", req -> r.offer(r.find(req, k), req));
            b.authed("DELETE", path + "/{id}/offers/{offer}", req -> r.withdraw(r.find(req, k), req));
            b.authed("POST", path + "/{id}/take", req -> r.take(r.find(req, k), req));
        }
        b.authed("GET", "providers/orders/near_by_count", r::count);
        b.authed("GET", "owners/orderable", req -> r.list(req, 0));
        b.authed("GET", "owners/orderable/near_by_count", r::count);
        b.authed("GET", "owners/orderable/{id}", req -> r.view(r.find(req, 0), req));
        b.authed("POST", "owners/orderable/{id}/offers", req -> r.offer(r.find(req, 0), req));
        b.authed("DELETE", "owners/orderable/{id}/offers/{offer}", req -> r.withdraw(r.find(req, 0), req));
        b.authed("POST", "owners/orderable/{id}/take", req -> r.take(r.find(req, 0), req));
        b.authed("GET", "owners/orderable/{id}/providers", req -> r.availableProviders(req));
        b.authed("POST", "owners/orderable/{id}/assign", req -> r.assign(req));
    }

    private static RequestRoutes of(Backend b) {
        synchronized (STATES) {
            RequestRoutes r = STATES.get(b);
            if (r == null) throw new IllegalStateException("RequestRoutes is not registered on this backend");
            return r;
        }
    }

    // ---- the customer's side ----

    /**
     * A customer posts a request, as the customer's app would. Fields: category_id (a sub-service
     * of the catalogue), customer_name, from_lat, from_lng, from_address, optional to_lat, to_lng,
     * to_address, note, images (array of URLs), min_cost, max_cost, fixed_cost (1 when the price is
     * fixed at min_cost), service_type ("special" / "sharing", goods), has_load_worker,
     * has_unload_worker, questions (array of {title, answers:[{title}]}), additional_questions
     * ({receipt_shipment_from_store, store_name, store_invoices}), refrigerator_category (the
     * refrigerated type the customer chose). The loading and unloading
     * cities are the catalogue cities nearest to the points. Returns the request's id.
     */
    public static int createRequest(Backend b, JsonObject form) {
        synchronized (b) {
            return of(b).create(form);
        }
    }

    /** The customer accepts an offer: the request goes to the provider or owner who made it. */
    public static void acceptOffer(Backend b, int requestId, int offerId) {
        synchronized (b) {
            RequestRoutes r = of(b);
            JsonObject q = b.orders.get(requestId);
            if (q == null || !open(q)) throw new IllegalStateException("request " + requestId + " is not open");
            for (Map.Entry<String, JsonElement> e : q.getAsJsonObject("offers").entrySet()) {
                if (e.getValue().getAsJsonObject().get("id").getAsInt() == offerId) {
                    r.moveTo(q, b.accountById(Integer.parseInt(e.getKey())));
                    return;
                }
            }
            throw new IllegalStateException("no offer " + offerId + " on request " + requestId);
        }
    }

    private int create(JsonObject form) {
        int categoryId = form.get("category_id").getAsInt();
        JsonObject parent = null, child = null;
        for (JsonElement e : b.catalogueArray("services")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("children")) {
                if (c.getAsJsonObject().get("id").getAsInt() == categoryId) {
                    parent = e.getAsJsonObject();
                    child = c.getAsJsonObject();
                }
            }
        }
        if (child == null) throw new IllegalArgumentException("no sub-service " + categoryId);
        int kind = parent.get("first_parent").getAsInt();
        if (!KINDS.containsKey(kind)) throw new IllegalArgumentException("service " + categoryId + " takes no offers");

        JsonObject category = new JsonObject();
        category.addProperty("id", categoryId);
        category.addProperty("icon", child.get("icon").getAsString());
        category.add("names", names(child));
        JsonObject first = new JsonObject();
        first.addProperty("id", kind);
        first.add("names", names(parent));
        category.add("first_parent", first);

        JsonObject user = new JsonObject();
        user.addProperty("id", b.nextId());
        user.addProperty("name", str(form, "customer_name", "Customer"));
        user.addProperty("avatar", "");
        user.addProperty("cc", "966");
        user.addProperty("mobile", "555000" + (user.get("id").getAsInt() % 1000));

        boolean unloading = form.has("to_lat");
        JsonObject d = b.orders.add("new", category, user,
                Orders.location(form.get("from_lat").getAsDouble(), form.get("from_lng").getAsDouble(), str(form, "from_address", ""), ""),
                unloading ? Orders.location(form.get("to_lat").getAsDouble(), form.get("to_lng").getAsDouble(), str(form, "to_address", ""), "") : null);
        d.addProperty("note", str(form, "note", null));
        d.add("images", form.has("images") ? form.get("images").deepCopy() : new JsonArray());
        d.addProperty("service_type", str(form, "service_type", "special"));
        d.addProperty("has_load_worker", form.has("has_load_worker") ? form.get("has_load_worker").getAsInt() : 0);
        d.addProperty("has_unload_worker", form.has("has_unload_worker") ? form.get("has_unload_worker").getAsInt() : 0);

        JsonObject block = new JsonObject();
        block.addProperty("furniture_min_cost", str(form, "min_cost", "0"));
        block.addProperty("furniture_max_cost", str(form, "max_cost", str(form, "min_cost", "0")));
        block.addProperty("unloading_location_exists", unloading ? 1 : 0);
        block.addProperty("is_fixed_cost", form.has("fixed_cost") ? form.get("fixed_cost").getAsInt() : 0);
        block.addProperty("is_with_sys_commission", 1);
        block.add("questions", form.has("questions") ? form.get("questions").deepCopy() : new JsonArray());
        if (form.has("additional_questions")) block.add("additional_questions", form.get("additional_questions").deepCopy());
        d.add(KINDS.get(kind)[1], block);
        if (form.has("refrigerator_category")) d.add("refrigerator_category", form.get("refrigerator_category").deepCopy());
        d.add("offers", new JsonObject());

        b.log("customer request " + d.get("id") + " (" + KINDS.get(kind)[1] + ") from city " + d.getAsJsonObject("from_city").get("name").getAsString());
        return d.get("id").getAsInt();
    }

    private static JsonObject names(JsonObject service) {
        JsonObject n = new JsonObject();
        n.addProperty("ar", service.get("name_ar").getAsString());
        n.addProperty("en", service.get("name_en").getAsString());
        return n;
    }

    private static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    // ---- the app's side ----

    private JsonArray countries() {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.catalogueArray("countries")) {
            JsonObject country = e.getAsJsonObject();
            JsonArray cities = new JsonArray();
            for (JsonElement c : b.catalogueArray("cities"))
                if (c.getAsJsonObject().get("country_id").equals(country.get("id"))) cities.add(c);
            country.add("cities", cities);
            out.add(country);
        }
        return out;
    }

    private static boolean open(JsonObject q) {
        return Orders.key(q).equals("new");
    }

    private static int kind(JsonObject q) {
        return q.getAsJsonObject("category").getAsJsonObject("first_parent").get("id").getAsInt();
    }

    /** The request's block of data ("furniture", "goods", ...). */
    private static JsonObject block(JsonObject q) {
        return q.getAsJsonObject(KINDS.get(kind(q))[1]);
    }

    /** The open requests of that kind (0: every kind) near the asker's lat / lng, in its cities. */
    private List<JsonObject> near(Backend.Request req, int kind) {
        double lat = coordinate(req, "lat"), lng = coordinate(req, "lng");
        req.account.position = Orders.location(lat, lng, "", "");
        // "cities": city ids separated by commas; none (or an empty value) for every city
        List<String> cities = new ArrayList<>();
        String filter = req.field("cities");
        if (filter != null)
            for (String c : filter.split(",")) if (!c.isBlank()) cities.add(c.trim());
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> all = b.orders.all();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject q = all.get(i);
            if (!open(q) || (kind != 0 && kind(q) != kind)) continue;
            if (!cities.isEmpty() && !cities.contains(q.getAsJsonObject("from_city").get("id").getAsString())) continue;
            JsonObject from = q.getAsJsonObject("from_location");
            if (Orders.km(lat, lng, from.get("lat").getAsDouble(), from.get("lng").getAsDouble()) > NEAR_KM) continue;
            found.add(q);
        }
        return found;
    }

    /** Constant.ORDERS_COUNT / OWNERS_ORDERABLE_ORDERS_COUNT: how many open requests are near. */
    private JsonObject count(Backend.Request req) {
        int kind = 0;
        if (req.account.type.equals("providers")) {
            JsonElement first = req.account.data.get("first_parent");
            kind = first == null || first.isJsonNull() ? -1 : first.getAsInt();
        }
        JsonObject out = new JsonObject();
        out.addProperty("orders_count", near(req, kind).size());
        return out;
    }

    /** kind 0: an owner's list, every category. */
    private JsonObject list(Backend.Request req, int kind) {
        List<JsonObject> found = near(req, kind);
        int page = 1;
        try {
            if (req.field("page") != null) page = Math.max(1, Integer.parseInt(req.field("page")));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(422, "The page must be a number.");
        }
        int last = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++)
            data.add(view(found.get(i), req));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("last_page", last);
        pagination.addProperty("per_page", PAGE_SIZE);
        pagination.addProperty("total", found.size());
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("pagination", pagination);
        return out;
    }

    private static double coordinate(Backend.Request req, String name) {
        try {
            return Double.parseDouble(req.require(name));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(422, "The " + name + " must be a number.");
        }
    }

    /** kind 0: any category, for owners. */
    private JsonObject find(Backend.Request req, int kind) {
        boolean owner = req.account.type.equals("owners");
        if ((kind == 0) != owner) throw new Backend.ApiError(403, "This action is unauthorized.");
        JsonObject q = b.orders.get(req.intParam("id"));
        if (q == null || !q.has("offers") || (kind != 0 && kind(q) != kind)) throw new Backend.ApiError(404, "Not found.");
        return q;
    }

    /** The request as the asking provider or owner sees it (its own offer, its distances). */
    private JsonObject view(JsonObject q, Backend.Request req) {
        JsonObject d = b.orders.view(q, req);
        JsonObject block = d.getAsJsonObject(KINDS.get(kind(q))[1]);
        if (d.has("to_location"))
            block.addProperty("distance_loading_to_unloading", round(d.get("estimated_distance").getAsDouble()));
        if (d.has("from_provider_to_loading")) {
            block.addProperty("distance_from_provider", round(d.get("from_provider_to_loading").getAsDouble()));
            block.addProperty("distance_to_loading", round(d.get("from_provider_to_loading").getAsDouble()));
        }
        // an empty object stands for "no offer" (the screens read its id)
        JsonElement mine = q.getAsJsonObject("offers").get("" + req.account.id);
        boolean owner = req.account.type.equals("owners");
        JsonObject none = new JsonObject();
        block.add("my_offer", !owner && mine != null ? mine.deepCopy() : none.deepCopy());
        JsonObject ownerOffer = owner && mine != null ? mine.getAsJsonObject().deepCopy() : none.deepCopy();
        if (owner && Orders.is(q, "owner_id", req.account.id)) ownerOffer.addProperty("owner_can_assign", 1);
        d.add("owner_offer", ownerOffer);
        // the owners' endpoints serve every category: their details screen reads the request's
        // data under "furniture" whatever the category
        if (owner && !d.has("furniture")) d.add("furniture", block.deepCopy());
        return d;
    }

    private static String round(double km) {
        return String.format(Locale.ROOT, "%.2f", km);
    }

    private JsonObject offer(JsonObject q, Backend.Request req) {
        if (!open(q)) throw new Backend.ApiError(422, "This request is no longer open.");
        if (block(q).get("is_fixed_cost").getAsInt() == 1)
            throw new Backend.ApiError(422, "This request has a fixed price: take it instead.");
        JsonObject offers = q.getAsJsonObject("offers");
        if (offers.has("" + req.account.id))
            throw new Backend.ApiError(422, "You have already made an offer on this request.");
        double cost;
        try {
            cost = Double.parseDouble(req.require("delivery_cost"));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(422, "The delivery cost must be a number.");
        }
        if (cost <= 0) throw new Backend.ApiError(422, "The delivery cost must be more than 0.");
        JsonObject offer = new JsonObject();
        offer.addProperty("id", b.nextId());
        offer.addProperty("delivery_cost", plain(cost));
        double tax = Double.parseDouble(b.catalogue("configs").getAsJsonObject().get("tax_value").getAsString());
        offer.addProperty("delivery_cost_with_tax", plain(Math.round(cost * (100 + tax)) / 100.0));
        offer.addProperty("owner_can_assign", 0);
        offers.add("" + req.account.id, offer);
        b.log("offer " + offer.get("id") + " of " + plain(cost) + " by account " + req.account.id + " on request " + q.get("id"));
        return view(q, req);
    }

    private static String plain(double v) {
        return v == Math.rint(v) ? "" + (long) v : "" + v;
    }

    private JsonObject withdraw(JsonObject q, Backend.Request req) {
        JsonObject offers = q.getAsJsonObject("offers");
        JsonObject mine = offers.has("" + req.account.id) ? offers.getAsJsonObject("" + req.account.id) : null;
        if (mine == null || mine.get("id").getAsInt() != req.intParam("offer")) throw new Backend.ApiError(404, "Not found.");
        if (!open(q)) throw new Backend.ApiError(422, "This request is no longer open.");
        offers.remove("" + req.account.id);
        b.log("offer " + mine.get("id") + " withdrawn from request " + q.get("id"));
        return Backend.ok("The offer was withdrawn.");
    }

    private JsonObject take(JsonObject q, Backend.Request req) {
        if (!open(q)) throw new Backend.ApiError(422, "This request is no longer open.");
        JsonObject block = block(q);
        if (block.get("is_fixed_cost").getAsInt() != 1)
            throw new Backend.ApiError(422, "This request has no fixed price: make an offer.");
        if (req.account.type.equals("owners")) {
            JsonObject offer = new JsonObject();
            offer.addProperty("id", b.nextId());
            offer.addProperty("delivery_cost", block.get("furniture_min_cost").getAsString());
            offer.addProperty("delivery_cost_with_tax", block.get("furniture_min_cost").getAsString());
            offer.addProperty("owner_can_assign", 0);
            q.getAsJsonObject("offers").add("" + req.account.id, offer);
        }
        moveTo(q, req.account);
        return view(q, req);
    }

    /** An owner comes to hold the request; a provider gets it as its trip. Its price is the account's offer, or the fixed one. */
    private void moveTo(JsonObject q, Backend.Account account) {
        JsonElement offer = q.getAsJsonObject("offers").get("" + account.id);
        q.add("agreed_cost", offer != null ? offer.getAsJsonObject().get("delivery_cost") : block(q).get("furniture_min_cost"));
        if (account.type.equals("owners")) {
            Orders.status(q, "owner_connecting_status");
            q.addProperty("owner_id", account.id);
        } else {
            giveToProvider(q, account);
        }
        b.log("request " + q.get("id") + " now " + Orders.key(q) + " with account " + account.id);
    }

    private void giveToProvider(JsonObject q, Backend.Account provider) {
        Orders.status(q, "provider_accept");
        q.addProperty("provider_id", provider.id);
        OwnerRoutes.orderMoved(b, provider);
    }

    /** The request an owner holds and may assign. */
    private JsonObject held(Backend.Request req) {
        if (!req.account.type.equals("owners")) throw new Backend.ApiError(403, "This action is unauthorized.");
        JsonObject q = b.orders.get(req.intParam("id"));
        if (q == null) throw new Backend.ApiError(404, "Not found.");
        if (!Orders.is(q, "owner_id", req.account.id) || !Orders.key(q).equals("owner_connecting_status"))
            throw new Backend.ApiError(422, "You can't assign this request.");
        return q;
    }

    private boolean ownProvider(Backend.Account owner, Backend.Account a, JsonObject q) {
        return a.type.equals("providers") && Orders.is(a.data, "owner_id", owner.id) && a.data.get("first_parent").getAsInt() == kind(q);
    }

    private JsonObject availableProviders(Backend.Request req) {
        JsonObject q = held(req);
        JsonArray all = new JsonArray();
        for (Backend.Account a : b.accounts()) if (ownProvider(req.account, a, q)) all.add(b.orders.counters(a));
        int page = req.field("page") == null ? 1 : Math.max(1, Integer.parseInt(req.field("page")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) data.add(all.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("last_page", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        pagination.addProperty("per_page", PAGE_SIZE);
        pagination.addProperty("total", all.size());
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("pagination", pagination);
        return out;
    }

    private JsonObject assign(Backend.Request req) {
        JsonObject q = held(req);
        Backend.Account provider = null;
        try {
            provider = b.accountById(Integer.parseInt(req.require("provider_id")));
        } catch (NumberFormatException e) {
            // answered below
        }
        if (provider == null || !ownProvider(req.account, provider, q))
            throw new Backend.ApiError(422, "The selected provider is invalid.");
        giveToProvider(q, provider);
        b.log("request " + q.get("id") + " assigned by owner " + req.account.id + " to provider " + provider.id);
        return view(q, req);
    }
}
