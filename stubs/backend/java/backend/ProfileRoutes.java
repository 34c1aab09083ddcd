// Stand-in for the app's REST server, which can't be had here: the signed-in provider's own
// endpoints (profile, online status, profile update and push token, photo change request, account
// verification request) and the logout of providers and owners.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The profile the app reads is the account's data (Backend.Account.data, shaped like the app's User
 * model) with the counters Orders works out; these routes read and change it. Requests the staff decide on later (a new photo, account
 * verification) are kept in the account's data as "avatar_change_request" and
 * "verification_requested".
 */
final class ProfileRoutes {

    /** Fields a user may change through the profile update (device_token is the push token). */
    private static final List<String> EDITABLE = List.of("first_name", "last_name", "name", "email", "device_token");

    private ProfileRoutes() {
    }

    static void register(Backend b) {
        // Constant.getProfile() of a provider, read into User (an owner's is OwnerRoutes').
        b.authed("GET", "providers/profile", req -> profile(b, own(req), req));

        // Constant.CHANGE_STATUS: is_online "1" / "0", which an owner's provider's history and map
        // node record too; answers the profile.
        b.authed("POST", "providers/profile/update_status", req -> {
            Backend.Account account = own(req);
            String online = req.require("is_online");
            if (!online.equals("0") && !online.equals("1"))
                throw new Backend.ApiError(422, "The is_online field must be 0 or 1.");
            if (online.equals("1") && account.data.has("is_disabled") && account.data.get("is_disabled").getAsInt() == 1)
                throw new Backend.ApiError(422, "Your account is disabled.");
            if (online.equals("1")) ServiceRoutes.checkCanGoOnline(b, account);
            switchOnline(account, Integer.parseInt(online));
            OwnerRoutes.switched(b, account);
            return profile(b, account, req);
        });

        // Constant.getUpdateProfile() of a provider: the push token from MainActivity and the
        // profile's own fields; answers the profile.
        b.authed("POST", "providers/profile/update", req -> {
            Backend.Account account = own(req);
            for (String field : EDITABLE) {
                String value = req.field(field);
                if (value == null) continue;
                if (field.equals("email") && !value.isBlank() && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    throw new Backend.ApiError(422, "The email must be a valid email address.");
                account.data.addProperty(field, value.trim());
            }
            if (req.field("iban") != null) account.data.getAsJsonObject("driver").addProperty("iban", req.field("iban").trim());
            ServiceRoutes.update(b, account, req);
            return profile(b, account, req);
        });

        // Constant.REQUEST_CHANGE_IMAGE: multipart with the new photo under "avatar". The photo
        // stays the old one until the request is approved; answers the profile.
        b.authed("POST", "providers/profile/change_avatar_request", req -> {
            Backend.Account account = own(req);
            Backend.Upload avatar = req.files.get("avatar");
            if (avatar == null || avatar.data.length == 0)
                throw new Backend.ApiError(422, "The avatar field is required.");
            JsonObject request = new JsonObject();
            request.addProperty("file_name", avatar.fileName);
            request.addProperty("content_type", avatar.contentType);
            request.addProperty("size", avatar.data.length);
            account.data.add("avatar_change_request", request);
            return profile(b, account, req);
        });

        // Constant.REQUEST_ACCOUNT_VERIFY: one request per unverified account. A refusal comes as a
        // validation error ({"message": ...} without "status"), whose message the screen shows.
        b.authed("POST", "providers/profile/request_verification", req -> {
            Backend.Account account = own(req);
            if (flag(account, "is_verified"))
                return invalid("Your account is already verified.");
            if (flag(account, "verification_requested"))
                return invalid("Your verification request is already being reviewed.");
            account.data.addProperty("verification_requested", 1);
            return Backend.ok("Your verification request was sent.");
        });

        // Constant.getLogOut(): the token used ends here.
        b.authed("POST", "{type}/auth/logout", req -> {
            own(req);
            b.revokeToken(req.token);
            return Backend.ok("Logged out.");
        });
    }

    /** The token's account, which must be of the path's type ("providers" / "owners"). */
    private static Backend.Account own(Backend.Request req) {
        String type = req.param("type");
        if (type == null) type = req.path.substring(0, req.path.indexOf('/'));
        if (!type.equals(req.account.type)) throw new Backend.ApiError(403, "This action is unauthorized.");
        return req.account;
    }

    /**
     * The provider goes online (1) or offline (0), by its own switch or its owner's: the minutes it
     * spent online are added up in availability_minutes, the running time from online_since.
     */
    static void switchOnline(Backend.Account account, int online) {
        account.data.addProperty("availability_minutes", String.valueOf(minutesOnline(account)));
        account.data.remove("online_since");
        if (online == 1) account.data.addProperty("online_since", System.currentTimeMillis());
        account.data.addProperty("is_online", online);
    }

    /** The minutes the provider has been online, the time since it last went online included. */
    static double minutesOnline(Backend.Account account) {
        double minutes = account.data.get("availability_minutes").getAsDouble();
        JsonElement since = account.data.get("online_since");
        return since == null ? minutes : minutes + (System.currentTimeMillis() - since.getAsLong()) / 60000.0;
    }

    /** The account's fields with the counters and current trip worked out from its orders. */
    private static JsonObject profile(Backend b, Backend.Account account, Backend.Request req) {
        JsonObject out = b.orders.profile(account, req);
        out.remove("device_token");
        return out;
    }

    private static Backend.Reply invalid(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return Backend.reply(422, body);
    }

    private static boolean flag(Backend.Account account, String name) {
        JsonElement e = account.data.get(name);
        return e != null && !e.isJsonNull() && e.getAsInt() != 0;
    }
}
