// Part of the stand-in for the app's REST server (see Backend): the one store of the customers'
// orders. A trip a customer orders (TripRoutes.newOrder) and a request posted on the market
// (RequestRoutes.createRequest) are each one order here, which every route class reads and
// changes: taken or assigned, run, cancelled, chatted about, billed and rated, it is the same
// order on every screen, and the counters of the accounts' profiles are worked out from it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders are kept in the shape the app's OrderDetails reads, plus the server's own fields, which
 * {@link #view} leaves out: provider_id (the provider the order belongs to), owner_id (the owner
 * that took it from the market), offers (account id → offer), agreed_cost (a request's price),
 * rejected_by, offered_to (the providers it was pushed to), receiver_code and shipment. A
 * provider's orders are those it took; an owner's are those of its providers (accounts whose
 * owner_id is the owner's id) and those it holds. Handlers call these methods under the backend's
 * lock.
 */
public final class Orders {

    /** Status keys (Model.StatusOrder) with the label and colour the lists show. */
    private static final Map<String, String[]> STATUSES = Map.of(
            "pending", new String[]{"Waiting for a provider", "#757575"},
            "new", new String[]{"Open", "#2E7D32"},
            "owner_connecting_status", new String[]{"With the owner", "#757575"},
            "provider_accept", new String[]{"Accepted", "#1565C0"},
            "in_way", new String[]{"On the way", "#1565C0"},
            "arrive", new String[]{"Arrived", "#1565C0"},
            "active_now", new String[]{"Trip started", "#1565C0"},
            "trip_end", new String[]{"Trip ended", "#2E7D32"},
            "canceled", new String[]{"Cancelled", "#C62828"});
    /** Taken and not ended yet. */
    static final Set<String> CURRENT = Set.of("provider_accept", "in_way", "arrive", "active_now");
    private static final List<String> HIDDEN = List.of("provider_id", "owner_id", "offers", "agreed_cost", "rejected_by", "offered_to", "receiver_code", "shipment");

    private final Backend b;
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();

    Orders(Backend b) {
        this.b = b;
    }

    /**
     * A new order of the customer (user) for the category, loading at from and unloading at to
     * (null when there is none), paid cash, kept with a new id. Its cities are the catalogue
     * cities nearest to its places, its estimated distance the distance between them.
     */
    JsonObject add(String status, JsonObject category, JsonObject user, JsonObject from, JsonObject to) {
        int id = b.nextId();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("winch_id", 50000 + id);
        status(o, status);
        o.addProperty("created_at", System.currentTimeMillis() / 1000);
        o.add("category", category);
        o.add("user", user);
        o.add("from_location", from);
        JsonObject fromCity = nearestCity(from);
        o.add("from_city", fromCity);
        o.addProperty("transport_type", "inside");
        o.addProperty("estimated_distance", 0.0);
        if (to != null) {
            o.add("to_location", to);
            JsonObject toCity = nearestCity(to);
            o.add("to_city", toCity);
            o.addProperty("transport_type", toCity.get("id").equals(fromCity.get("id")) ? "inside"
                    : toCity.get("country_id").equals(fromCity.get("country_id")) ? "between" : "outside");
            o.addProperty("estimated_distance", round(km(from, to)));
        }
        JsonObject method = new JsonObject();
        method.addProperty("id", 1);
        method.addProperty("type", "cash");
        JsonObject payment = new JsonObject();
        payment.add("main_method", method);
        o.add("payment", payment);
        for (String flag : new String[]{"has_worker", "code_sent", "is_receive_confirmed", "is_external_invoices_skipped", "is_money_collected", "started_at"})
            o.addProperty(flag, 0);
        o.addProperty("has_end_code", 1);
        o.add("totals", new JsonArray());
        o.add("images", new JsonArray());
        o.add("external_invoices", new JsonArray());
        orders.put(id, o);
        return o;
    }

    /** The order with that id, or null. */
    JsonObject get(int id) {
        return orders.get(id);
    }

    /** The order with that id, or a 404. */
    JsonObject find(int id) {
        JsonObject o = orders.get(id);
        if (o == null) throw new Backend.ApiError(404, "Order not found.");
        return o;
    }

    /** Every order, oldest first. */
    List<JsonObject> all() {
        return new ArrayList<>(orders.values());
    }

    /** The account's orders, newest made first. */
    List<JsonObject> of(Backend.Account account) {
        Set<Integer> providers = new HashSet<>();
        if (account.type.equals("owners")) {
            for (Backend.Account a : b.providersOf(account)) providers.add(a.id);
        } else {
            providers.add(account.id);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values())
            if (is(o, "owner_id", account.id) || (o.has("provider_id") && providers.contains(o.get("provider_id").getAsInt()))) out.add(o);
        out.sort((x, y) -> Long.compare(y.get("created_at").getAsLong(), x.get("created_at").getAsLong()));
        return out;
    }

    /** The provider's current orders: taken and not ended, or ended and not rated by it yet. */
    List<JsonObject> current(Backend.Account provider) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : of(provider))
            if (CURRENT.contains(key(o)) || (key(o).equals("trip_end") && !o.has("my_rate"))) out.add(o);
        return out;
    }

    /**
     * The account's fields with its counters worked out from its orders: the finished orders, the
     * provider's share of their bills, the customers' ratings; a provider's current orders, the
     * share of the orders pushed to it that it accepted, its time online (ProfileRoutes) and the
     * accounts registered with its invitation code; an owner's orders in progress and whether it
     * holds orders it took itself.
     */
    JsonObject counters(Backend.Account account) {
        JsonObject out = account.data.deepCopy();
        int finished = 0, rated = 0, current = 0;
        double revenue = 0, stars = 0;
        boolean holds = false;
        for (JsonObject o : of(account)) {
            if (key(o).equals("trip_end")) {
                finished++;
                revenue += o.get("provider_commission").getAsDouble();
            }
            if (o.has("rate")) {
                rated++;
                stars += o.getAsJsonObject("rate").get("rate").getAsDouble();
            }
            if (CURRENT.contains(key(o))) current++;
            holds |= is(o, "owner_id", account.id);
        }
        out.addProperty("orders_count", finished);
        out.addProperty("total_revenue", round(revenue));
        out.addProperty("rate", rated == 0 ? 0 : round(stars / rated));
        out.addProperty("rate_count", rated);
        if (account.type.equals("owners")) {
            out.addProperty("current_orders_count", current);
            out.addProperty("can_control_orders", holds ? 1 : 0);
        } else {
            JsonArray ids = new JsonArray();
            for (JsonObject o : current(account)) ids.add(o.get("id"));
            out.addProperty("current_trips_count", ids.size());
            out.add("current_trips_ids", ids);
            int offered = 0, accepted = 0, invitations = 0;
            for (JsonObject o : orders.values()) {
                if (!o.has("offered_to") || !o.getAsJsonArray("offered_to").contains(new JsonPrimitive(account.id))) continue;
                offered++;
                if (is(o, "provider_id", account.id)) accepted++;
            }
            String code = account.data.get("invitation_code").getAsString();
            for (Backend.Account a : b.accounts())
                if (!code.isEmpty() && a.data.has("invited_by") && a.data.get("invited_by").getAsString().equals(code)) invitations++;
            out.addProperty("acceptance_ratio", String.valueOf(offered == 0 ? 0 : round(100.0 * accepted / offered)));
            out.addProperty("availability_minutes", String.valueOf(round(ProfileRoutes.minutesOnline(account))));
            out.remove("online_since");
            out.addProperty("invitations", invitations);
        }
        return out;
    }

    /** A provider's profile as the app reads it: the counters, and its newest current order as its current trip. */
    JsonObject profile(Backend.Account provider, Backend.Request req) {
        JsonObject out = counters(provider);
        List<JsonObject> current = current(provider);
        if (!current.isEmpty()) out.add("current_trip", view(current.get(0), req));
        return out;
    }

    /**
     * The order as the asking account reads it: without the server's own fields, the names in the
     * asker's language, its provider with the provider's counters, and the distances from the
     * asker when it sends its lat and lng.
     */
    JsonObject view(JsonObject o, Backend.Request req) {
        JsonObject v = o.deepCopy();
        for (String field : HIDDEN) v.remove(field);
        JsonObject category = v.getAsJsonObject("category");
        for (JsonObject c : new JsonObject[]{category, category.getAsJsonObject("first_parent")})
            if (c.has("names")) c.addProperty("name", c.remove("names").getAsJsonObject().get(req.lang).getAsString());
        if (o.has("provider_id")) v.add("provider", counters(b.accountById(o.get("provider_id").getAsInt())));
        rateCustomer(v);
        String lat = req.field("lat"), lng = req.field("lng");
        if (lat != null && lng != null && !lat.isEmpty() && !lng.isEmpty())
            distances(v, location(Double.parseDouble(lat), Double.parseDouble(lng), "", ""));
        return v;
    }

    /** The customer's orders that their providers rated (the ratings users/rates lists), oldest first. */
    List<JsonObject> ratedCustomer(String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values())
            if (o.has("my_rate") && o.getAsJsonObject("user").get("id").getAsString().equals(user)) out.add(o);
        return out;
    }

    /** Gives the order's (or its view's) customer its rate: the average of the ratings providers gave it, 0 with none. */
    void rateCustomer(JsonObject o) {
        JsonObject user = o.getAsJsonObject("user");
        List<JsonObject> rated = ratedCustomer(user.get("id").getAsString());
        double stars = 0;
        for (JsonObject r : rated) stars += r.getAsJsonObject("my_rate").get("rate").getAsDouble();
        user.addProperty("rate", rated.isEmpty() ? 0 : round(stars / rated.size()));
    }

    /** Adds to the order (or its view) the distances from the place (lat, lng) to its loading and unloading places. */
    static void distances(JsonObject o, JsonObject here) {
        o.addProperty("from_provider_to_loading", round(km(here, o.getAsJsonObject("from_location"))));
        if (o.has("to_location"))
            o.addProperty("from_provider_to_unloading", round(km(here, o.getAsJsonObject("to_location"))));
    }

    static String key(JsonObject o) {
        return o.getAsJsonObject("status").get("key").getAsString();
    }

    static void status(JsonObject o, String key) {
        JsonObject s = new JsonObject();
        s.addProperty("key", key);
        s.addProperty("label", STATUSES.get(key)[0]);
        s.addProperty("color_hex", STATUSES.get(key)[1]);
        o.add("status", s);
    }

    /** Whether the object's field holds that id. */
    static boolean is(JsonObject o, String field, int id) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && e.getAsInt() == id;
    }

    /** A place: its coordinates and its two address lines. */
    static JsonObject location(double lat, double lng, String address, String address2) {
        JsonObject l = new JsonObject();
        l.addProperty("lat", "" + lat);
        l.addProperty("lng", "" + lng);
        l.addProperty("address", address);
        l.addProperty("address2", address2);
        return l;
    }

    private JsonObject nearestCity(JsonObject place) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : b.catalogueArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            double km = km(place, c);
            if (km < bestKm) {
                bestKm = km;
                best = c;
            }
        }
        return best;
    }

    /** Great-circle distance in kilometres between two objects with lat and lng. */
    static double km(JsonObject p, JsonObject q) {
        return km(p.get("lat").getAsDouble(), p.get("lng").getAsDouble(), q.get("lat").getAsDouble(), q.get("lng").getAsDouble());
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
