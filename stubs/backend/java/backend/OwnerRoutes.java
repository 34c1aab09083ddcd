// Part of the stand-in for the app's REST server: what an owner does with the account and with the
// providers who work for it (profile, status, providers by status and service, adding a provider
// by phone with a confirmation code, removing one, a provider's status and status history), and
// an owner's employee acting for the owners it works for or registering a new one.
// Providers' status, switched by their owner or by themselves or made busy by an order, is kept in
// their status history and mirrored into the Realtime Database stand-in under
// providers/<firebase_uuid>, as the owner's live map reads it.
package backend;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public final class OwnerRoutes {

    private static final int PAGE = 10;

    private final Backend b;
    /** Provider account id -> its status changes, oldest first. */
    private final Map<Integer, List<JsonObject>> history = new HashMap<>();
    /** "ownerId:cc:mobile" -> the confirmation code sent for adding that provider. */
    private final Map<String, String> pendingCodes = new HashMap<>();
    /** Employee account id -> the owner accounts it works for. */
    private final Map<Integer, List<Backend.Account>> employers = new HashMap<>();
    /** Employee account id -> the phone (cc, mobile) it last asked for and works for no owner of. */
    private final Map<Integer, String[]> asked = new HashMap<>();
    private final Random random = new Random();
    private static final Map<Backend, OwnerRoutes> BY_BACKEND = new WeakHashMap<>();

    private OwnerRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        OwnerRoutes r = new OwnerRoutes(b);
        synchronized (BY_BACKEND) {
            BY_BACKEND.put(b, r);
        }
        b.authed("GET", "owners/profile", req -> r.profile(owner(req)));
        b.authed("POST", "owners/profile/update_status", req -> {
            Backend.Account owner = owner(req);
            owner.data.addProperty("is_online", onlineFlag(req));
            return r.profile(owner);
        });
        b.authed("POST", "owners/profile/update", r::updateProfile);
        b.authed("GET", "owners/providers", r::providers);
        b.authed("POST", "owners/providers/add", r::addProvider);
        b.authed("POST", "owners/providers/add/confirmation", r::confirmProvider);
        b.authed("GET", "owners/providers/{id}", req -> b.orders.counters(r.provider(req)));
        b.authed("DELETE", "owners/providers/{id}", r::removeProvider);
        b.authed("POST", "owners/providers/{id}/update_status", r::updateProviderStatus);
        b.authed("GET", "owners/providers/{id}/statuses_history", r::statusHistory);
        b.route("GET", "sa_country_cities", r::saudiCities);
        b.authed("GET", "owners/employees/owners_list", r::ownersList);
        b.authed("GET", "owners/employees/get_owner_token", r::ownerToken);
        b.authed("GET", "owners/employees/destroy_owner_token", r::destroyOwnerToken);
        b.authed("POST", "owners/employees/new_owner", r::newOwner);
    }

    private static OwnerRoutes of(Backend b) {
        synchronized (BY_BACKEND) {
            return BY_BACKEND.get(b);
        }
    }

    /**
     * The code last sent to the provider with this phone for joining the owner, as the log shows
     * it (a provider reads it in an SMS), or null.
     */
    public static String sentCode(Backend b, Backend.Account owner, String cc, String mobile) {
        OwnerRoutes r = of(b);
        synchronized (b) {
            return r.pendingCodes.get(owner.id + ":" + cc + ":" + mobile);
        }
    }

    /** Makes the employee (an owners account with employee_data) work for the owner. */
    public static void employ(Backend b, Backend.Account employee, Backend.Account owner) {
        OwnerRoutes r = of(b);
        synchronized (b) {
            r.employers.computeIfAbsent(employee.id, k -> new ArrayList<>()).add(owner);
        }
    }

    // ---- the owner ----

    private static Backend.Account owner(Backend.Request req) {
        if (!req.account.type.equals("owners")) throw new Backend.ApiError(403, "This action is for owners only.");
        return req.account;
    }

    private static int onlineFlag(Backend.Request req) {
        String v = req.require("is_online");
        if (!v.equals("0") && !v.equals("1")) throw new Backend.ApiError(422, "The is_online field must be 0 or 1.");
        return Integer.parseInt(v);
    }

    /** The owner's profile with the counters worked out from its providers and their orders. */
    private JsonObject profile(Backend.Account owner) {
        JsonObject out = b.orders.counters(owner);
        int online = 0, busy = 0, offline = 0;
        JsonArray categories = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (Backend.Account p : b.providersOf(owner)) {
            switch (status(p)) {
                case "online": online++; break;
                case "busy": busy++; break;
                default: offline++;
            }
            for (JsonElement c : p.data.getAsJsonArray("categories")) {
                int id = c.getAsJsonObject().get("id").getAsInt();
                if (seen.contains(id)) continue;
                seen.add(id);
                JsonObject category = new JsonObject();
                category.addProperty("id", id);
                category.add("name", c.getAsJsonObject().get("name"));
                categories.add(category);
            }
        }
        out.addProperty("providers_count", online + busy + offline);
        out.addProperty("online_providers", online);
        out.addProperty("busy_providers", busy);
        out.addProperty("offline_providers", offline);
        out.add("providers_categories", categories);
        return out;
    }

    private Object updateProfile(Backend.Request req) {
        Backend.Account owner = owner(req);
        String email = req.field("email");
        if (email != null) {
            if (!email.isBlank() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new Backend.ApiError(422, "The email must be a valid email address.");
            owner.data.addProperty("email", email.trim());
        }
        String cities = req.field("cities");
        if (cities != null) {
            List<String> ids = cityIds(cities);
            for (String id : ids)
                if (!knownCity(id)) throw new Backend.ApiError(422, "The selected cities are invalid.");
            owner.data.addProperty("cities", String.join(",", ids));
            owner.data.addProperty("cities_count", ids.size());
        }
        ServiceRoutes.update(b, owner, req);
        Backend.Upload avatar = req.files.get("avatar");
        if (avatar != null) {
            owner.data.addProperty("avatar", "uploads/" + owner.id + "/" + avatar.fileName);
            b.log("owner " + owner.id + " avatar: " + avatar.fileName + " (" + avatar.data.length + " bytes)");
        }
        return profile(owner);
    }

    private static List<String> cityIds(String cities) {
        List<String> ids = new ArrayList<>();
        for (String id : cities.split(",")) if (!id.isBlank()) ids.add(id.trim());
        return ids;
    }

    private boolean knownCity(String id) {
        for (JsonElement c : b.catalogueArray("cities"))
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        return false;
    }

    /**
     * Saudi Arabia with its cities (Constant.REGIONS_KSA); for a signed-in owner, the cities it
     * serves are flagged is_owner_city.
     */
    private Object saudiCities(Backend.Request req) {
        Backend.Account account = req.token == null ? null : b.account(req.token);
        List<String> mine = account != null && account.data.has("cities")
                ? cityIds(account.data.get("cities").getAsString()) : new ArrayList<>();
        JsonObject saudi = null;
        for (JsonElement c : b.catalogueArray("countries"))
            if (c.getAsJsonObject().get("country_code").getAsString().equals("SA")) saudi = c.getAsJsonObject();
        JsonArray cities = new JsonArray();
        for (JsonElement e : b.catalogueArray("cities")) {
            JsonObject city = e.getAsJsonObject();
            if (!city.get("country_id").equals(saudi.get("id"))) continue;
            city.addProperty("is_owner_city", mine.contains(city.get("id").getAsString()) ? 1 : 0);
            cities.add(city);
        }
        JsonObject country = new JsonObject();
        country.add("id", saudi.get("id"));
        country.add("name", saudi.get("name"));
        country.add("country_code", saudi.get("country_code"));
        country.add("cities", cities);
        JsonArray out = new JsonArray();
        out.add(country);
        return out;
    }

    // ---- the owner's providers ----

    /** "busy" while on a trip, else "online" or "offline". */
    private String status(Backend.Account provider) {
        if (!b.orders.current(provider).isEmpty()) return "busy";
        return provider.data.get("is_online").getAsInt() == 1 ? "online" : "offline";
    }

    private static boolean offers(Backend.Account provider, int categoryId) {
        for (JsonElement c : provider.data.getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("id").getAsInt() == categoryId) return true;
        return false;
    }

    private Object providers(Backend.Request req) {
        Backend.Account owner = owner(req);
        String status = req.field("status");
        String category = req.field("category_id");
        List<JsonObject> list = new ArrayList<>();
        for (Backend.Account p : b.providersOf(owner)) {
            if (status != null && !status.equals(status(p))) continue;
            if (category != null && !offers(p, Integer.parseInt(category))) continue;
            list.add(b.orders.counters(p));
        }
        return page(list, req.field("page"));
    }

    /** One page of the list: {"data":[...],"pagination":{"current_page":n,"last_page":m}}. */
    static JsonObject page(List<JsonObject> list, String pageField) {
        int page = pageField == null ? 1 : Integer.parseInt(pageField);
        int last = Math.max(1, (list.size() + PAGE - 1) / PAGE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) data.add(list.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("last_page", last);
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("pagination", pagination);
        return out;
    }

    /** The owner's provider with the path's id, or a 404. */
    private Backend.Account provider(Backend.Request req) {
        Backend.Account owner = owner(req);
        int id = req.intParam("id");
        for (Backend.Account p : b.providersOf(owner)) if (p.id == id) return p;
        throw new Backend.ApiError(404, "This provider is not one of your providers.");
    }

    /** Sends a code for adding the provider with this phone; the code is written to the log. */
    private Object addProvider(Backend.Request req) {
        Backend.Account owner = owner(req);
        String cc = req.require("cc");
        String mobile = req.require("mobile");
        Backend.Account provider = b.accountByPhone("providers", cc, mobile);
        if (provider == null) throw new Backend.ApiError(422, "No provider is registered with this mobile number.");
        if (provider.data.has("owner_id") && provider.data.get("owner_id").getAsInt() == owner.id)
            throw new Backend.ApiError(422, "This provider is already one of your providers.");
        String code = String.format("%04d", random.nextInt(10000));
        pendingCodes.put(owner.id + ":" + cc + ":" + mobile, code);
        b.log("add-provider code for +" + cc + mobile + ": " + code);
        return provider.data;
    }

    private Object confirmProvider(Backend.Request req) {
        Backend.Account owner = owner(req);
        String cc = req.require("cc");
        String mobile = req.require("mobile");
        String code = req.require("code");
        String key = owner.id + ":" + cc + ":" + mobile;
        if (!code.equals(pendingCodes.get(key))) throw new Backend.ApiError(422, "The code is not correct.");
        pendingCodes.remove(key);
        Backend.Account provider = b.accountByPhone("providers", cc, mobile);
        provider.data.addProperty("owner_id", owner.id);
        record(provider);
        return Backend.ok("The provider was added.");
    }

    private Object removeProvider(Backend.Request req) {
        Backend.Account provider = provider(req);
        provider.data.remove("owner_id");
        FirebaseDatabase.getInstance().getReference("providers")
                .child(provider.data.get("firebase_uuid").getAsString()).setValue(null);
        return Backend.ok("The provider was removed.");
    }

    private Object updateProviderStatus(Backend.Request req) {
        Backend.Account provider = provider(req);
        ProfileRoutes.switchOnline(provider, onlineFlag(req));
        record(provider);
        return b.orders.counters(provider);
    }

    /** A provider of an owner switched itself online or offline (ProfileRoutes). */
    static void switched(Backend b, Backend.Account provider) {
        if (provider.data.has("owner_id")) of(b).record(provider);
    }

    /**
     * An order made a provider of an owner busy or freed it (taken, assigned, cancelled, or left
     * once rated): recorded as its own switch is, when its status is no longer the last recorded.
     */
    static void orderMoved(Backend b, Backend.Account provider) {
        if (!provider.data.has("owner_id")) return;
        OwnerRoutes r = of(b);
        List<JsonObject> h = r.history.get(provider.id);
        if (h == null || !h.get(h.size() - 1).get("status").getAsString().equals(r.status(provider))) r.record(provider);
    }

    /** Adds the provider's present status to its history and to its Realtime Database node. */
    private void record(Backend.Account provider) {
        if (!provider.data.has("firebase_uuid") || provider.data.get("firebase_uuid").getAsString().isEmpty())
            provider.data.addProperty("firebase_uuid", "provider-" + provider.id);
        JsonObject entry = new JsonObject();
        entry.addProperty("status", status(provider));
        entry.addProperty("created_at", System.currentTimeMillis() / 1000);
        history.computeIfAbsent(provider.id, k -> new ArrayList<>()).add(entry);

        Map<String, Object> node = new HashMap<>();
        node.put("id", provider.id);
        node.put("owner_id", provider.data.get("owner_id").getAsInt());
        node.put("status", status(provider));
        node.put("first_parent", provider.data.get("first_parent").getAsString());
        List<String> categories = new ArrayList<>();
        for (JsonElement c : provider.data.getAsJsonArray("categories"))
            categories.add(c.getAsJsonObject().get("id").getAsString());
        node.put("categories", categories);
        FirebaseDatabase.getInstance().getReference("providers")
                .child(provider.data.get("firebase_uuid").getAsString()).updateChildren(node);
    }

    /** The last week's status changes, newest first, optionally of one status. */
    private Object statusHistory(Backend.Request req) {
        Backend.Account provider = provider(req);
        String status = req.field("status");
        long since = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : history.getOrDefault(provider.id, new ArrayList<>())) {
            if (e.get("created_at").getAsLong() < since) continue;
            if (status != null && !status.equals(e.get("status").getAsString())) continue;
            list.add(0, e);
        }
        return page(list, req.field("page"));
    }

    // ---- an owner's employee ----

    private List<Backend.Account> employersOf(Backend.Account employee) {
        JsonElement data = employee.data.get("employee_data");
        if (data == null || !data.isJsonObject() || data.getAsJsonObject().get("owners_app_access").getAsInt() != 1)
            throw new Backend.ApiError(403, "You have no access to the owners' accounts.");
        return employers.getOrDefault(employee.id, new ArrayList<>());
    }

    private Object ownersList(Backend.Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (Backend.Account o : employersOf(req.account)) list.add(o.data);
        return page(list, req.field("page"));
    }

    /**
     * Signs the employee in to one of its owners' accounts: that owner with a fresh token, or
     * without one while the owner awaits approval. A phone of no owner it works for is kept for
     * registering a new owner.
     */
    private Object ownerToken(Backend.Request req) {
        String cc = req.require("cc");
        String mobile = req.require("mobile");
        for (Backend.Account o : employersOf(req.account)) {
            if (o.data.get("cc").getAsString().equals(cc) && o.data.get("mobile").getAsString().equals(mobile)) {
                JsonObject out = o.data.deepCopy();
                if (o.data.get("is_verified").getAsInt() == 1) out.addProperty("token", b.issueToken(o));
                return out;
            }
        }
        asked.put(req.account.id, new String[]{cc, mobile});
        throw new Backend.ApiError(403, "You do not work for this account.");
    }

    /** The employee registers the owner of the phone it asked for, and works for it. */
    private Object newOwner(Backend.Request req) {
        List<Backend.Account> owners = employersOf(req.account);
        String[] phone = asked.get(req.account.id);
        if (phone == null) throw new Backend.ApiError(422, "Sign in with the new owner's mobile number first.");
        Backend.Account owner = AuthRoutes.newOwner(b, phone[0], phone[1], req);
        asked.remove(req.account.id);
        if (!owners.contains(owner)) owners.add(owner);
        employers.put(req.account.id, owners);
        return owner.data.deepCopy();
    }

    /** Ends the employee's session in an owner's account and hands back the employee. */
    private Object destroyOwnerToken(Backend.Request req) {
        String token = req.require("token");
        Backend.Account owner = b.account(token);
        if (owner == null || !employersOf(req.account).contains(owner))
            throw new Backend.ApiError(422, "This session is not one of your owners' sessions.");
        b.revokeToken(token);
        JsonObject out = req.account.data.deepCopy();
        out.addProperty("token", req.token);
        return out;
    }
}
