// Stand-in for the app's REST server: the wallet and payment endpoints (see Backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oppwa.mobile.connect.provider.PaymentService;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The wallet: each account's balance (account.data "current_balance") and points ("points")
 * change only through what the account asks: a card top-up the payment service confirms, a valid
 * coupon (once per account), points turned into cash at the configured rate, a withdrawal request
 * and an owner's transfer to a customer. A bank transfer is a request for review and changes
 * nothing. Every change is listed as a transaction of the account, newest first, filtered by type
 * and date. Saved cards are the registrations the payment service confirmed.
 */
public final class WalletRoutes {
    private static final Map<Backend, WalletRoutes> ALL = new WeakHashMap<>();
    private static final String[] TYPES = {"providers", "owners"};

    private final Backend backend;
    private final Map<Integer, List<JsonObject>> transactions = new HashMap<>();
    private final Map<Integer, List<JsonObject>> cards = new HashMap<>();
    private final Map<Integer, Set<String>> usedCoupons = new HashMap<>();
    /** Card top-ups by the payment service's resource path: account id, amount, payment method; removed once credited. */
    private final Map<String, Object[]> topUps = new HashMap<>();
    private final List<JsonObject> bankTransfers = new ArrayList<>();
    /** Customers' (the other app's users) balances by "cc mobile". */
    private final Map<String, Double> customers = new LinkedHashMap<>();

    private WalletRoutes(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend b) {
        WalletRoutes w = new WalletRoutes(b);
        synchronized (ALL) {
            ALL.put(b, w);
        }
        // Constant.BANKS_ACCOUNTS / BANKS, read without a token.
        b.route("GET", "banks_accounts", req -> b.catalogue("bank_accounts"));
        b.route("GET", "banks", req -> b.catalogue("banks"));
        b.authed("POST", "coupons", w::coupon);
        b.authed("POST", "providers/transactions/points_to_cash", w::pointsToCash);
        b.authed("POST", "amount_transfers", w::transferToCustomer);
        b.authed("GET", "payments/add_amount/{type}", w::topUpStatus);
        for (String type : TYPES) {
            b.authed("GET", type + "/payment_cards", req -> w.cardsOf(req.account));
            b.authed("DELETE", type + "/payment_cards/{id}", w::deleteCard);
            b.authed("GET", type + "/payment_cards/checkout_id", w::cardCheckout);
            b.authed("POST", type + "/payment_cards", w::saveCard);
            b.authed("POST", type + "/transactions/top_up", w::topUpCheckout);
            b.authed("POST", type + "/transactions/bank_transfer", w::bankTransfer);
            b.authed("POST", type + "/transactions/withdraw", w::withdraw);
            b.authed("GET", type + "/transactions", w::report);
        }
    }

    /** The wallet state of that backend. */
    public static WalletRoutes of(Backend b) {
        synchronized (ALL) {
            return ALL.get(b);
        }
    }

    // ---- what tests and the start command read or set up ----

    public double balance(Backend.Account a) {
        synchronized (backend) {
            return a.data.get("current_balance").getAsDouble();
        }
    }

    public int points(Backend.Account a) {
        synchronized (backend) {
            return a.data.get("points").getAsInt();
        }
    }

