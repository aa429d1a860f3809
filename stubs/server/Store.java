// Stand-in for the app's API server (the real one can't be had): all server state, kept in memory for the server's lifetime.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    public static final List<Account> accounts = new ArrayList<>();
    public static JsonObject data = new JsonObject();

    /** Stored uploads: file name ("<id>.<ext>") -> bytes. */
    static final Map<String, byte[]> files = new HashMap<>();
    /** Live tokens: token -> userId. */
    static final Map<String, Integer> tokens = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    private static int lastId = 0;

    private Store() {
    }

    public static Account account(int userId) {
        for (Account a : accounts) {
            if (a.userId == userId) {
                return a;
            }
        }
        return null;
    }

    /** One counter for all ids, starting at 1. */
    public static int nextId() {
        return ++lastId;
    }

    /**
     * Stores raw Base64, Base64 with line breaks or a data URI "data:...;base64,..." as "<id>.<ext>" and returns its URL;
     * "" for an empty content.
     */
    public static String saveFile(String content, String ext) {
        if (content == null) {
            return "";
        }
        String b64 = content.trim();
        if (b64.startsWith("data:")) {
            int comma = b64.indexOf(',');
            b64 = comma < 0 ? "" : b64.substring(comma + 1);
        }
        if (b64.isEmpty()) {
            return "";
        }
        byte[] bytes = Base64.getMimeDecoder().decode(b64);
        String name = nextId() + "." + ext;
        files.put(name, bytes);
        return "https://api-server.example/files/" + name;
    }

    /** Adds a notification (title, msg, date "yyyy-MM-dd HH:mm") for that account, newest first. */
    public static void notify(int userId, String title, String msg) {
        Account a = account(userId);
        if (a == null) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("date", now());
        n.addProperty("msg", msg);
        a.notifications.add(0, n);
    }

    /** {"currentPage":p,"lastPage":L,"list":[items of page p]} with L = max(1, ceil(n/perPage)). */
    public static JsonObject page(List<JsonObject> items, int page, int perPage) {
        int p = page < 1 ? 1 : page;
        int n = items.size();
        int last = Math.max(1, (int) ((n + (long) perPage - 1) / perPage));
        JsonArray list = new JsonArray();
        long from = (long) (p - 1) * perPage;
        for (long i = from; i < n && i < from + perPage; i++) {
            list.add(items.get((int) i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("currentPage", p);
        o.addProperty("lastPage", last);
        o.add("list", list);
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A new random token for the account. */
    static String newToken(Account a) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(t, a.userId);
        return t;
    }

    /** The account of a header "Bearer <token>" with a live token, else null. */
    static Account byAuthorization(String header) {
        String t = tokenOf(header);
        Integer id = t.isEmpty() ? null : tokens.get(t);
        return id == null ? null : account(id);
    }

    /** The token part of a header "Bearer <token>", "" when the header has another form. */
    static String tokenOf(String header) {
        if (header == null) {
            return "";
        }
        String h = header.trim();
        if (!h.startsWith("Bearer ")) {
            return "";
        }
        return h.substring("Bearer ".length()).trim();
    }
}
