// Stand-in for the app's API server (the real one can't be had): one reply, an HTTP status code and a JSON object body.
package server;

import com.google.gson.JsonObject;

public final class Reply {
    final int code;
    final JsonObject body;

    Reply(int code, JsonObject body) {
        this.code = code;
        this.body = body;
    }

    public static Reply ok(String msg, JsonObject payload) {
        JsonObject o = envelope(1, msg);
        o.add("payload", payload);
        return new Reply(200, o);
    }

    public static Reply ok(String msg) {
        return new Reply(200, envelope(1, msg));
    }

    public static Reply fail(String msg) {
        return new Reply(200, envelope(0, msg));
    }

    public static Reply invalid(String text) {
        JsonObject o = envelope(0, text);
        JsonObject payload = new JsonObject();
        payload.addProperty("verrors", text);
        o.add("payload", payload);
        return new Reply(422, o);
    }

    static JsonObject envelope(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }
}