    /** A copy of the account's transactions, newest first. */
    public List<JsonObject> transactions(Backend.Account a) {
        synchronized (backend) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : list(transactions, a.id)) out.add(t.deepCopy());
            return out;
        }
    }

    /** The bank transfers sent for review, oldest first (fields as sent, "receipt" the file's size). */
    public List<JsonObject> bankTransfers() {
        synchronized (backend) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : bankTransfers) out.add(t.deepCopy());
            return out;
        }
    }

    /** A customer of the other app with that phone (as its sign-up would make one), with balance 0. */
    public void addCustomer(String cc, String mobile) {
        synchronized (backend) {
            customers.putIfAbsent(cc + " " + mobile, 0.0);
        }
    }

    /** The customer's balance, or null when there is no such customer. */
    public Double customerBalance(String cc, String mobile) {
        synchronized (backend) {
            return customers.get(cc + " " + mobile);
        }
    }

    // ---- balance and transactions ----

    private static <T> List<T> list(Map<Integer, List<T>> map, int id) {
        return map.computeIfAbsent(id, k -> new ArrayList<>());
    }

    private static double amount(Backend.Request req, String name) {
        String v = req.require(name);
        double d;
        try {
            d = Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(422, "The " + name + " must be a number.");
        }
        if (!(d > 0)) throw new Backend.ApiError(422, "The " + name + " must be more than 0.");
        return d;
    }

    /** Adds amount (negative: takes it) to the balance, rounded to halalas (two decimals), and lists it as a transaction. */
    private JsonObject book(Backend.Account a, double amount, String typeKey, String paymentMethodKey) {
        double after = Orders.round(a.data.get("current_balance").getAsDouble() + amount);
        a.data.addProperty("current_balance", String.valueOf(after));
        JsonObject t = new JsonObject();
        t.addProperty("id", backend.nextId());
        t.addProperty("amount", amount);
        t.addProperty("type_key", typeKey);
        t.addProperty("payment_method_key", paymentMethodKey);
        t.addProperty("type_label", typeKey);
        t.addProperty("created_at", System.currentTimeMillis() / 1000);
        t.addProperty("balance_after_amount", after);
        list(transactions, a.id).add(0, t);
        return t;
    }

    private double config(String key) {
        return backend.catalogue("configs").getAsJsonObject().get(key).getAsDouble();
    }

    // ---- coupons and points ----

    private JsonObject findCoupon(String code) {
        for (JsonElement e : backend.catalogueArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equalsIgnoreCase(code)) return c;
        }
        return null;
    }

    /** action "check": the coupon's answer (valid or why not); "apply": adds a fixed coupon's value once. */
    private Object coupon(Backend.Request req) {
        String code = req.require("code");
        String action = req.require("action");
        JsonObject c = findCoupon(code);
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        String reason = null;
        if (c == null) reason = "This coupon code does not exist.";
        else if (usedCoupons.computeIfAbsent(req.account.id, k -> new HashSet<>()).contains(c.get("code").getAsString()))
            reason = "You have already used this coupon.";
        else if (c.get("expire_at").getAsLong() != 0 && c.get("expire_at").getAsLong() < System.currentTimeMillis() / 1000)
            reason = "This coupon has expired.";
        if (c != null) {
            out.addProperty("coupon_value", c.get("value").getAsString());
            out.addProperty("coupon_value_type", c.get("value_type").getAsString());
            out.addProperty("expire_at", c.get("expire_at").getAsLong());
        }
        out.addProperty("is_valid", reason == null);
        if (reason != null) out.addProperty("not_valid_reason", reason);
        if (action.equals("check")) return out;
        if (!action.equals("apply")) throw new Backend.ApiError(422, "The action must be check or apply.");
        if (reason != null) throw new Backend.ApiError(422, reason);
        if (!c.get("value_type").getAsString().equals("fixed"))
            throw new Backend.ApiError(422, "This coupon is a discount on orders; it cannot be added to the wallet.");
        usedCoupons.computeIfAbsent(req.account.id, k -> new HashSet<>()).add(c.get("code").getAsString());
        book(req.account, c.get("value").getAsDouble(), "top_up", "coupon_code");
        return out;
    }

    /** Turns whole blocks of the configured points count into the configured amount each. */
    private Object pointsToCash(Backend.Request req) {
        int count = (int) config("provider_minimum_transfer_points_count");
        double amount = config("provider_minimum_transfer_points_amount");
        int points = req.account.data.get("points").getAsInt();
        if (points < count) throw new Backend.ApiError(422, "You need at least " + count + " points to convert them.");
        int blocks = points / count;
        req.account.data.addProperty("points", points - blocks * count);
        book(req.account, blocks * amount, "top_up", "rewards");
        return req.account.data;
    }

    // ---- withdrawals, bank transfers and owners' transfers ----

    private void covered(Backend.Account a, double amount) {
        if (amount > a.data.get("current_balance").getAsDouble())
            throw new Backend.ApiError(422, "Your balance does not cover this amount.");
    }

    /** A withdrawal request by bank (holder_name, bank_id, iban) or STC Pay (cc, mobile); the amount is taken at once. */
    private Object withdraw(Backend.Request req) {
        double amount = amount(req, "amount");
        double minimum = config("minimum_withdraw_amount");
        if (amount < minimum) throw new Backend.ApiError(422, "The smallest amount you can withdraw is " + minimum + ".");
        covered(req.account, amount);
        String iban = null;
        if (req.field("mobile") != null) {
            String mobile = req.require("mobile");
            if (!mobile.matches("[0-9]{8,10}")) throw new Backend.ApiError(422, "The mobile is not valid.");
            req.require("cc");
            req.require("holder_name");
        } else {
            req.require("holder_name");
            iban = req.require("iban").replace(" ", "");
            if (!iban.matches("SA[0-9]{22}")) throw new Backend.ApiError(422, "The iban is not a valid Saudi IBAN.");
            String bankId = req.require("bank_id");
            boolean known = false;
            for (JsonElement e : backend.catalogueArray("banks"))
                known |= e.getAsJsonObject().get("id").getAsString().equals(bankId);
            if (!known) throw new Backend.ApiError(422, "The selected bank is not valid.");
        }
        JsonObject t = book(req.account, -amount, "withdraw", req.field("mobile") != null ? "stc" : "bank_transfer");
        if (iban != null) t.addProperty("iban", iban);
        return Backend.ok("Your withdrawal request was received.");
    }

    /** A transfer into one of the app's bank accounts, sent with its receipt for review. */
    private Object bankTransfer(Backend.Request req) {
        String accountId = req.require("bank_account_id");
        boolean known = false;
        for (JsonElement e : backend.catalogueArray("bank_accounts"))
            known |= e.getAsJsonObject().get("id").getAsString().equals(accountId);
        if (!known) throw new Backend.ApiError(422, "The selected bank account is not valid.");
        double amount = amount(req, "amount");
        String sender = req.require("sender_name");
        Backend.Upload receipt = req.files.get("receipt_img");
        if (receipt == null || receipt.data.length == 0) throw new Backend.ApiError(422, "The receipt img field is required.");
        JsonObject t = new JsonObject();
        t.addProperty("account_id", req.account.id);
        t.addProperty("bank_account_id", accountId);
        t.addProperty("sender_name", sender);
        t.addProperty("amount", amount);
        t.addProperty("receipt", receipt.data.length);
        bankTransfers.add(t);
        return Backend.ok("Your bank transfer was received and will be reviewed.");
    }

    /** An owner sends part of the balance to a customer (user_mobile "+cc number"). */
    private Object transferToCustomer(Backend.Request req) {
        if (!req.account.type.equals("owners")) throw new Backend.ApiError(403, "Only owners can transfer balance.");
        String[] phone = req.require("user_mobile").replace("+", "").trim().split("\\s+");
        if (!req.require("user_type").equals("user")) throw new Backend.ApiError(422, "The user type is not valid.");
        double amount = amount(req, "amount");
        String key = phone.length == 2 ? phone[0] + " " + phone[1].replaceFirst("^0", "") : null;
        if (key == null || !customers.containsKey(key)) throw new Backend.ApiError(422, "No user has this mobile number.");
        covered(req.account, amount);
        customers.put(key, customers.get(key) + amount);
        JsonObject t = book(req.account, -amount, "user_transfer_balance", "cash");
        t.addProperty("transfer_to_mobile", "+" + key);
        return Backend.ok("The balance was transferred.");
    }

    // ---- saved cards and card top-ups ----

    private JsonArray cardsOf(Backend.Account a) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list(cards, a.id)) out.add(c.deepCopy());
        return out;
    }

    private Object deleteCard(Backend.Request req) {
        int id = req.intParam("id");
        if (!list(cards, req.account.id).removeIf(c -> c.get("id").getAsInt() == id))
            throw new Backend.ApiError(404, "Not found.");
        return cardsOf(req.account);
    }

    private static JsonObject checkout(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("checkout_id", id);
        o.addProperty("checkout_type", "payment");
        return o;
    }

    private static String cardType(Backend.Request req) {
        String type = req.require("card_type");
        if (!type.equals("credit_card") && !type.equals("mada")) throw new Backend.ApiError(422, "The card type is not valid.");
        return type;
    }

    /** A checkout for registering a card (no amount). */
    private Object cardCheckout(Backend.Request req) {
        cardType(req);
        return checkout(PaymentService.openCheckout(null));
    }

    /** Saves the card the payment service registered for that checkout. */
    private Object saveCard(Backend.Request req) {
        String type = cardType(req);
        Map<String, String> r = PaymentService.result(req.require("resourcePath"));
        if (r == null || !"success".equals(r.get("result")) || r.get("registrationId") == null)
            throw new Backend.ApiError(422, "The card was not saved: the payment service did not register it.");
        for (JsonObject c : list(cards, req.account.id))
            if (c.get("registration_id").getAsString().equals(r.get("registrationId"))) return c.deepCopy();
        JsonObject card = new JsonObject();
        card.addProperty("id", backend.nextId());
        card.addProperty("type", type);
        card.addProperty("brand", r.get("brand"));
        card.addProperty("registration_id", r.get("registrationId"));
        JsonObject data = new JsonObject();
        for (String k : new String[]{"bin", "last4Digits", "holder", "expiryMonth", "expiryYear"}) data.addProperty(k, r.get(k));
        card.add("card_data", data);
        list(cards, req.account.id).add(card);
        return card.deepCopy();
    }

    /** A checkout for topping up amount with one of the account's saved cards. */
    private Object topUpCheckout(Backend.Request req) {
        double amount = amount(req, "amount");
        String type = cardType(req);
        String registration = req.require("registration_id");
        req.require("cvv");
        JsonObject card = null;
        for (JsonObject c : list(cards, req.account.id))
            if (c.get("registration_id").getAsString().equals(registration)) card = c;
        if (card == null) throw new Backend.ApiError(422, "This card is not one of your saved cards.");
        String id = PaymentService.openCheckout(String.valueOf(amount), registration);
        String brand = card.get("brand").getAsString().toLowerCase();
        String method = type.equals("mada") ? "mada" : brand.equals("master") ? "master_card" : "visa";
        topUps.put("/v1/checkouts/" + id + "/payment", new Object[]{req.account.id, amount, method});
        return checkout(id);
    }

    /** Credits a card top-up once the payment service reports it paid; answers the account. */
    private Object topUpStatus(Backend.Request req) {
        String path = req.require("resourcePath");
        Object[] t = topUps.get(path);
        if (t == null || (int) t[0] != req.account.id) throw new Backend.ApiError(404, "No such payment.");
        Map<String, String> r = PaymentService.result(path);
        if (r == null || !"success".equals(r.get("result")))
            throw new Backend.ApiError(422, "The payment was not completed; your balance did not change.");
        topUps.remove(path);
        book(req.account, (double) t[1], "top_up", (String) t[2]);
        return req.account.data;
    }

    // ---- the report ----

    private static boolean typeMatches(JsonObject t, String typeKey) {
        if (typeKey == null) return true;
        String key = t.get("type_key").getAsString();
        switch (typeKey) {
            case "up":
                return key.equals("top_up");
            case "withdraw":
                return key.equals("withdraw");
            case "down":
                return !key.equals("top_up") && !key.equals("withdraw") && t.get("amount").getAsDouble() < 0;
            default:
                return false;
        }
    }

    private static boolean dateMatches(JsonObject t, Backend.Request req) {
        String date = req.query.get("date");
        if (date == null || date.equals("all")) return true;
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = java.time.Instant.ofEpochSecond(t.get("created_at").getAsLong()).atZone(zone).toLocalDate();
        LocalDate today = LocalDate.now(zone);
        switch (date) {
            case "day":
                return day.equals(today);
            case "week":
                return !day.isBefore(today.minusDays(6));
            case "month":
                return !day.isBefore(today.minusMonths(1).plusDays(1));
            case "year":
                return !day.isBefore(today.minusYears(1).plusDays(1));
            case "custom":
                try {
                    LocalDate from = LocalDate.parse(req.query.get("from")), to = LocalDate.parse(req.query.get("to"));
                    return !day.isBefore(from) && !day.isAfter(to);
                } catch (RuntimeException e) {
                    throw new Backend.ApiError(422, "The from and to dates must look like 2024-03-05.");
                }
            default:
                throw new Backend.ApiError(422, "The date filter is not valid.");
        }
    }

    /** The account's (or, for an owner, one of its providers') transactions, 10 a page. */
    private Object report(Backend.Request req) {
        Backend.Account whose = req.account;
        String providerId = req.query.get("provider_id");
        if (providerId != null) {
            whose = null;
            for (Backend.Account a : backend.accounts())
                if (a.type.equals("providers") && String.valueOf(a.id).equals(providerId)
                        && a.data.has("owner_id") && a.data.get("owner_id").getAsInt() == req.account.id) whose = a;
            if (whose == null) throw new Backend.ApiError(404, "No such provider.");
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject t : list(transactions, whose.id))
            if (typeMatches(t, req.query.get("type_key")) && dateMatches(t, req)) matching.add(t);
        int perPage = 10;
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(req.query.getOrDefault("page", "1")));
        } catch (NumberFormatException ignored) {
        }
        int last = Math.max(1, (matching.size() + perPage - 1) / perPage);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) data.add(matching.get(i).deepCopy());
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("last_page", last);
        pagination.addProperty("total", matching.size());
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("pagination", pagination);
        return out;
    }
}
