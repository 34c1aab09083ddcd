// Stand-in for the app's REST server, which can't be had here: each account's services (its
// categories, additional categories, goods answer, refrigerator types) and a provider's transport
// routes, and the rule that a provider lacking what its service needs can't go online.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The account's categories are kept in its data as "categories" (the service objects the app's User
 * reads), its additional categories as "has_additional_categories" plus the ids here, the goods
 * answer as "can_provide_workers". Refrigerator types and routes are kept here per account id.
 * Lists come in as ids joined by commas ("3,7" or "3, 7").
 */
public final class ServiceRoutes {

    /** The top-level service of the roadside assistance services. */
    private static final int ROADSIDE = 9999;
    /** first_parent of refrigerated transport. */
    private static final int REFRIGERATED = 4;

    private static final Map<Backend, ServiceRoutes> ALL = new WeakHashMap<>();

    private final Backend b;
    private final Map<Integer, Set<Integer>> additional = new HashMap<>();
    private final Map<Integer, Set<Integer>> refrigerator = new HashMap<>();
    private final Map<Integer, Routes> routes = new HashMap<>();

    /** A provider's transport routes: inside its city (0 / 1), and city ids between and outside. */
    private static final class Routes {
        int inside;
        Set<String> between = new LinkedHashSet<>();
        Set<String> outside = new LinkedHashSet<>();
    }

    private ServiceRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        ServiceRoutes r = new ServiceRoutes(b);
        synchronized (ALL) {
            ALL.put(b, r);
        }
        // Constant.ADDITIONAL_CATEGORIES: the roadside services a provider may add, with its own
        // marked (provider_has_category 1).
        b.authed("GET", "providers/additional_categories", req ->
                r.marked(r.roadsideServices(), r.additional.getOrDefault(provider(req).id, Set.of())));
        // Constant.OWNER_MY_SERVICES: the main services, the owner's marked.
        b.authed("GET", "owner_categories", req -> {
            Backend.Account owner = req.account;
            if (!owner.type.equals("owners")) throw new Backend.ApiError(403, "This action is for owners only.");
            JsonArray main = new JsonArray();
            for (JsonElement e : b.catalogueArray("services")) {
                JsonObject s = e.getAsJsonObject();
                s.add("children", new JsonArray());
                main.add(s);
            }
            return r.marked(main, categoryIds(owner));
        });
        // Constant.OWNERS_SHOW_ADDITIONAL_CATEGORIES: the additional categories one of the owner's
        // providers has chosen.
        b.authed("GET", "owners/providers/{id}/categories", req -> {
            if (!req.account.type.equals("owners")) throw new Backend.ApiError(403, "This action is for owners only.");
            int id = req.intParam("id");
            for (Backend.Account a : b.providersOf(req.account)) {
                if (a.id == id) {
                    Set<Integer> chosen = r.additional.getOrDefault(id, Set.of());
                    JsonArray out = new JsonArray();
                    for (JsonElement e : r.marked(r.roadsideServices(), chosen))
                        if (chosen.contains(e.getAsJsonObject().get("id").getAsInt())) out.add(e);
                    return out;
                }
            }
            throw new Backend.ApiError(404, "Not found.");
        });

        // Constant.MY_SERVICES_REFRIGERATOR: {"refrigerated": [...], "frozen": [...]}, or with
        // ?type= the one list; the provider's types marked.
        b.authed("GET", "providers/refrigerator_categories", req -> {
            Backend.Account p = provider(req);
            String type = req.field("type");
            if (type == null) return r.refrigeratorOf(p);
            if (!type.equals("refrigerated") && !type.equals("frozen"))
                throw new Backend.ApiError(422, "The type must be refrigerated or frozen.");
            return r.refrigeratorOf(p).get(type);
        });
        // "categories": the provider's whole choice of types (empty clears it); answers as GET.
        b.authed("POST", "providers/refrigerator_categories", req -> {
            Backend.Account p = provider(req);
            Set<Integer> known = new LinkedHashSet<>();
            for (JsonElement e : b.catalogueArray("refrigerator_categories")) known.add(e.getAsJsonObject().get("id").getAsInt());
            String sent = req.field("categories");
            if (sent == null) throw new Backend.ApiError(422, "The categories field is required.");
            Set<Integer> chosen = ids(sent);
            if (!known.containsAll(chosen)) throw new Backend.ApiError(422, "The selected categories are invalid.");
            r.refrigerator.put(p.id, chosen);
            return r.refrigeratorOf(p);
        });

