// Orders and trips for the backend stand-in: orders come from customers (another app), through
// newOrder, which the start command and tests call as that app would; providers accept or reject
// them and move them through the trip's steps, which only go forward. The orders, these and the
// market's requests alike, are the one store Orders.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The order endpoints of providers/orders/... and the rates. An order's status key goes
 * pending → provider_accept → in_way → arrive → active_now → trip_end (roadside assistance ends
 * at arrive); a step asked out of this order is refused, and an order not ended yet may be
 * cancelled. Delivery is confirmed with the code sent to the receiver when the order has one; the
 * start keeps the transport document the provider filled in (served as a PDF); the bill (totals
 * and the provider's share) is computed when the trip ends.
 */
public final class TripRoutes {
    private static final double VAT = 0.15;
    private static final double COMMISSION = 0.10;

    private final Backend b;
    private int codeSeed = 4821;

    private TripRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        TripRoutes t = new TripRoutes(b);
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
        b.authed("GET", "providers/orders/{id}", req -> b.orders.view(t.mine(req), req));
        b.authed("GET", "owners/orders/{id}", req -> {
            JsonObject o = b.orders.find(req.intParam("id"));
            if (!b.orders.of(req.account).contains(o)) throw new Backend.ApiError(404, "Order not found.");
            return b.orders.view(o, req);
        });
        b.authed("GET", "providers/orders/{id}/print", t::print);
        b.route("GET", "invoices/{id}", req -> t.pdfFile(req, "totals"));
        b.route("GET", "transport_documents/{id}", req -> t.pdfFile(req, "shipment"));
        b.authed("POST", "providers/rates", req -> t.rate(req, null));
        b.authed("POST", "providers/rates/{rateId}", req -> t.rate(req, req.intParam("rateId")));
    }

    // ---- what the customer's app and the tests use ----

    /**
     * A customer orders a trip, as the customer's app would. request may give: category_parent
     * (1 car services / winch, 2 goods, 3 furniture, 4 refrigerated; default 2),
     * roadside_assistance (0/1) with category_id (a roadside service of the catalogue; default its
     * first), customer_name, from_location and to_location ({lat, lng, address,
     * address2}; by default two places in Riyadh), has_end_code (0/1, default 1),
     * is_order_owner_receiver (0/1, default 0), payment ("cash" default / "online"), for a
     * customer who ordered before, that order's customer_id, and, for an order made earlier,
     * created_at (Unix seconds), and pushed_to, the id of the provider whose push is answered.
     * Returns the order as the push message's data carries it (the JSON the app reads into
     * OrderDetails), with the distances from that provider's last reported position.
     */
    public static JsonObject newOrder(Backend b, JsonObject request) {
        synchronized (b) {
            JsonObject req = request == null ? new JsonObject() : request;
            JsonObject push = create(b, req).deepCopy();
            b.orders.rateCustomer(push);
            Backend.Account to = req.has("pushed_to") ? b.accountById(req.get("pushed_to").getAsInt()) : null;
            if (to != null && to.position != null) Orders.distances(push, to.position);
            return push;
        }
    }

    /** The order (a trip or a request) as the server holds it now (status, codes, totals, provider_id, offers), or null. */
    public static JsonObject order(Backend b, int id) {
        synchronized (b) {
            JsonObject o = b.orders.get(id);
            return o == null ? null : o.deepCopy();
        }
    }

    /** The code sent to the order's receiver (what the receiver reads from their message), or null. */
    public static String receiverCode(Backend b, int id) {
        synchronized (b) {
            JsonElement code = b.orders.find(id).get("receiver_code");
            return code == null ? null : code.getAsString();
        }
    }

    /** The customer rates the provider of a finished order (stars 1 to 5), as the customer's app would. */
    public static void rateProvider(Backend b, int orderId, int stars, String comment) {
        synchronized (b) {
            JsonObject o = b.orders.find(orderId);
            if (!Orders.key(o).equals("trip_end")) throw new IllegalStateException("order " + orderId + " is not finished");
            if (stars < 1 || stars > 5) throw new IllegalArgumentException("stars " + stars);
            JsonObject rate = new JsonObject();
            rate.addProperty("id", b.nextId());
            rate.addProperty("rate", String.valueOf(stars));
            rate.addProperty("comment", comment);
            rate.add("customer", o.getAsJsonObject("user").get("name"));
            rate.addProperty("can_edit", false);
            o.add("rate", rate);
        }
    }

    private static JsonObject create(Backend b, JsonObject req) {
        int parent = intOr(req, "category_parent", 2);
        boolean roadside = intOr(req, "roadside_assistance", 0) == 1;
        JsonObject firstParent = new JsonObject();
        firstParent.addProperty("id", parent);
        firstParent.addProperty("name", parentName(parent));
        JsonObject service = roadside ? roadsideService(b, req) : null;
        JsonObject category = new JsonObject();
        category.addProperty("id", roadside ? service.get("id").getAsInt() : parent * 100 + 1);
        category.addProperty("name", roadside ? service.get("name_en").getAsString() : parentName(parent));
        category.addProperty("description", roadside ? service.get("description_en").getAsString() : "");
        category.addProperty("is_roadside_assistance", roadside ? 1 : 0);
        category.add("first_parent", firstParent);
        JsonObject user = new JsonObject();
        user.addProperty("name", req.has("customer_name") ? req.get("customer_name").getAsString() : "Huda Alqahtani");
        user.addProperty("avatar", "");
        user.addProperty("cc", "966");
        user.addProperty("mobile", "555000111");
        JsonObject o = b.orders.add("pending", category, user,
                req.has("from_location") ? req.getAsJsonObject("from_location") : Orders.location(24.7136, 46.6753, "King Fahd Road", "Olaya"),
                req.has("to_location") ? req.getAsJsonObject("to_location") : Orders.location(24.7743, 46.7386, "Imam Saud Road", "Al Nakheel"));
        int id = o.get("id").getAsInt();
        user.addProperty("id", intOr(req, "customer_id", 7000 + id));
        if (req.has("created_at")) o.add("created_at", req.get("created_at"));
        if (parent == 2) {
            // A goods order: a dedicated vehicle without unloading workers, no extra questions.
            o.addProperty("service_type", "special");
            o.addProperty("has_unload_worker", 0);
            JsonObject goods = new JsonObject();
            goods.add("questions", new JsonArray());
            o.add("goods", goods);
        }
        JsonObject receiver = new JsonObject();
        receiver.addProperty("id", 8000 + id);
        receiver.addProperty("name", "Fahad Alotaibi");
        receiver.addProperty("cc", "966");
        receiver.addProperty("mobile", "555000222");
        o.add("receiver", receiver);
        o.addProperty("is_order_owner_receiver", intOr(req, "is_order_owner_receiver", 0));
        if (req.has("payment") && req.get("payment").getAsString().equals("online")) {
            JsonObject method = o.getAsJsonObject("payment").getAsJsonObject("main_method");
            method.addProperty("id", 2);
            method.addProperty("type", "online");
        }
        o.addProperty("has_end_code", intOr(req, "has_end_code", 1));
        o.addProperty("note", "");
        // pushed to the providers online now
        JsonArray offered = new JsonArray();
        for (Backend.Account a : b.accounts())
            if (a.type.equals("providers") && a.data.get("is_online").getAsInt() == 1) offered.add(a.id);
        o.add("offered_to", offered);
        b.log("order " + id + " requested (category " + parent + (roadside ? ", roadside" : "") + ")");
        return o;
    }

    // ---- the endpoints ----

    private Object accept(Backend.Request req) {
        JsonObject o = b.orders.find(req.intParam("id"));
        if (!Orders.key(o).equals("pending") || o.has("provider_id"))
            throw new Backend.ApiError(422, "This order is no longer available.", "order_not_available");
        offered(o, req.account);
        if (o.has("rejected_by") && o.getAsJsonArray("rejected_by").contains(new JsonPrimitive(req.account.id)))
            throw new Backend.ApiError(422, "You have rejected this order.", "order_rejected");
        o.addProperty("provider_id", req.account.id);
        Orders.status(o, "provider_accept");
        OwnerRoutes.orderMoved(b, req.account);
        return b.orders.view(o, req);
    }

    private Object reject(Backend.Request req) {
        JsonObject o = b.orders.find(req.intParam("id"));
        if (!Orders.key(o).equals("pending"))
            throw new Backend.ApiError(422, "This order is no longer available.", "order_not_available");
        offered(o, req.account);
        if (!o.has("rejected_by")) o.add("rejected_by", new JsonArray());
        o.getAsJsonArray("rejected_by").add(req.account.id);
        return Backend.ok("The order was rejected.");
    }

    /** The chat's option (MessageViewModel): cancel_reason, for an order taken and not ended yet. */
    private Object cancel(Backend.Request req) {
        JsonObject o = mine(req);
        String reason = req.require("cancel_reason");
        if (!Orders.CURRENT.contains(Orders.key(o)))
            throw new Backend.ApiError(422, "This order can no longer be cancelled.", "cannot_cancel");
        o.addProperty("cancel_reason", reason);
        Orders.status(o, "canceled");
        OwnerRoutes.orderMoved(b, req.account);
        return Backend.ok("The order was cancelled.");
    }

    private Object step(Backend.Request req, String from, String to) {
        JsonObject o = mine(req);
        requireStatus(o, from);
        Orders.status(o, to);
        return b.orders.view(o, req);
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
        o.addProperty("transportation_doc_pdf", b.baseUrl() + "transport_documents/" + id(o) + ".pdf");
        if (shipment.has("weight")) {
            o.addProperty("weight", shipment.get("weight").getAsString());
            o.addProperty("weight_suffix", shipment.has("weight_suffix") ? shipment.get("weight_suffix").getAsString() : "kg");
        }
        o.addProperty("started_at", System.currentTimeMillis() / 1000);
        Orders.status(o, "active_now");
        return b.orders.view(o, req);
    }

    private Object sendConfirmation(Backend.Request req) {
        JsonObject o = mine(req);
        requireStatus(o, "active_now");
        if (o.get("has_end_code").getAsInt() != 1)
            throw new Backend.ApiError(422, "This order needs no receiver code.", "no_end_code");
        codeSeed = (codeSeed * 7 + 1931) % 9000;
        String code = String.valueOf(1000 + codeSeed);
        o.addProperty("receiver_code", code);
        o.addProperty("code_sent", 1);
        JsonObject receiver = o.has("receiver") ? o.getAsJsonObject("receiver") : o.getAsJsonObject("user");
        b.log("order " + id(o) + ": receiver code " + code + " sent to " + receiver.get("mobile").getAsString());
        return b.orders.view(o, req);
    }

    private Object confirmReceive(Backend.Request req) {
        JsonObject o = mine(req);
        requireStatus(o, "active_now");
        if (o.get("is_receive_confirmed").getAsInt() == 1)
            throw new Backend.ApiError(422, "The delivery is already confirmed.", "already_confirmed");
        if (o.get("has_end_code").getAsInt() == 1) {
            if (!o.has("receiver_code")) throw new Backend.ApiError(422, "Send the code to the receiver first.", "code_not_sent");
            String code = req.field("code");
            if (code == null || !code.trim().equals(o.get("receiver_code").getAsString()))
                throw new Backend.ApiError(422, "The receiver code is wrong.", "wrong_code");
        }
        o.addProperty("is_receive_confirmed", 1);
        return b.orders.view(o, req);
    }

    private Object endTrip(Backend.Request req) {
        JsonObject o = mine(req);
        boolean roadsideEnd = isRoadside(o) && Orders.key(o).equals("arrive");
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
        Orders.status(o, "trip_end");
        return b.orders.view(o, req);
    }

    /**
     * The bill: the price agreed on a request, else a base fare and a rate per km by category; the
     * external invoices, VAT, the commission, the provider's share.
     */
    private void bill(JsonObject o, double external) {
        int parent = o.getAsJsonObject("category").getAsJsonObject("first_parent").get("id").getAsInt();
        double base = isRoadside(o) ? 80 : parent == 1 ? 150 : parent == 2 ? 120 : parent == 3 ? 200 : 180;
        double perKm = isRoadside(o) ? 0 : parent == 4 ? 4 : 3;
        double subTotal = o.has("agreed_cost") ? o.get("agreed_cost").getAsDouble() : Orders.round(base + perKm * o.get("estimated_distance").getAsDouble());
        double tax = Orders.round(subTotal * VAT);
        double total = Orders.round(subTotal + tax + external);
        double commission = Orders.round(subTotal * COMMISSION);
        JsonArray totals = new JsonArray();
        totals.add(price("sub_total", subTotal));
        if (external > 0) totals.add(price("external_invoices", external));
        totals.add(price("tax", tax));
        totals.add(price("total", total));
        totals.add(price("winch_commission", commission));
        totals.add(price("net_profit", Orders.round(subTotal - commission)));
        o.addProperty("provider_commission", Orders.round(subTotal - commission));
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
        return b.orders.view(o, req);
    }

    private Object current(Backend.Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject o : b.orders.current(req.account)) list.add(b.orders.view(o, req));
        return list;
    }

    private Object print(Backend.Request req) {
        JsonObject o = mine(req);
        requireStatus(o, "trip_end");
        // The app reads the body as the invoice's URL.
        return new Backend.Reply(200, b.baseUrl() + "invoices/" + id(o) + ".pdf");
    }

    /**
     * invoices/{id}.pdf, the bill of an ended trip (its "totals"), and transport_documents/{id}.pdf,
     * the transport document filled in at the start (its "shipment").
     */
    private Object pdfFile(Backend.Request req, String part) {
        String name = req.param("id");
        JsonObject o = name.endsWith(".pdf") ? b.orders.get(parseId(name.substring(0, name.length() - 4))) : null;
        if (o == null || !o.has(part) || (part.equals("totals") && !Orders.key(o).equals("trip_end")))
            throw new Backend.ApiError(404, "Not found.");
        StringBuilder text = new StringBuilder((part.equals("totals") ? "Invoice" : "Transport document") + " for order #" + o.get("winch_id").getAsString());
        if (part.equals("totals")) {
            for (JsonElement e : o.getAsJsonArray("totals")) {
                JsonObject p = e.getAsJsonObject();
                text.append("  ").append(p.get("code").getAsString()).append(": ").append(p.get("value").getAsString());
            }
        } else {
            for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("shipment").entrySet())
                if (f.getValue().isJsonPrimitive()) text.append("  ").append(f.getKey()).append(": ").append(f.getValue().getAsString());
        }
        return new Backend.Reply(200, pdf(text.toString()));
    }

    private Object rate(Backend.Request req, Integer rateId) {
        JsonObject o = b.orders.get(parseId(req.require("order_id")));
        if (o == null || !Orders.is(o, "provider_id", req.account.id)) throw new Backend.ApiError(404, "Not found.");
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
        // rated, the ended order is no longer one of the provider's current ones
        OwnerRoutes.orderMoved(b, req.account);
        return rate;
    }

    // ---- helpers ----

    /** An order this provider took. */
    private JsonObject mine(Backend.Request req) {
        JsonObject o = b.orders.find(req.intParam("id"));
        if (!Orders.is(o, "provider_id", req.account.id)) throw new Backend.ApiError(403, "This order is not yours.", "not_your_order");
        return o;
    }

    /** A provider that answers an order had it pushed. */
    private static void offered(JsonObject o, Backend.Account provider) {
        if (!o.getAsJsonArray("offered_to").contains(new JsonPrimitive(provider.id))) o.getAsJsonArray("offered_to").add(provider.id);
    }

    private static void requireStatus(JsonObject o, String expected) {
        if (!Orders.key(o).equals(expected))
            throw new Backend.ApiError(422, "The order's status doesn't allow this step.", "wrong_status");
    }

    private static boolean isRoadside(JsonObject o) {
        return Orders.is(o.getAsJsonObject("category"), "is_roadside_assistance", 1);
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


    /** The catalogue's roadside service that the request names (category_id), by default its first. */
    private static JsonObject roadsideService(Backend b, JsonObject req) {
        for (JsonElement s : b.catalogueArray("services"))
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("children")) {
                JsonObject c = e.getAsJsonObject();
                if (Orders.is(c, "is_roadside_assistance", 1) && (!req.has("category_id") || Orders.is(c, "id", req.get("category_id").getAsInt())))
                    return c;
            }
        throw new IllegalArgumentException("no roadside service " + req.get("category_id"));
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
