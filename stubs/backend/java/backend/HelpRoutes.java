// Stand-in for the app's REST server (see Backend): the help screens' endpoints — FAQ and content
// pages from the catalogue, complaints with their pictures (served back as the chat's files are)
// and feedback, contact-us messages — and the order history, revenue and ratings of a provider or
// an owner, and a customer's ratings, taken from the one store of orders.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class HelpRoutes {

    private static final Map<Backend, HelpRoutes> ALL = new WeakHashMap<>();

    private static final int PAGE_SIZE = 10;

    private final Backend backend;
    /** Complaints, oldest first: id, account_id, title, body, images, is_closed, close_reason, is_done, is_happy, created_at. */
    final List<JsonObject> reports = new ArrayList<>();
    /** Contact-us messages as sent, with the attachment names. */
    final List<JsonObject> messages = new ArrayList<>();

    private HelpRoutes(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend b) {
        HelpRoutes h = new HelpRoutes(b);
        synchronized (ALL) {
            ALL.put(b, h);
        }
        // Constant.FAQS and Constant.TERMS_AND_CONDITIONS / PRIVACY_AND_POLICY / ACCOUNT_VERIFY_PAGE, read without a token
        b.route("GET", "faqs", req -> b.catalogue("faqs"));
        b.route("GET", "pages/{name}", req -> {
            JsonElement page = b.catalogue("pages").getAsJsonObject().get(req.param("name"));
            if (page == null) throw new Backend.ApiError(404, "Not found.");
            return page;
        });
        // Constant.GET_REPORTS (list and new complaint) and Constant.REPORT_FEEDBACK
        b.authed("GET", "reports", req -> h.page(h.reportsOf(req.account), req));
        b.authed("POST", "reports", h::addReport);
        b.authed("POST", "reports/{id}/done", h::feedback);
        // Constant.CONTACT_US, with or without a signed-in user
        b.route("POST", "contact", h::contact);
        // Constant.getMyOrders() / OWNERS_SHOW_PROVIDER_ORDER, getRevenue(), getRates() / OWNER_RATES
        for (String type : new String[]{"providers", "owners"}) {
            b.authed("GET", type + "/orders", req -> {
                List<JsonObject> views = new ArrayList<>();
                for (JsonObject o : h.filter(h.ordersOf(req), req, h.statusFilter(req.field("status")))) views.add(b.orders.view(o, req));
                return h.page(views, req);
            });
            b.authed("GET", type + "/orders/revenue", h::revenue);
            b.authed("GET", type + "/rates", h::rates);
        }
        // Constant.USER_RATES: a customer's ratings (user_id), as the chat's rating link shows them
        b.authed("GET", "users/rates", h::customerRates);
    }

    /** The help routes of a running backend. */
    public static HelpRoutes of(Backend b) {
        synchronized (ALL) {
            return ALL.get(b);
        }
    }

    // ---- what support staff do (tests call these) ----

    /** Support closes a complaint with its reason; the user may then say whether it was solved. */
    public void closeReport(int reportId, String reason) {
        synchronized (backend) {
            JsonObject r = report(reportId);
            r.addProperty("is_closed", 1);
            r.addProperty("close_reason", reason);
        }
    }

    public List<JsonObject> reports() {
        synchronized (backend) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : reports) out.add(r.deepCopy());
            return out;
        }
    }

    public List<JsonObject> messages() {
        synchronized (backend) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : messages) out.add(m.deepCopy());
            return out;
        }
    }

    // ---- complaints ----

    private List<JsonObject> reportsOf(Backend.Account account) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = reports.size() - 1; i >= 0; i--) {
            JsonObject r = reports.get(i);
            if (r.get("account_id").getAsInt() == account.id) out.add(r);
        }
        return out;
    }

    private Object addReport(Backend.Request req) throws IOException {
        String body = req.require("body");
        JsonObject r = new JsonObject();
        int id = backend.nextId();
        r.addProperty("id", id);
        r.addProperty("account_id", req.account.id);
        // the app sends only the note; its first line is the complaint's title
        r.addProperty("title", body.split("\n", 2)[0]);
        r.addProperty("body", body);
        JsonArray images = new JsonArray();
        for (Map.Entry<String, Backend.Upload> f : req.files.entrySet()) {
            if (!f.getKey().startsWith("images[")) continue;
            if (f.getValue().data.length == 0) throw new Backend.ApiError(422, "The " + f.getKey() + " file is empty.");
            images.add(NotificationRoutes.serve(backend, "reports/" + id + "/" + backend.nextId(), f.getValue()));
        }
        r.add("images", images);
        r.addProperty("is_closed", 0);
        r.add("close_reason", null);
        r.addProperty("is_done", 0);
        r.addProperty("created_at", System.currentTimeMillis() / 1000);
        reports.add(r);
        return r;
    }

    private Object feedback(Backend.Request req) {
        JsonObject r = report(req.intParam("id"));
        if (r.get("account_id").getAsInt() != req.account.id) throw new Backend.ApiError(404, "Not found.");
        String happy = req.require("is_happy");
        if (!happy.equals("0") && !happy.equals("1")) throw new Backend.ApiError(422, "The is_happy field must be 0 or 1.");
        if (r.get("is_closed").getAsInt() != 1) throw new Backend.ApiError(422, "The complaint is still open.");
        if (r.get("is_done").getAsInt() == 1) throw new Backend.ApiError(422, "Feedback was already given.");
        r.addProperty("is_done", 1);
        r.addProperty("is_happy", Integer.parseInt(happy));
        return Backend.ok("Thank you for your feedback.");
    }

    private JsonObject report(int id) {
        for (JsonObject r : reports) if (r.get("id").getAsInt() == id) return r;
        throw new Backend.ApiError(404, "Not found.");
    }

    // ---- contact us ----

    private Object contact(Backend.Request req) {
        JsonObject m = new JsonObject();
        for (String f : new String[]{"name", "email", "cc", "mobile", "body"}) m.addProperty(f, req.require(f));
        if (!m.get("email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Backend.ApiError(422, "The email must be a valid email address.");
        m.addProperty("type", req.field("type"));
        Backend.Account sender = req.token == null ? null : backend.account(req.token);
        if (sender != null) m.addProperty("account_id", sender.id);
        JsonArray attachments = new JsonArray();
        for (Map.Entry<String, Backend.Upload> f : req.files.entrySet())
            if (f.getKey().startsWith("attachments[")) attachments.add(f.getValue().fileName);
        m.add("attachments", attachments);
        messages.add(m);
        return Backend.ok("Your message has been sent.");
    }

    // ---- orders, revenue, rates ----

    /** The account's orders, newest made first: a provider's own, or an owner's (one provider's with provider_id). */
    private List<JsonObject> ordersOf(Backend.Request req) {
        String providerId = req.account.type.equals("owners") ? req.field("provider_id") : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : backend.orders.of(req.account))
            if (providerId == null || (o.has("provider_id") && o.get("provider_id").getAsString().equals(providerId))) out.add(o);
        return out;
    }

    /** "previous": every order taken but not cancelled; "canceled"; "current": in progress. */
    private Set<String> statusFilter(String status) {
        if (status == null) throw new Backend.ApiError(422, "The status field is required.");
        switch (status) {
            case "previous":
                return Set.of("provider_accept", "in_way", "arrive", "active_now", "trip_end");
            case "canceled":
                return Set.of("canceled");
            case "current":
                return Orders.CURRENT;
            default:
                throw new Backend.ApiError(422, "The selected status is invalid.");
        }
    }

    /**
     * The orders in those statuses made in the asked period: date absent or "all", "day" (today),
     * "week" (the last 7 days), "month" (the last 30 days), "custom" (from .. to, yyyy-MM-dd, both
     * days included); and of one service with category_id (0, which the provider's filter sends
     * before a service is chosen, means every service).
     */
    private List<JsonObject> filter(List<JsonObject> list, Backend.Request req, Set<String> statuses) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        LocalDate from = null, to = today;
        String date = req.field("date");
        if (date != null) switch (date) {
            case "all":
                break;
            case "day":
                from = today;
                break;
            case "week":
                from = today.minusDays(6);
                break;
            case "month":
                from = today.minusDays(29);
                break;
            case "custom":
                from = day(req, "from");
                to = day(req, "to");
                if (to.isBefore(from)) throw new Backend.ApiError(422, "The to date must be on or after the from date.");
                break;
            default:
                throw new Backend.ApiError(422, "The selected date is invalid.");
        }
        String category = req.field("category_id");
        if ("0".equals(category)) category = null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (!statuses.contains(Orders.key(o))) continue;
            LocalDate made = Instant.ofEpochSecond(o.get("created_at").getAsLong()).atZone(zone).toLocalDate();
            if (from != null && (made.isBefore(from) || made.isAfter(to))) continue;
            if (category != null && !o.getAsJsonObject("category").get("id").getAsString().equals(category)) continue;
            out.add(o);
        }
        return out;
    }

    private static LocalDate day(Backend.Request req, String field) {
        try {
            return LocalDate.parse(req.require(field));
        } catch (DateTimeParseException e) {
            throw new Backend.ApiError(422, "The " + field + " date is invalid.");
        }
    }

    private Object revenue(Backend.Request req) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : filter(ordersOf(req), req, Set.of("trip_end"))) {
            JsonObject r = new JsonObject();
            for (String f : new String[]{"id", "winch_id", "created_at", "transport_type", "from_city", "to_city", "provider_commission"})
                r.add(f, o.get(f));
            items.add(r);
        }
        return page(items, req);
    }

    /** The ratings customers gave the provider's finished orders (an owner's: all its providers', or one's). */
    private Object rates(Backend.Request req) {
        if (req.account.type.equals("providers")) {
            String asked = req.field("provider_id");
            if (asked != null && !asked.equals(String.valueOf(req.account.id))) throw new Backend.ApiError(403, "Forbidden.");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : ordersOf(req)) if (o.has("rate")) items.add(o.getAsJsonObject("rate"));
        return page(items, req);
    }

    /** The ratings the providers gave the customer for its finished orders, newest first, each with its provider's name. */
    private Object customerRates(Backend.Request req) {
        String user = req.require("user_id");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : backend.orders.ratedCustomer(user)) {
            JsonObject rate = o.getAsJsonObject("my_rate").deepCopy();
            rate.add("customer", backend.accountById(o.get("provider_id").getAsInt()).data.get("name"));
            items.add(0, rate);
        }
        return page(items, req);
    }

    // ---- helpers ----

    /** {"data":[...one page...],"pagination":{"current_page","last_page","per_page","total"}}. */
    private JsonObject page(List<JsonObject> items, Backend.Request req) {
        int page;
        try {
            page = req.field("page") == null ? 1 : Integer.parseInt(req.field("page"));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(422, "The page must be a number.");
        }
        if (page < 1) throw new Backend.ApiError(422, "The page must be at least 1.");
        int last = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            JsonObject item = items.get(i).deepCopy();
            item.remove("account_id");
            data.add(item);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("last_page", last);
        pagination.addProperty("per_page", PAGE_SIZE);
        pagination.addProperty("total", items.size());
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("pagination", pagination);
        return out;
    }
}
