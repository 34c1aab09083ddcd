// Stand-in for the app's REST server (see Backend): the notifications of each account with their
// read state and unread count, the chat's file uploads and the complaints' pictures (kept in memory
// and served back by URL) and the chat's push notification to the customer of the order the chat
// is about (an order of the one store, Orders).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Routes:
 * <ul>
 * <li>GET {type}/notifications?page=n: the account's notifications, newest first (so each day's
 * are together), ten a page, as {"data":[...],"pagination":{current_page,last_page}}.</li>
 * <li>POST {type}/notifications/{id}/read: marks one of the account's notifications read.</li>
 * <li>The account's unread_notification, counted whenever one is added or read.</li>
 * <li>GET {type}/notifications/by_details/{id}: one of the account's notifications.</li>
 * <li>POST file_for_chat (multipart "file", field order_id): keeps the file and answers its URL as
 * plain text.</li>
 * <li>POST send_msg_notification (order_id, message, type): the customer of the provider's order is
 * told of the new chat message.</li>
 * </ul>
 * Tests create the account's notifications through {@link #notify}, as the server's own events
 * would.
 */
public final class NotificationRoutes {

    private static final int PAGE_SIZE = 10;
    private static final Map<Backend, NotificationRoutes> ALL = new IdentityHashMap<>();

    /** A file uploaded for the chat (or a complaint's picture, without an order). */
    public static final class ChatFile {
        public final String name, contentType, orderId;
        public final byte[] data;

        ChatFile(String name, String contentType, String orderId, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.orderId = orderId;
            this.data = data;
        }
    }

    private final Backend backend;
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<Integer, Integer> owners = new LinkedHashMap<>();
    /** The kept files by their path on the file server ("chat_files/<name>", "reports/<id>/<n>-<name>"). */
    private final Map<String, ChatFile> files = new LinkedHashMap<>();
    private final List<JsonObject> customerNotifications = new ArrayList<>();
    private HttpServer fileServer;

    private NotificationRoutes(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend b) {
        NotificationRoutes r = new NotificationRoutes(b);
        synchronized (ALL) {
            ALL.put(b, r);
        }
        for (String type : new String[]{"providers", "owners"}) {
            b.authed("GET", type + "/notifications", r::list);
            b.authed("POST", type + "/notifications/{id}/read", r::read);
            b.authed("GET", type + "/notifications/by_details/{id}", r::details);
        }
        b.authed("POST", "file_for_chat", r::upload);
        b.authed("POST", "send_msg_notification", r::sendMessageNotification);
    }

    /** The routes of that backend. */
    public static NotificationRoutes of(Backend b) {
        synchronized (ALL) {
            return ALL.get(b);
        }
    }

    // ---- what tests do ----

    /**
     * A new notification for the account, unread, created at createdAt (epoch seconds), with the
     * offer detail the app shows (content and img may be null). Returns its id.
     */
    public int notify(Backend.Account account, String clickAction, int clickId, int winchId, String title,
                      String description, String content, String img, long createdAt) {
        synchronized (backend) {
            JsonObject n = new JsonObject();
            int id = backend.nextId();
            n.addProperty("id", id);
            n.addProperty("click_id", clickId);
            n.addProperty("winch_id", winchId);
            n.addProperty("click_action", clickAction);
            n.addProperty("is_read", false);
            n.addProperty("create_at", createdAt);
            JsonObject detail = new JsonObject();
            detail.addProperty("title", title);
            detail.addProperty("description", description);
            detail.addProperty("content", content);
            detail.addProperty("img", img);
            n.add("detail", detail);
            notifications.add(n);
            owners.put(id, account.id);
            countUnread(account);
            return id;
        }
    }

    public boolean isRead(int notificationId) {
        synchronized (backend) {
            for (JsonObject n : notifications)
                if (n.get("id").getAsInt() == notificationId) return n.get("is_read").getAsBoolean();
            throw new IllegalArgumentException("no notification " + notificationId);
        }
    }

    public List<ChatFile> chatFiles() {
        synchronized (backend) {
            List<ChatFile> out = new ArrayList<>();
            for (ChatFile f : files.values()) if (f.orderId != null) out.add(f);
            return out;
        }
    }

