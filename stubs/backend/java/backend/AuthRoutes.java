// Stand-in for the app's REST server: sign-in by phone and code, password reset and change,
// registration of providers and owners, and the catalogue lists these screens read (services,
// nationalities, car makers).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * A code per sign-in request (written to the backend's log; no SMS), checked once; a wrong code is
 * refused. New phone numbers get a new, incomplete account. An account signs in with a token only
 * when it is complete and approved; otherwise the answer carries an updateToken, with which the
 * registration steps (register/update) fill the account in. A complete registration waits for
 * approval (is_verified 0). A provider's password is set through the reset and changed from the
 * profile with the current one.
 */
public final class AuthRoutes {
    private static final Map<Backend, AuthRoutes> ALL = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Backend b;
    /** "providers|966|500000001" -> the code sent last. */
    private final Map<String, String> codes = new HashMap<>();
    /** updateToken -> the account it may fill in. */
    private final Map<String, Backend.Account> updateTokens = new HashMap<>();
    /** account id -> the uploaded files of its registration, by form field name. */
    private final Map<Integer, Map<String, Backend.Upload>> uploads = new HashMap<>();
    /** account id -> its password (set through the reset, changed through the profile). */
    private final Map<Integer, String> passwords = new HashMap<>();

    private AuthRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        AuthRoutes r = new AuthRoutes(b);
        synchronized (ALL) {
            ALL.put(b, r);
        }
        for (String type : new String[]{"providers", "owners"}) {
            b.route("POST", type + "/auth/login_request", req -> r.sendCode(type, req));
            b.route("POST", type + "/auth/login", req -> r.login(type, req));
        }
        b.route("POST", "providers/auth/forget_password", req -> r.forgetPassword(req));
        b.route("POST", "providers/auth/verification/resend", req -> r.forgetPassword(req));
        b.route("POST", "providers/auth/reset_password", req -> r.resetPassword(req));
        b.authed("POST", "providers/profile/password", req -> r.changePassword(req));
        b.route("POST", "providers/auth/register/update", req -> r.updateProvider(req));
        b.route("POST", "owners/auth/register/update", req -> r.updateOwner(req));

