/*
 * Stand-in for the Talvodex config server, which cannot be had here. Tests and the example's run
 * start it on a free port of 127.0.0.1 and point the SDK at it with the system property
 * talvodex.baseUrl. It serves each app's config from <appId>.json in the first of the folders that
 * its caller names that has one: {"devKey": ..., "config": {...}, "features": [...],
 * "variants": [{"match": {...}, "config": {...}, "features": [...]}]}.
 */
package io.talvodex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigServer {

    private final File[] dataDirs;
    private final HttpServer server;

    /**
     * The text of the app's file that each device ("appId/udid") last fetched.
     */
    private final Map<String, String> fetchedFiles = new ConcurrentHashMap<>();

    public ConfigServer(File... dataDirs) throws IOException {
        this.dataDirs = dataDirs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/user/getConfig", exchange -> handle(exchange, true));
        server.createContext("/v1/user/status", exchange -> handle(exchange, false));
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean getConfig) throws IOException {
        try {
            String appId = exchange.getRequestHeaders().getFirst("x-talvodex-appId");
            String devKey = exchange.getRequestHeaders().getFirst("x-talvodex-devKey");
            if (appId == null || devKey == null) {
                throw new RequestError(400, "Missing header x-talvodex-appId or x-talvodex-devKey");
            }
            File appFile = null;
            for (File dir : dataDirs) {
                File file = new File(dir, appId + ".json");
                if (file.isFile()) {
                    appFile = file;
                    break;
                }
            }
            if (appFile == null) {
                throw new RequestError(404, "Unknown appId " + appId);
            }
            String appText = new String(Files.readAllBytes(appFile.toPath()), StandardCharsets.UTF_8);
            JSONObject app = new JSONObject(appText);
            if (!devKey.equals(app.optString("devKey"))) {
                throw new RequestError(401, "Wrong devKey for appId " + appId);
            }

            JSONObject response = new JSONObject();
            if (getConfig) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                JSONObject chosen = chooseVariant(app, request);
                response.put("config", chosen.opt("config") != null ? chosen.opt("config") : app.opt("config"));
                response.put("features", chosen.opt("features") != null ? chosen.opt("features") : app.opt("features"));
                response.put("groups", new JSONArray());
                fetchedFiles.put(appId + "/" + request.optString("udid"), appText);
            } else {
                String query = exchange.getRequestURI().getQuery();
                String deviceId = query != null && query.startsWith("deviceId=") ? query.substring(9) : "";
                response.put("shouldUpdate", !appText.equals(fetchedFiles.get(appId + "/" + deviceId)));
            }
            JSONObject reply = new JSONObject();
            reply.put("header", header(200, "OK"));
            reply.put("response", response);
            send(exchange, 200, reply);
        } catch (RequestError e) {
            JSONObject internalError = new JSONObject();
            JSONObject reply = new JSONObject();
            try {
                internalError.put("statusCode", e.status);
                internalError.put("description", e.getMessage());
                internalError.put("dev_stack", "ConfigServer");
                reply.put("header", header(e.status, e.getMessage()).put("internalError", internalError));
            } catch (JSONException never) {
                throw new IOException(never);
            }
            send(exchange, e.status, reply);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The first variant whose every match entry equals the request's userContext value of that
     * name (customUserId counts as one), else the app itself.
     */
    private static JSONObject chooseVariant(JSONObject app, JSONObject request) throws JSONException {
        JSONObject context = request.optJSONObject("userContext");
        context = (context == null) ? new JSONObject() : new JSONObject(context.toString());
        context.putOpt("customUserId", request.opt("customUserId"));

        JSONArray variants = app.optJSONArray("variants");
        for (int i = 0; variants != null && i < variants.length(); i++) {
            JSONObject variant = variants.getJSONObject(i);
            JSONObject match = variant.getJSONObject("match");
            boolean matches = true;
            for (Iterator<String> keys = match.keys(); keys.hasNext(); ) {
                String key = keys.next();
                matches &= match.get(key).equals(context.opt(key));
            }
            if (matches) {
                return variant;
            }
        }
        return app;
    }

    private static JSONObject header(int statusCode, String statusMessage) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("statusCode", statusCode);
        header.put("statusMessage", statusMessage);
        header.put("trxId", UUID.randomUUID().toString());
        return header;
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class RequestError extends Exception {
        final int status;

        RequestError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
