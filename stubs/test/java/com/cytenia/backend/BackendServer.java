/*
 * Stand-in for the SDK's backend, a server this build can't have: one small HTTP server on this
 * machine, at the port of the settings' serverUrl. It stores every request it receives (analytics
 * events among them); it answers purchase verification and subscription checks "not valid" unless
 * a test's own call marked that token or user paid, and it refuses every CD key.
 */
package com.cytenia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    private static final String SETTINGS = "src/main/assets/cytenia_sdk_config.json";
    private static HttpServer server;
    private static final List<JSONObject> received = new ArrayList<>();
    private static final Set<String> paidTokens = new HashSet<>();
    private static final Set<String> paidUsers = new HashSet<>();

    /** Starts the server once, on the settings' port. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String url = new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS)),
                StandardCharsets.UTF_8)).getString("serverUrl");
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    /** The bodies received at a path ("/event", "/verify", ...), oldest first. */
    public static synchronized List<JSONObject> received(String path) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject request : received) {
            if (request.optString("path").equals(path)) {
                result.add(request.optJSONObject("body"));
            }
        }
        return result;
    }

    /** Forgets what was received and who paid. */
    public static synchronized void reset() {
        received.clear();
        paidTokens.clear();
        paidUsers.clear();
    }

    public static synchronized void markTokenPaid(String purchaseToken) {
        paidTokens.add(purchaseToken);
    }

    public static synchronized void markUserPaid(String userId) {
        paidUsers.add(userId);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            synchronized (BackendServer.class) {
                received.add(new JSONObject().put("path", path).put("body", body));
                switch (path) {
                    case "/event":
                        answer.put("code", 0);
                        break;
                    case "/verify":
                        answer.put("code", 0)
                                .put("productId", body.optString("productId"))
                                .put("purchaseToken", body.optString("purchaseToken"))
                                .put("valid", paidTokens.contains(body.optString("purchaseToken")));
                        break;
                    case "/subscription":
                        answer.put("code", 0)
                                .put("valid", paidUsers.contains(body.optString("userId")));
                        break;
                    case "/cdkey":
                        status = 403;
                        answer.put("code", 403).put("msg", "invalid cd key");
                        break;
                    default:
                        status = 404;
                        answer.put("code", 404).put("msg", "no such path");
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject(Map.of("code", 400, "msg", String.valueOf(e.getMessage())));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
