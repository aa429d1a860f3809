// Stand-in for the app's API server (the real one can't be had): HTTPS front end, routing, token check and request log.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final boolean needsAuth;
        final Handler handler;

        Route(boolean needsAuth, Handler handler) {
            this.needsAuth = needsAuth;
            this.handler = handler;
        }
    }

    private static final Map<String, Route> routes = new HashMap<>();

    private ApiServer() {
    }

    /** Registers an endpoint; name is the path after /api/, e.g. "auth/login" or "getFarmerList". */
    public static void route(String name, boolean needsAuth, Handler h) {
        routes.put(name, new Route(needsAuth, h));
    }

    /** args: port, keystore (PKCS12), keystore password, bind address, data file. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String keystore = args[1];
        char[] pass = args[2].toCharArray();
        String bind = args[3];
        String dataFile = args[4];

        Store.data = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();

        Accounts.register();
        Content.register();
        Directory.register();
        Catalog.register();
        Teams.register();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(bind, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("API stand-in listening on https://" + bind + ":" + port + " with " + routes.size() + " routes");
        System.out.flush();
    }

    private static void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        byte[] in;
        try (InputStream is = ex.getRequestBody()) {
            in = is.readAllBytes();
        }
        String rawBody = new String(in, StandardCharsets.UTF_8);

        int code;
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        synchronized (Store.class) {
            if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                byte[] file = Store.files.get(name);
                if (file != null) {
                    code = 200;
                    out = file;
                    contentType = fileType(name);
                } else {
                    code = 404;
                    out = json(Reply.envelope(0, "No such file"));
                }
            } else {
                Reply r = dispatch(method, path, rawQuery, rawBody, ex.getRequestHeaders().getFirst("Authorization"));
                code = r.code;
                out = json(r.body);
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        String shownReply = contentType.startsWith("application/json")
                ? new String(out, StandardCharsets.UTF_8) : "<" + out.length + " bytes>";
        System.out.println(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery) + " " + code
                + " body=" + cut(rawBody) + " reply=" + cut(shownReply));
        System.out.flush();
    }

    private static Reply dispatch(String method, String path, String rawQuery, String rawBody, String auth) {
        if (path.equals("/__health")) {
            return Reply.ok("up");
        }
        if (path.equals("/__mail")) {
            return Accounts.mail(new Call(method, rawQuery, rawBody, null, ""));
        }
        Route route = path.startsWith("/api/") ? routes.get(path.substring("/api/".length())) : null;
        if (route == null) {
            return new Reply(404, Reply.envelope(0, "Unknown endpoint"));
        }
        Account user = Store.byAuthorization(auth);
        if (route.needsAuth && user == null) {
            JsonObject o = new JsonObject();
            o.addProperty("message", "Unauthenticated.");
            return new Reply(401, o);
        }
        Call call = new Call(method, rawQuery, rawBody, user, user == null ? "" : Store.tokenOf(auth));
        try {
            return route.handler.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(500, Reply.envelope(0, "Server error"));
        }
    }

    private static byte[] json(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String fileType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("png")) {
            return "image/png";
        }
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        }
        if (ext.equals("pdf")) {
            return "application/pdf";
        }
        if (ext.equals("doc")) {
            return "application/msword";
        }
        if (ext.equals("docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        return "application/octet-stream";
    }

    private static String cut(String s) {
        String one = s.replace('\n', ' ').replace('\r', ' ');
        return one.length() > 200 ? one.substring(0, 200) + "..." : one;
    }
}
