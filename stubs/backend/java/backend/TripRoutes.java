// Orders and trips for the backend stand-in: orders come from customers (another app), through
// newOrder, which the start command and tests call as that app would; providers accept or reject
// them and move them through the trip's steps, which only go forward.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The order endpoints of providers/orders/... and the rates. An order's status key goes
 * pending → provider_accept → in_way → arrive → active_now → trip_end (roadside assistance ends
 * at arrive); a step asked out of this order is refused. Delivery is confirmed with the code sent
 * to the receiver when the order has one; the bill (totals) is computed when the trip ends.
 */
public final class TripRoutes {
    private static final Map<Backend, TripRoutes> ALL = new WeakHashMap<>();
    private static final double VAT = 0.15;
    private static final double COMMISSION = 0.10;

    private final Backend b;
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> rejectedBy = new LinkedHashMap<>();
    private final Map<Integer, String> receiverCodes = new LinkedHashMap<>();
    private int codeSeed = 4821;

    private TripRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        TripRoutes t = new TripRoutes(b);
        synchronized (ALL) {
            ALL.put(b, t);
        }
        b.authed("POST", "providers/orders/{id}/accept", t::accept);
        b.authed("POST", "providers/orders/{id}/reject", t::reject);
        b.authed("POST", "providers/orders/{id}/cancel", t::cancel);
        b.authed("POST", "providers/orders/{id}/go_to_user", req -> t.step(req, "provider_accept", "in_way"));
        b.authed("POST", "providers/orders/{id}/arrive", req -> t.step(req, "in_way", "arrive"));
        b.authed("POST", "providers/orders/{id}/star_trip", t::startTrip);
        b.authed("POST", "providers/orders/{id}/send_confirmation", t::sendConfirmation);
        b.authed("POST", "providers/orders/{id}/confirm_receive", t::confirmReceive);
        b.authed("POST", "providers/orders/{id}/end_trip", t::endTrip);
        b.authed("POST", "providers/orders/{id}/collect_amount", t::collectAmount);
        b.authed("GET", "providers/orders/current", t::current);
        b.authed("GET", "providers/orders/{id}", req -> t.view(t.mine(req), req.account));
        b.authed("GET", "owners/orders/{id}", req -> t.view(t.order(req), req.account));
        b.authed("GET", "providers/orders/{id}/print", t::print);
        b.route("GET", "invoices/{id}", t::invoicePdf);
        b.authed("POST", "providers/rates", req -> t.rate(req, null));
        b.authed("POST", "providers/rates/{rateId}", req -> t.rate(req, req.intParam("rateId")));
    }

    /** Constant.getOrderData() as this area answers it: the provider's own order, or an owner's. */
    static JsonObject orderData(Backend b, Backend.Request req) {
        TripRoutes t = of(b);
        return req.account.type.equals("owners") ? t.view(t.order(req), req.account) : t.view(t.mine(req), req.account);
    }

    private static TripRoutes of(Backend b) {
        synchronized (ALL) {
            TripRoutes t = ALL.get(b);
            if (t == null) throw new IllegalStateException("TripRoutes not registered");
            return t;
        }
    }

    // ---- what the customer's app and the tests use ----

    /**
     * A customer orders a trip, as the customer's app would. request may give: category_parent
     * (1 car services / winch, 2 goods, 3 furniture, 4 refrigerated; default 2),
     * roadside_assistance (0/1), transport_type ("inside" default, "between"), has_end_code (0/1,
     * default 1), is_order_owner_receiver (0/1, default 0), payment ("cash" default / "online"),
     * distance in km (default 12), and from_location / to_location objects. Returns the order as
     * the push message's data carries it (the JSON the app reads into OrderDetails).
     */
    public static JsonObject newOrder(Backend b, JsonObject request) {
        synchronized (b) {
            return of(b).create(request == null ? new JsonObject() : request).deepCopy();
        }
    }

    /** The order as the server holds it now (status, codes, totals), or null. */
    public static JsonObject order(Backend b, int id) {
        synchronized (b) {
            JsonObject o = of(b).orders.get(id);
            return o == null ? null : o.deepCopy();
        }
    }

    /** The code sent to the order's receiver (what the receiver reads from their message), or null. */
    public static String receiverCode(Backend b, int id) {
        synchronized (b) {
            return of(b).receiverCodes.get(id);
        }
    }

    private JsonObject create(JsonObject req) {
        int id = b.nextId();
        int parent = intOr(req, "category_parent", 2);
        boolean roadside = intOr(req, "roadside_assistance", 0) == 1;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("winch_id", 50000 + id);
        o.add("status", status("pending"));
        o.addProperty("created_at", System.currentTimeMillis() / 1000);
        o.add("from_location", req.has("from_location") ? req.get("from_location") : location("24.7136", "46.6753", "King Fahd Road", "Olaya"));
        String type = req.has("transport_type") ? req.get("transport_type").getAsString() : "inside";
        o.addProperty("transport_type", type);
        o.add("to_location", req.has("to_location") ? req.get("to_location") : location("24.7743", "46.7386", "Imam Saud Road", "Al Nakheel"));
        // An order inside a city names that city; one between cities names both.
        o.add("from_city", city(1, "Riyadh"));
        if (!type.equals("inside")) o.add("to_city", city(2, "Jeddah"));
        JsonObject firstParent = new JsonObject();
        firstParent.addProperty("id", parent);
        firstParent.addProperty("name", parentName(parent));
        JsonObject category = new JsonObject();
        category.addProperty("id", parent * 100 + 1);
        category.addProperty("name", roadside ? "Battery boost" : parentName(parent));
        category.addProperty("description", roadside ? "Jump start at the customer's place" : "");
        category.addProperty("is_roadside_assistance", roadside ? 1 : 0);
        category.add("first_parent", firstParent);
        o.add("category", category);
        if (parent == 2) {
            // A goods order: a dedicated vehicle without unloading workers, no extra questions.
            o.addProperty("service_type", "special");
            o.addProperty("has_unload_worker", 0);
            JsonObject goods = new JsonObject();
            goods.add("questions", new JsonArray());
            o.add("goods", goods);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", 7000 + id);
        user.addProperty("name", "Huda Alqahtani");
        user.addProperty("cc", "966");
        user.addProperty("mobile", "555000111");
        user.addProperty("rate", 4.5);
        o.add("user", user);
        JsonObject receiver = new JsonObject();
        receiver.addProperty("id", 8000 + id);
        receiver.addProperty("name", "Fahad Alotaibi");
        receiver.addProperty("cc", "966");
        receiver.addProperty("mobile", "555000222");
        o.add("receiver", receiver);
        o.addProperty("is_order_owner_receiver", intOr(req, "is_order_owner_receiver", 0));
        JsonObject method = new JsonObject();
        boolean online = req.has("payment") && req.get("payment").getAsString().equals("online");
        method.addProperty("id", online ? 2 : 1);
        method.addProperty("type", online ? "online" : "cash");
        JsonObject payment = new JsonObject();
        payment.add("main_method", method);
        o.add("payment", payment);
        double distance = req.has("distance") ? req.get("distance").getAsDouble() : 12;
        o.addProperty("estimated_distance", distance);
        o.addProperty("from_provider_to_loading", 3.2);
        o.addProperty("from_provider_to_unloading", round(3.2 + distance));
        o.addProperty("has_worker", 0);
        o.addProperty("has_end_code", intOr(req, "has_end_code", 1));
        o.addProperty("code_sent", 0);
        o.addProperty("is_receive_confirmed", 0);
        o.addProperty("is_external_invoices_skipped", 0);
        o.addProperty("is_money_collected", 0);
        o.addProperty("started_at", 0);
        o.addProperty("note", "");
        o.add("totals", new JsonArray());
        o.add("images", new JsonArray());
        o.add("external_invoices", new JsonArray());
        orders.put(id, o);
        rejectedBy.put(id, new HashSet<>());
        b.log("order " + id + " requested (category " + parent + (roadside ? ", roadside" : "") + ")");
        return o;
    }

    // ---- the endpoints ----

    private Object accept(Backend.Request req) {
        JsonObject o = order(req);
        if (!key(o).equals("pending") || o.has("provider_id"))
            throw new Backend.ApiError(422, "This order is no longer available.", "order_not_available");
        if (rejectedBy.get(id(o)).contains(req.account.id))
            throw new Backend.ApiError(422, "You have rejected this order.", "order_rejected");
        o.addProperty("provider_id", req.account.id);
        o.add("provider", req.account.data.deepCopy());
        o.add("status", status("provider_accept"));
        return view(o, req.account);
    }

    private Object reject(Backend.Request req) {
        JsonObject o = order(req);
        if (!key(o).equals("pending"))
            throw new Backend.ApiError(422, "This order is no longer available.", "order_not_available");
        rejectedBy.get(id(o)).add(req.account.id);
        return Backend.ok("The order was rejected.");
    }

    private Object cancel(Backend.Request req) {
        JsonObject o = mine(req);
        if (!List.of("provider_accept", "in_way", "arrive").contains(key(o)))
            throw new Backend.ApiError(422, "This order can't be cancelled now.", "cannot_cancel");
        o.addProperty("cancel_reason", req.field("reason"));
        o.add("status", status("provider_cancel"));
        return Backend.ok("The order was cancelled.");
    }

    private Object step(Backend.Request req, String from, String to) {
        JsonObject o = mine(req);
        requireStatus(o, from);
        o.add("status", status(to));
        return view(o, req.account);
    }

    private Object startTrip(Backend.Request req) {
        JsonObject o = mine(req);
        requireStatus(o, "arrive");
        if (isRoadside(o)) throw new Backend.ApiError(422, "A roadside service has no transport.", "wrong_status");
        JsonObject shipment = new JsonObject();
        for (Map.Entry<String, String> f : req.fields.entrySet())
            if (f.getKey().startsWith("shipments[")) shipment.addProperty(f.getKey().substring(10, f.getKey().length() - 1).replace("][", "."), f.getValue());
        JsonArray images = new JsonArray();
        for (Map.Entry<String, Backend.Upload> f : req.files.entrySet())
            if (f.getKey().startsWith("shipments[")) images.add(f.getKey() + ":" + f.getValue().fileName + " (" + f.getValue().data.length + " bytes)");
        if (shipment.has("type") && images.isEmpty())
            throw new Backend.ApiError(422, "Photos of the shipment are required.", "images_required");
        shipment.add("files", images);
        o.add("shipment", shipment);
        if (shipment.has("weight")) {
            o.addProperty("weight", shipment.get("weight").getAsString());
            o.addProperty("weight_suffix", shipment.has("weight_suffix") ? shipment.get("weight_suffix").getAsString() : "kg");
        }
        o.addProperty("started_at", System.currentTimeMillis() / 1000);
        o.add("status", status("active_now"));
        return view(o, req.account);
    }

    private Object sendConfirmation(Backend.Request req) {
        JsonObject o = mine(req);
        requireStatus(o, "active_now");
        if (o.get("has_end_code").getAsInt() != 1)
            throw new Backend.ApiError(422, "This order needs no receiver code.", "no_end_code");
        codeSeed = (codeSeed * 7 + 1931) % 9000;
        String code = String.valueOf(1000 + codeSeed);
        receiverCodes.put(id(o), code);
        o.addProperty("code_sent", 1);
        b.log("order " + id(o) + ": receiver code " + code + " sent to " + o.getAsJsonObject("receiver").get("mobile").getAsString());
        return view(o, req.account);
    }

    private Object confirmReceive(Backend.Request req) {
        JsonObject o = mine(req);
        requireStatus(o, "active_now");
        if (o.get("is_receive_confirmed").getAsInt() == 1)
            throw new Backend.ApiError(422, "The delivery is already confirmed.", "already_confirmed");
        if (o.get("has_end_code").getAsInt() == 1) {
            String sent = receiverCodes.get(id(o));
            if (sent == null) throw new Backend.ApiError(422, "Send the code to the receiver first.", "code_not_sent");
            String code = req.field("code");
            if (code == null || !code.trim().equals(sent))
                throw new Backend.ApiError(422, "The receiver code is wrong.", "wrong_code");
        }
        o.addProperty("is_receive_confirmed", 1);
        return view(o, req.account);
    }

    private Object endTrip(Backend.Request req) {
        JsonObject o = mine(req);
        boolean roadsideEnd = isRoadside(o) && key(o).equals("arrive");
        if (!roadsideEnd) {
            requireStatus(o, "active_now");
            if (o.get("is_receive_confirmed").getAsInt() != 1)
                throw new Backend.ApiError(422, "The receiver has not confirmed the delivery.", "receive_not_confirmed");
        }
        double external = 0;
        String total = req.field("external_invoices_total");
        if (total != null && !total.isBlank()) {
            try {
                external = Double.parseDouble(total.trim());
            } catch (NumberFormatException e) {
                throw new Backend.ApiError(422, "The external invoices total must be a number.");
            }
        }
        JsonArray invoices = new JsonArray();
        // the pictures are kept in the order itself, as data URLs the app's image loader shows
        for (Map.Entry<String, Backend.Upload> f : req.files.entrySet())
            invoices.add("data:" + (f.getValue().contentType != null ? f.getValue().contentType : "image/png") + ";base64,"
                    + java.util.Base64.getEncoder().encodeToString(f.getValue().data));
        if (external > 0 && invoices.isEmpty())
            throw new Backend.ApiError(422, "Photos of the external invoices are required.", "images_required");
        o.add("external_invoices", invoices);
        o.addProperty("is_external_invoices_skipped", invoices.isEmpty() ? 1 : 0);
        bill(o, external);
        o.add("status", status("trip_end"));
        return view(o, req.account);
    }

    /** The bill: a base fare and a rate per km by category, the external invoices, VAT, the commission. */
    private void bill(JsonObject o, double external) {
        int parent = o.getAsJsonObject("category").getAsJsonObject("first_parent").get("id").getAsInt();
        double base = isRoadside(o) ? 80 : parent == 1 ? 150 : parent == 2 ? 120 : parent == 3 ? 200 : 180;
        double perKm = isRoadside(o) ? 0 : parent == 4 ? 4 : 3;
        double subTotal = round(base + perKm * o.get("estimated_distance").getAsDouble());
        double tax = round(subTotal * VAT);
        double total = round(subTotal + tax + external);
        double commission = round(subTotal * COMMISSION);
        JsonArray totals = new JsonArray();
        totals.add(price("sub_total", subTotal));
        if (external > 0) totals.add(price("external_invoices", external));
        totals.add(price("tax", tax));
        totals.add(price("total", total));
        totals.add(price("winch_commission", commission));
        totals.add(price("net_profit", round(subTotal - commission)));
        o.add("totals", totals);
        o.addProperty("sub_total", subTotal);
        o.addProperty("total", total);
        o.addProperty("distance", o.get("estimated_distance").getAsDouble());
    }

    private Object collectAmount(Backend.Request req) {
        JsonObject o = mine(req);
        requireStatus(o, "trip_end");
        if (o.get("is_money_collected").getAsInt() == 1)
            throw new Backend.ApiError(422, "The amount was already collected.", "already_collected");
        if (o.getAsJsonObject("payment").getAsJsonObject("main_method").get("type").getAsString().equals("online"))
            throw new Backend.ApiError(422, "This order is paid online.", "online_payment");
        String amount = req.field("amount");
        double collected = o.get("total").getAsDouble();
        if (amount != null && !amount.isBlank()) {
            try {
                collected = Double.parseDouble(amount.trim());
            } catch (NumberFormatException e) {
                throw new Backend.ApiError(422, "The amount must be a number.");
            }
            if (collected < o.get("total").getAsDouble())
                throw new Backend.ApiError(422, "The amount is less than the order's total.", "amount_too_small");
        }
        o.addProperty("collected_amount", collected);
        o.addProperty("is_money_collected", 1);
        return view(o, req.account);
    }

    private Object current(Backend.Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject o : orders.values()) {
            if (!isMine(o, req.account)) continue;
            boolean open = List.of("provider_accept", "in_way", "arrive", "active_now").contains(key(o));
            boolean unrated = key(o).equals("trip_end") && !o.has("my_rate");
            if (open || unrated) list.add(view(o, req.account));
        }
        return list;
    }

    private Object print(Backend.Request req) {
        JsonObject o = mine(req);
        requireStatus(o, "trip_end");
        // The app reads the body as the invoice's URL.
        return new Backend.Reply(200, b.baseUrl() + "invoices/" + id(o) + ".pdf");
    }

    private Object invoicePdf(Backend.Request req) {
        String name = req.param("id");
        if (!name.endsWith(".pdf")) throw new Backend.ApiError(404, "Not found.");
        JsonObject o;
        try {
            o = orders.get(Integer.parseInt(name.substring(0, name.length() - 4)));
        } catch (NumberFormatException e) {
            o = null;
        }
        if (o == null || !key(o).equals("trip_end")) throw new Backend.ApiError(404, "Not found.");
        StringBuilder text = new StringBuilder("Invoice for order #" + o.get("winch_id").getAsString());
        for (JsonElement e : o.getAsJsonArray("totals")) {
            JsonObject p = e.getAsJsonObject();
            text.append("  ").append(p.get("code").getAsString()).append(": ").append(p.get("value").getAsString());
        }
        return new Backend.Reply(200, pdf(text.toString()));
    }

    private Object rate(Backend.Request req, Integer rateId) {
        JsonObject o = orders.get(parseId(req.require("order_id")));
        if (o == null || !isMine(o, req.account)) throw new Backend.ApiError(404, "Not found.");
        requireStatus(o, "trip_end");
        double stars;
        try {
            stars = Double.parseDouble(req.require("rate").trim());
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(422, "The rate must be between 1 and 5.");
        }
        if (stars < 1 || stars > 5 || stars != Math.floor(stars))
            throw new Backend.ApiError(422, "The rate must be between 1 and 5.");
        JsonObject rate;
        if (rateId == null) {
            if (o.has("my_rate")) throw new Backend.ApiError(422, "You already rated this customer.", "already_rated");
            rate = new JsonObject();
            rate.addProperty("id", b.nextId());
            rate.addProperty("customer", o.getAsJsonObject("user").get("name").getAsString());
            rate.addProperty("can_edit", true);
            o.add("my_rate", rate);
        } else {
            rate = o.has("my_rate") ? o.getAsJsonObject("my_rate") : null;
            if (rate == null || rate.get("id").getAsInt() != rateId) throw new Backend.ApiError(404, "Not found.");
        }
        rate.addProperty("rate", String.valueOf((int) stars));
        String comment = req.field("comment");
        if (comment != null) rate.addProperty("comment", comment);
        else rate.remove("comment");
        return rate;
    }

    // ---- helpers ----

    private JsonObject order(Backend.Request req) {
        JsonObject o = orders.get(req.intParam("id"));
        if (o == null) throw new Backend.ApiError(404, "Not found.");
        return o;
    }

    /** An order this provider took. */
    private JsonObject mine(Backend.Request req) {
        JsonObject o = order(req);
        if (!isMine(o, req.account)) throw new Backend.ApiError(403, "This order is not yours.", "not_your_order");
        return o;
    }

    private static boolean isMine(JsonObject o, Backend.Account account) {
        return o.has("provider_id") && o.get("provider_id").getAsInt() == account.id;
    }

    private JsonObject view(JsonObject o, Backend.Account account) {
        JsonObject v = o.deepCopy();
        v.remove("provider_id");
        v.remove("shipment");
        return v;
    }

    private static void requireStatus(JsonObject o, String expected) {
        if (!key(o).equals(expected))
            throw new Backend.ApiError(422, "The order's status doesn't allow this step.", "wrong_status");
    }

    private static boolean isRoadside(JsonObject o) {
        return o.getAsJsonObject("category").get("is_roadside_assistance").getAsInt() == 1;
    }

    private static String key(JsonObject o) {
        return o.getAsJsonObject("status").get("key").getAsString();
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(404, "Not found.");
        }
    }

    private static int intOr(JsonObject o, String name, int def) {
        return o.has(name) ? o.get(name).getAsInt() : def;
    }

    private static JsonObject status(String key) {
        JsonObject s = new JsonObject();
        s.addProperty("key", key);
        s.addProperty("label", key.replace('_', ' '));
        return s;
    }

    private static JsonObject location(String lat, String lng, String address, String address2) {
        JsonObject l = new JsonObject();
        l.addProperty("lat", lat);
        l.addProperty("lng", lng);
        l.addProperty("address", address);
        l.addProperty("address2", address2);
        return l;
    }

    private static JsonObject city(int id, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("name", name);
        return c;
    }

    private static String parentName(int parent) {
        switch (parent) {
            case 1: return "Car transport";
            case 3: return "Furniture moving";
            case 4: return "Refrigerated transport";
            default: return "Goods transport";
        }
    }

    private static JsonObject price(String code, double value) {
        JsonObject p = new JsonObject();
        p.addProperty("code", code);
        p.addProperty("value", String.format(Locale.ENGLISH, "%.2f", value));
        return p;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A one-page PDF showing the text. */
    private static String pdf(String text) {
        String safe = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 11 Tf 40 800 Td (" + safe + ") Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString();
    }
}