        // Constant.TRANSPORT_ROUTES: {"inside": 0|1, "between": [cities], "outside": [cities]}.
        b.authed("GET", "providers/transport_routes", req -> r.routesOf(provider(req)));
        // Either can_transport_inside (0 / 1), or city_type (between / outside) with its cities,
        // which replace that list (Saudi cities between, other countries' outside).
        b.authed("POST", "providers/transport_routes", req -> {
            Backend.Account p = provider(req);
            Routes routes = r.routes.computeIfAbsent(p.id, k -> new Routes());
            String inside = req.field("can_transport_inside");
            String type = req.field("city_type");
            if (inside != null) {
                if (!inside.equals("0") && !inside.equals("1"))
                    throw new Backend.ApiError(422, "The can_transport_inside field must be 0 or 1.");
                routes.inside = Integer.parseInt(inside);
            } else if ("between".equals(type) || "outside".equals(type)) {
                String sent = req.field("cities");
                if (sent == null) throw new Backend.ApiError(422, "The cities field is required.");
                Set<String> chosen = new LinkedHashSet<>();
                for (Integer id : ids(sent)) chosen.add(String.valueOf(id));
                Set<String> allowed = new LinkedHashSet<>();
                for (JsonElement e : r.cities(type.equals("between"))) allowed.add(e.getAsJsonObject().get("id").getAsString());
                if (!allowed.containsAll(chosen)) throw new Backend.ApiError(422, "The selected cities are invalid.");
                if (type.equals("between")) routes.between = chosen;
                else routes.outside = chosen;
            } else {
                throw new Backend.ApiError(422, "The city_type must be between or outside.");
            }
            return r.routesOf(p);
        });
        // Constant.COUNTRIES: the countries outside Saudi Arabia with their cities.
        b.route("GET", "countries", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.catalogueArray("countries")) {
                JsonObject country = e.getAsJsonObject();
                if (country.get("country_code").getAsString().equals("SA")) continue;
                JsonObject c = new JsonObject();
                c.add("id", country.get("id"));
                c.add("name", country.get("name"));
                c.add("country_code", country.get("country_code"));
                JsonArray cities = new JsonArray();
                for (JsonElement city : r.cities(false))
                    if (city.getAsJsonObject().remove("country_id").getAsInt() == country.get("id").getAsInt()) cities.add(city);
                c.add("cities", cities);
                out.add(c);
            }
            return out;
        });
    }

    // ---- used by the other routes ----

    /** provider_categories: the catalogue's services, those the token's account has chosen marked. */
    static JsonArray catalogueFor(Backend b, Backend.Request req) {
        JsonArray services = b.catalogueArray("services");
        Backend.Account account = req.token == null ? null : b.account(req.token);
        if (account == null) return services;
        Set<Integer> chosen = categoryIds(account);
        for (JsonElement e : services) {
            JsonObject s = e.getAsJsonObject();
            mark(s, chosen);
            for (JsonElement child : s.getAsJsonArray("children")) mark(child.getAsJsonObject(), chosen);
        }
        return services;
    }

    /**
     * The profile update's service fields: "categories", "additional_categories" (providers) and
     * "can_provide_workers" (0 / 1), each kept when sent.
     */
    static void update(Backend b, Backend.Account account, Backend.Request req) {
        ServiceRoutes r = of(b);
        String categories = req.field("categories");
        if (categories != null) {
            Set<Integer> chosen = ids(categories);
            if (chosen.isEmpty()) throw new Backend.ApiError(422, "Choose at least one service.");
            JsonArray kept = new JsonArray();
            for (JsonElement e : allServices(b)) if (chosen.remove(e.getAsJsonObject().get("id").getAsInt())) kept.add(e);
            if (!chosen.isEmpty()) throw new Backend.ApiError(422, "The selected categories are invalid.");
            account.data.add("categories", kept);
        }
        String more = req.field("additional_categories");
        if (more != null && account.type.equals("providers")) {
            Set<Integer> chosen = ids(more);
            Set<Integer> allowed = new LinkedHashSet<>();
            for (JsonElement e : r.roadsideServices()) allowed.add(e.getAsJsonObject().get("id").getAsInt());
            if (!allowed.containsAll(chosen)) throw new Backend.ApiError(422, "The selected categories are invalid.");
            r.additional.put(account.id, chosen);
            account.data.addProperty("has_additional_categories", chosen.isEmpty() ? 0 : 1);
        }
        String workers = req.field("can_provide_workers");
        if (workers != null) {
            if (!workers.equals("0") && !workers.equals("1"))
                throw new Backend.ApiError(422, "The can_provide_workers field must be 0 or 1.");
            account.data.addProperty("can_provide_workers", Integer.parseInt(workers));
        }
    }

    /**
     * Going online: a refrigerated transport provider needs a refrigerator type, and a transport
     * provider (goods, furniture, refrigerated: first_parent 2, 3, 4) a route.
     */
    static void checkCanGoOnline(Backend b, Backend.Account account) {
        ServiceRoutes r = of(b);
        int parent = account.data.has("first_parent") ? account.data.get("first_parent").getAsInt() : 0;
        if (parent == REFRIGERATED && r.refrigerator.getOrDefault(account.id, Set.of()).isEmpty())
            throw new Backend.ApiError(422, "Choose your refrigerated services first.", "you_dose_not_has_refrigerator_category");
        Routes routes = r.routes.get(account.id);
        if (parent >= 2 && parent <= 4 && (routes == null || routes.inside == 0 && routes.between.isEmpty() && routes.outside.isEmpty()))
            throw new Backend.ApiError(422, "Add your transport routes first.", "you_dose_not_has_transport_route");
    }

    // ---- for tests ----

    /** The account's refrigerator type ids. */
    public static Set<Integer> refrigeratorTypes(Backend b, Backend.Account account) {
        synchronized (b) {
            return new LinkedHashSet<>(of(b).refrigerator.getOrDefault(account.id, Set.of()));
        }
    }

    /** The account's additional category ids. */
    public static Set<Integer> additionalCategories(Backend b, Backend.Account account) {
        synchronized (b) {
            return new LinkedHashSet<>(of(b).additional.getOrDefault(account.id, Set.of()));
        }
    }

    /** The provider's routes as "inside=1 between=[1, 2] outside=[]". */
    public static String routes(Backend b, Backend.Account account) {
        synchronized (b) {
            Routes r = of(b).routes.getOrDefault(account.id, new Routes());
            return "inside=" + r.inside + " between=" + r.between + " outside=" + r.outside;
        }
    }

    // ---- helpers ----

    private static ServiceRoutes of(Backend b) {
        synchronized (ALL) {
            return ALL.get(b);
        }
    }

    private static Backend.Account provider(Backend.Request req) {
        if (!req.account.type.equals("providers")) throw new Backend.ApiError(403, "This action is for providers only.");
        return req.account;
    }

    /** "3,7" or "3, 7" to {3, 7}; "" to {}. */
    private static Set<Integer> ids(String list) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String part : list.split(",")) {
            if (part.isBlank()) continue;
            try {
                out.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw new Backend.ApiError(422, "The list must hold ids separated by commas.");
            }
        }
        return out;
    }

    private static Set<Integer> categoryIds(Backend.Account account) {
        Set<Integer> out = new LinkedHashSet<>();
        if (account.data.has("categories") && account.data.get("categories").isJsonArray())
            for (JsonElement e : account.data.getAsJsonArray("categories")) out.add(e.getAsJsonObject().get("id").getAsInt());
        return out;
    }

    private static void mark(JsonObject service, Set<Integer> chosen) {
        service.addProperty("provider_has_category", chosen.contains(service.get("id").getAsInt()) ? 1 : 0);
    }

    private JsonArray marked(JsonArray services, Set<Integer> chosen) {
        for (JsonElement e : services) mark(e.getAsJsonObject(), chosen);
        return services;
    }

    /** Every service and sub-service of the catalogue, without their children. */
    private static List<JsonElement> allServices(Backend b) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : b.catalogueArray("services")) {
            JsonObject s = e.getAsJsonObject();
            JsonArray children = s.getAsJsonArray("children");
            s.add("children", new JsonArray());
            out.add(s);
            for (JsonElement child : children) out.add(child);
        }
        return out;
    }

    private JsonArray roadsideServices() {
        for (JsonElement e : b.catalogueArray("services"))
            if (e.getAsJsonObject().get("id").getAsInt() == ROADSIDE) return e.getAsJsonObject().getAsJsonArray("children");
        return new JsonArray();
    }

    private JsonObject refrigeratorOf(Backend.Account account) {
        Set<Integer> chosen = refrigerator.getOrDefault(account.id, Set.of());
        JsonObject out = new JsonObject();
        out.add("refrigerated", new JsonArray());
        out.add("frozen", new JsonArray());
        for (JsonElement e : b.catalogueArray("refrigerator_categories")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("provider_has_category", chosen.contains(t.get("id").getAsInt()) ? 1 : 0);
            out.getAsJsonArray(t.getAsJsonObject("type").get("key").getAsString()).add(t);
        }
        return out;
    }

    /** The catalogue's cities in Saudi Arabia (or outside it), each with country_id. */
    private JsonArray cities(boolean saudi) {
        int sa = -1;
        for (JsonElement e : b.catalogueArray("countries"))
            if (e.getAsJsonObject().get("country_code").getAsString().equals("SA")) sa = e.getAsJsonObject().get("id").getAsInt();
        JsonArray out = new JsonArray();
        for (JsonElement e : b.catalogueArray("cities")) {
            JsonObject city = e.getAsJsonObject();
            if ((city.get("country_id").getAsInt() == sa) != saudi) continue;
            JsonObject x = new JsonObject();
            x.addProperty("id", city.get("id").getAsString());
            x.add("name", city.get("name"));
            x.add("lat", city.get("lat"));
            x.add("lng", city.get("lng"));
            x.add("country_id", city.get("country_id"));
            out.add(x);
        }
        return out;
    }

    private JsonObject routesOf(Backend.Account account) {
        Routes routes = this.routes.getOrDefault(account.id, new Routes());
        JsonObject out = new JsonObject();
        out.addProperty("inside", routes.inside);
        out.add("between", pick(cities(true), routes.between));
        out.add("outside", pick(cities(false), routes.outside));
        return out;
    }

    private static JsonArray pick(JsonArray cities, Set<String> ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cities) {
            JsonObject city = e.getAsJsonObject();
            if (!ids.contains(city.get("id").getAsString())) continue;
            city.remove("country_id");
            out.add(city);
        }
        return out;
    }
}