    /** The chat messages the customers were told of, oldest first: order_id, message, type. */
    public List<JsonObject> customerNotifications() {
        synchronized (backend) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : customerNotifications) out.add(n.deepCopy());
            return out;
        }
    }

    // ---- handlers (under the backend's lock) ----

    private List<JsonObject> mine(Backend.Account account) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notifications)
            if (owners.get(n.get("id").getAsInt()) == account.id) out.add(n);
        out.sort(Comparator.comparingLong((JsonObject n) -> n.get("create_at").getAsLong()).reversed());
        return out;
    }

    private JsonObject mineById(Backend.Request req) {
        int id = req.intParam("id");
        for (JsonObject n : mine(req.account))
            if (n.get("id").getAsInt() == id) return n;
        throw new Backend.ApiError(404, "Notification not found.");
    }

    private Object list(Backend.Request req) {
        List<JsonObject> all = mine(req.account);
        int page = 1;
        try {
            if (req.query.get("page") != null) page = Math.max(1, Integer.parseInt(req.query.get("page")));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(422, "The page must be a number.");
        }
        int lastPage = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++)
            data.add(all.get(i).deepCopy());
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("last_page", lastPage);
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("pagination", pagination);
        return out;
    }

    private Object read(Backend.Request req) {
        JsonObject n = mineById(req);
        n.addProperty("is_read", true);
        countUnread(req.account);
        return Backend.ok("The notification is read.");
    }

    /** The account's unread_notification, which its profile carries (the bell's badge). */
    private void countUnread(Backend.Account account) {
        int unread = 0;
        for (JsonObject m : mine(account)) if (!m.get("is_read").getAsBoolean()) unread++;
        account.data.addProperty("unread_notification", unread);
    }

    private Object details(Backend.Request req) {
        return mineById(req).deepCopy();
    }

    /** The provider's order the chat is about. */
    private JsonObject order(Backend.Account account, int id) {
        JsonObject o = backend.orders.find(id);
        if (!Orders.is(o, "provider_id", account.id)) throw new Backend.ApiError(404, "Order not found.");
        return o;
    }

    private Object upload(Backend.Request req) throws IOException {
        Backend.Upload file = req.files.get("file");
        if (file == null) throw new Backend.ApiError(422, "The file field is required.");
        String orderId = req.require("order_id");
        try {
            order(req.account, Integer.parseInt(orderId));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(404, "Order not found.");
        }
        String name = backend.nextId() + "-" + safe(file.fileName);
        files.put("chat_files/" + name, new ChatFile(name, file.contentType, orderId, file.data));
        return new Backend.Reply(200, fileUrl("chat_files/" + name));
    }

    private static String safe(String fileName) {
        return fileName.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Keeps a complaint's picture under path ("reports/12/13") and answers the URL it is served at. */
    static String serve(Backend b, String path, Backend.Upload file) throws IOException {
        NotificationRoutes r = of(b);
        String name = safe(file.fileName);
        r.files.put(path + "-" + name, new ChatFile(name, file.contentType, null, file.data));
        return r.fileUrl(path + "-" + name);
    }

    private Object sendMessageNotification(Backend.Request req) {
        String orderId = req.require("order_id");
        String type = req.require("type");
        JsonObject o;
        try {
            o = order(req.account, Integer.parseInt(orderId));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(404, "Order not found.");
        }
        JsonObject n = new JsonObject();
        n.addProperty("order_id", orderId);
        n.addProperty("customer_id", o.getAsJsonObject("user").get("id").getAsInt());
        n.addProperty("message", req.field("message") == null ? "" : req.field("message"));
        n.addProperty("type", type);
        customerNotifications.add(n);
        return Backend.ok("The customer was notified.");
    }

    // ---- the uploaded files, served back ----

    private String fileUrl(String path) throws IOException {
        if (fileServer == null) {
            fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            fileServer.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-files");
                t.setDaemon(true);
                return t;
            }));
            fileServer.createContext("/", ex -> {
                ChatFile file;
                synchronized (backend) {
                    file = files.get(ex.getRequestURI().getPath().substring(1));
                }
                if (file == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", file.contentType);
                    ex.sendResponseHeaders(200, file.data.length == 0 ? -1 : file.data.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(file.data);
                    }
                }
                ex.close();
            });
            fileServer.start();
        }
        return "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/" + path;
    }
}
