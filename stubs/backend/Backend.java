/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the calls the app makes from its own store. The store is
 * loaded from a JSON data file, {"type": [{"id": "<24 hex>", "attribute": value, ...}], ...},
 * and changed by the POSTs:
 *   GET  classes/{type}, classes/user/user_event (the caller's own rows, by bearer token)
 *   POST classes/user/user_event, users/installation, users/anonymous, users/register
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class Backend implements HttpHandler {
    private final HttpServer server;
    private final Map<String, List<JsonObject>> store = new HashMap<>();

    private Backend(HttpServer server) {
        this.server = server;
    }

    /** Serves on 127.0.0.1 at the port (0: any free one) from the data file's rows. */
    public static Backend start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Backend backend = new Backend(server);
        backend.load(data);
        server.createContext("/", backend);
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces the store with the data file's rows; rows without timestamps get the present. */
    public synchronized void load(File data) throws IOException {
        store.clear();
        try (Reader reader = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            for (Entry<String, JsonElement> type : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                for (JsonElement row : type.getValue().getAsJsonArray()) {
                    JsonObject object = row.getAsJsonObject();
                    if (!object.has("createdAt")) {
                        object.addProperty("createdAt", now());
                        object.addProperty("updatedAt", now());
                    }
                    rows(type.getKey()).add(object);
                }
            }
        }
    }

    /** The stored rows of a type, to read or change. */
    public synchronized List<JsonObject> rows(String type) {
        List<JsonObject> rows = store.get(type);
        if (rows == null) {
            rows = new ArrayList<>();
            store.put(type, rows);
        }
        return rows;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = authorization == null ? null : find("user", "token", authorization.replace("Bearer ", ""));
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                body = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        synchronized (this) {
            if (body == null && path.equals("/classes/user/user_event")) {
                if (user == null) {
                    send(exchange, 401, error("Sign in first"));
                } else {
                    send(exchange, 200, list("user_event", "userId", user.get("anonymousId").getAsString()));
                }
            } else if (body == null && path.startsWith("/classes/")) {
                send(exchange, 200, list(path.substring("/classes/".length()), null, null));
            } else if (body != null && path.equals("/classes/user/user_event")) {
                if (user == null) {
                    send(exchange, 401, error("Sign in first"));
                } else {
                    send(exchange, 200, saved("user_event", body));
                }
            } else if (body != null && path.equals("/users/installation")) {
                send(exchange, 200, saved("installation", body));
            } else if (body != null && path.equals("/users/anonymous")) {
                send(exchange, 200, anonymous(body));
            } else if (body != null && path.equals("/users/register")) {
                register(exchange, user, body);
            } else {
                send(exchange, 404, error("Not found"));
            }
        }
    }

    /** A list reply; sponsors carry their tiers under "included". */
    private JsonObject list(String type, String key, String value) {
        JsonArray data = new JsonArray();
        JsonArray included = new JsonArray();
        for (JsonObject row : rows(type)) {
            if (key == null || value.equals(text(row, key))) {
                data.add(apiObject(type, row));
                JsonObject tier = type.equals("sponsor") ? find("tier", "id", text(row, "tierId")) : null;
                if (tier != null) {
                    included.add(apiObject("tier", tier));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.add("included", included);
        return reply;
    }

    /** Stores a posted object: a new row with a new id, or the row with the id it names. */
    private JsonObject saved(String type, JsonObject body) {
        JsonObject row = body.has("id") ? find(type, "id", body.get("id").getAsString()) : null;
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", newId());
            row.addProperty("createdAt", now());
            rows(type).add(row);
        }
        for (Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("createdAt")) {
                row.add(field.getKey(), field.getValue());
            }
        }
        row.addProperty("updatedAt", now());
        JsonObject reply = new JsonObject();
        reply.add("data", apiObject(type, row));
        return reply;
    }

    /** Signs in by anonymous id: the same id gets the same token. */
    private JsonObject anonymous(JsonObject body) {
        String anonymousId = text(body, "anonymousId");
        JsonObject user = find("user", "anonymousId", anonymousId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", newId());
            user.addProperty("anonymousId", anonymousId);
            user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            user.addProperty("username", "");
            rows("user").add(user);
        }
        return auth(user);
    }

    /** Records the caller's email and names, unless another user has that email already. */
    private void register(HttpExchange exchange, JsonObject user, JsonObject body) throws IOException {
        String email = text(body, "email");
        JsonObject owner = find("user", "email", email);
        if (user == null) {
            send(exchange, 401, error("Sign in first"));
        } else if (owner != null && owner != user) {
            send(exchange, 422, error("Email address already used"));
        } else {
            for (String field : new String[]{"email", "name", "username", "receiveNews"}) {
                if (body.has(field)) {
                    user.add(field, body.get(field));
                }
            }
            send(exchange, 200, auth(user));
        }
    }

    private static JsonObject auth(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("token", text(user, "token"));
        reply.addProperty("username", text(user, "username"));
        return reply;
    }

    private static JsonObject apiObject(String type, JsonObject row) {
        JsonObject attributes = row.deepCopy();
        attributes.remove("id");
        JsonObject object = new JsonObject();
        object.addProperty("id", text(row, "id"));
        object.addProperty("type", type);
        object.add("attributes", attributes);
        return object;
    }

    private JsonObject find(String type, String key, String value) {
        for (JsonObject row : rows(type)) {
            if (value != null && value.equalsIgnoreCase(text(row, key))) {
                return row;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(reply.toString().hashCode()) + "\"");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