        b.route("GET", "provider_categories", req -> ServiceRoutes.catalogueFor(b, req));
        b.route("GET", "nationalities", req -> b.catalogue("nationalities"));
        b.route("GET", "cars_companies", req -> b.catalogue("car_companies"));
    }

    // ---- for tests: what the log shows ----

    /** The code last sent to that phone for that account type, as the log shows it; null if none. */
    public static String lastCode(Backend b, String type, String cc, String mobile) {
        AuthRoutes r = of(b);
        synchronized (b) {
            return r.codes.get(key(type, cc, mobile));
        }
    }

    /** The files the account's registration uploaded, by form field name. */
    public static Map<String, Backend.Upload> uploads(Backend b, Backend.Account account) {
        AuthRoutes r = of(b);
        synchronized (b) {
            return new LinkedHashMap<>(r.uploads.getOrDefault(account.id, Map.of()));
        }
    }

    private static AuthRoutes of(Backend b) {
        synchronized (ALL) {
            return ALL.get(b);
        }
    }

    // ---- codes and sign-in ----

    private static String key(String type, String cc, String mobile) {
        return type + "|" + cc + "|" + mobile;
    }

    private static String mobile(Backend.Request req) {
        String mobile = req.require("mobile");
        if (!mobile.matches("\\d{6,12}")) throw new Backend.ApiError(422, "The mobile number is not valid.");
        return mobile;
    }

    private Object sendCode(String type, Backend.Request req) {
        String cc = req.require("cc"), mobile = mobile(req);
        String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        codes.put(key(type, cc, mobile), code);
        b.log("code for " + type + " +" + cc + " " + mobile + ": " + code);
        return Backend.ok(req.lang.equals("en") ? "The code has been sent." : "تم إرسال الرمز");
    }

    /** Takes the code sent to the phone (once); a wrong or missing one is refused. */
    private void checkCode(String type, String cc, String mobile, String code) {
        String sent = codes.get(key(type, cc, mobile));
        if (sent == null || !sent.equals(code))
            throw new Backend.ApiError(422, "The code is not correct.", "invalid_code");
        codes.remove(key(type, cc, mobile));
    }

    private Object login(String type, Backend.Request req) {
        String cc = req.require("cc"), mobile = mobile(req), code = req.require("code");
        checkCode(type, cc, mobile, code);
        Backend.Account account = b.accountByPhone(type, cc, mobile);
        if (account == null) account = newAccount(type, cc, mobile);
        String device = req.field("device_token");
        if (device != null) account.data.addProperty("device_token", device);
        return signInAnswer(account);
    }

    /** An account that has only its phone: its registration is still to come. */
    private Backend.Account newAccount(String type, String cc, String mobile) {
        JsonObject fields = new JsonObject();
        fields.addProperty("cc", cc);
        fields.addProperty("mobile", mobile);
        fields.addProperty("name", type.equals("owners") ? "Temp User" : "");
        fields.addProperty("first_name", "");
        fields.addProperty("last_name", "");
        fields.addProperty("email", "");
        fields.addProperty("is_verified", 0);
        fields.addProperty("profile_updated", false);
        fields.addProperty("invitation_code", "");
        Backend.Account account = b.createAccount(type, fields);
        b.log("new " + type + " account " + account.id + " for +" + cc + " " + mobile);
        return account;
    }

    /** Registered: providers with a driver nationality and a plate number, owners with a name of their own. */
    private static boolean registered(Backend.Account a) {
        if (a.type.equals("owners")) return !a.data.get("name").getAsString().equals("Temp User");
        JsonElement driver = a.data.get("driver"), vehicle = a.data.get("vehicle");
        return driver != null && driver.isJsonObject() && driver.getAsJsonObject().has("nationality")
                && vehicle != null && vehicle.isJsonObject() && vehicle.getAsJsonObject().has("plate_number");
    }

    private static boolean approved(Backend.Account a) {
        JsonElement v = a.data.get("is_verified");
        return v != null && v.getAsInt() == 1;
    }

    /** The account with a token when it is registered and approved, else with an updateToken. */
    private JsonObject signInAnswer(Backend.Account account) {
        JsonObject user = account.data.deepCopy();
        if (registered(account) && approved(account)) {
            user.addProperty("token", b.issueToken(account));
        } else {
            String update = UUID.randomUUID().toString().replace("-", "");
            updateTokens.put(update, account);
            user.addProperty("updateToken", update);
        }
        return user;
    }

    // ---- password reset and change ----

    private Backend.Account provider(Backend.Request req) {
        Backend.Account a = b.accountByPhone("providers", req.require("cc"), mobile(req));
        if (a == null) throw new Backend.ApiError(422, "No account has this mobile number.");
        return a;
    }

    private Object forgetPassword(Backend.Request req) {
        provider(req);
        return sendCode("reset", req);
    }

    /** action=check only checks the code (keeping it for the reset); otherwise the password is set. */
    private Object resetPassword(Backend.Request req) {
        Backend.Account a = provider(req);
        String cc = req.require("cc"), mobile = mobile(req), code = req.require("code");
        String sent = codes.get(key("reset", cc, mobile));
        if (sent == null || !sent.equals(code))
            throw new Backend.ApiError(422, "The code is not correct.", "invalid_code");
        if ("check".equals(req.field("action"))) return Backend.ok("The code is correct.");
        String password = newPassword(req.require("password"));
        codes.remove(key("reset", cc, mobile));
        passwords.put(a.id, password);
        return signInAnswer(a);
    }

    private static String newPassword(String password) {
        if (password.length() < 6) throw new Backend.ApiError(422, "The password must be at least 6 characters.");
        return password;
    }

    /** Constant.CHANGE_PASSWORD: the current password ("password") is checked, then new_password kept. */
    private Object changePassword(Backend.Request req) {
        if (!req.account.type.equals("providers")) throw new Backend.ApiError(403, "This action is unauthorized.");
        if (!req.require("password").equals(passwords.get(req.account.id)))
            throw new Backend.ApiError(422, "The current password is not correct.");
        passwords.put(req.account.id, newPassword(req.require("new_password")));
        return Backend.ok("The password was changed.");
    }

    // ---- registration ----

    private Backend.Account byUpdateToken(Backend.Request req, String type) {
        Backend.Account a = updateTokens.get(req.require("update_token"));
        if (a == null || !a.type.equals(type)) throw new Backend.ApiError(401, "Unauthenticated.");
        return a;
    }

    private void keepFiles(Backend.Account a, Backend.Request req) {
        Map<String, Backend.Upload> kept = uploads.computeIfAbsent(a.id, k -> new LinkedHashMap<>());
        for (Map.Entry<String, Backend.Upload> f : req.files.entrySet()) {
            if (f.getValue().data.length == 0) throw new Backend.ApiError(422, "The " + f.getKey() + " file is empty.");
            kept.put(f.getKey(), f.getValue());
        }
    }

    private void requireFiles(Backend.Request req, String... names) {
        for (String n : names)
            if (!req.files.containsKey(n)) throw new Backend.ApiError(422, "The " + n + " file is required.");
    }

    private static JsonObject object(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            parent.add(name, e);
        }
        return e.getAsJsonObject();
    }

    private JsonObject find(String section, String field, String value, String what) {
        for (JsonElement e : b.catalogueArray(section))
            if (e.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        throw new Backend.ApiError(422, "The selected " + what + " is invalid.");
    }

    /** Either the personal step (driver fields and pictures) or the vehicle step (vehicle fields and pictures). */
    private Object updateProvider(Backend.Request req) {
        Backend.Account a = byUpdateToken(req, "providers");
        JsonObject d = a.data;
        if (req.field("vehicle[plate_number]") != null) {
            String plate = req.require("vehicle[plate_number]");
            if (!plate.matches("[A-Z]{1,3}\\d{1,4}"))
                throw new Backend.ApiError(422, "The plate number is not valid.");
            requireFiles(req, "vehicle[front_img]", "vehicle[back_img]", "vehicle[insurance_img]", "vehicle[license_img]");
            JsonObject company = find("car_companies", "id", req.require("vehicle[company_id]"), "car company");
            JsonObject vehicle = object(d, "vehicle");
            vehicle.addProperty("year", req.require("vehicle[year]"));
            vehicle.addProperty("plate_number", plate);
            vehicle.add("company", company);
            keepFiles(a, req);
            d.addProperty("is_verified", 0);
        } else {
            String first = req.require("first_name"), last = req.require("last_name");
            JsonObject nationality = find("nationalities", "code", req.require("driver[nationality_code]"), "nationality");
            JsonObject city = find("cities", "id", req.require("driver[city_id]"), "city");
            req.require("categories");
            requireFiles(req, "driver[proof_img]", "driver[license_img]", "avatar");
            d.addProperty("first_name", first);
            d.addProperty("last_name", last);
            d.addProperty("name", first + " " + last);
            String email = req.field("email");
            if (email != null) d.addProperty("email", email.trim());
            JsonObject driver = object(d, "driver");
            driver.addProperty("national_id", req.require("driver[national_id]"));
            driver.add("nationality", nationality);
            JsonObject c = new JsonObject();
            c.addProperty("id", city.get("id").getAsString());
            c.addProperty("name", city.get("name").getAsString());
            driver.add("city", c);
            // the chosen services, kept as the profile update keeps them; the first one's main
            // service is the account's, roadside assistance being a car service (1)
            ServiceRoutes.update(b, a, req);
            JsonObject service = d.getAsJsonArray("categories").get(0).getAsJsonObject();
            int roadside = service.get("is_roadside_assistance").getAsInt();
            d.addProperty("first_parent", roadside == 1 ? 1 : service.get("first_parent").getAsInt());
            d.addProperty("is_roadside_assistance_provider", roadside);
            if (req.field("invitation_code") != null) d.addProperty("invited_by", req.field("invitation_code"));
            keepFiles(a, req);
        }
        b.log("registration of provider " + a.id + " updated");
        return a.data.deepCopy();
    }

    private Object updateOwner(Backend.Request req) {
        return registerOwner(byUpdateToken(req, "owners"), req);
    }

    /**
     * An owner's employee registers a new owner (owners/employees/new_owner) with the phone it
     * asked for: an account of its own, or the one that phone signed in with and never registered.
     */
    static Backend.Account newOwner(Backend b, String cc, String mobile, Backend.Request req) {
        AuthRoutes r = of(b);
        Backend.Account a = b.accountByPhone("owners", cc, mobile);
        if (a != null && registered(a)) throw new Backend.ApiError(422, "An owner is already registered with this mobile number.");
        if (a == null) a = r.newAccount("owners", cc, mobile);
        r.registerOwner(a, req);
        return a;
    }

    /** The owner's registration: its type, name, cities and documents; it then awaits approval. */
    private JsonObject registerOwner(Backend.Account a, Backend.Request req) {
        // the app sends the account type as its position: 1 transport_owner, 2 refrigerated_owner,
        // 3 transport_broker, 4 furniture_broker
        String[] types = {"transport_owner", "refrigerated_owner", "transport_broker", "furniture_broker"};
        String t = req.require("type");
        if (!t.matches("[1-4]")) throw new Backend.ApiError(422, "The selected type is invalid.");
        String type = types[Integer.parseInt(t) - 1];
        String name = req.require("name");
        String cities = req.require("cities");
        JsonObject d = a.data;
        if (type.equals("transport_owner") || type.equals("refrigerated_owner")) {
            d.addProperty("commercial_registration_id", req.require("commercial_registration_id"));
            requireFiles(req, "commercial_registration_document");
        }
        d.addProperty("name", name);
        d.addProperty("account_type", type);
        if (req.field("email") != null) d.addProperty("email", req.field("email"));
        if (req.field("tax_no") != null) d.addProperty("tax_no", req.field("tax_no"));
        List<String> ids = new ArrayList<>();
        for (String id : cities.split(",")) {
            find("cities", "id", id.trim(), "city");
            ids.add(id.trim());
        }
        // under the name the profile's update and the owner's cities list read
        d.addProperty("cities", String.join(",", ids));
        d.addProperty("cities_count", ids.size());
        d.addProperty("is_verified", 0);
        keepFiles(a, req);
        b.log("registration of owner " + a.id + " updated");
        return a.data.deepCopy();
    }

}
