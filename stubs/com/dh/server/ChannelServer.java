// Stand-in for the channel SDK's server (sign-in check, orders, web pages), not rebuilt here: a small HTTP
// server at the manifest's dh_server_url that keeps its orders in memory. It asks the UC stand-in whose a sid is.
package com.dh.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import cn.uc.gamesdk.UCGameSdk;

import com.dh.framework.utils.DHTextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ChannelServer {
    private static final String KEY = UUID.randomUUID().toString();
    private static final AtomicLong NEXT_ORDER = new AtomicLong(System.currentTimeMillis());
    private static final List<JsonObject> ORDERS = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static String address;

    public static synchronized void start(String url) throws IOException {
        if (server == null) {
            URI uri = URI.create(url);
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", ChannelServer::handle);
            server.start();
            address = url;
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.startsWith("/page/")) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            body = "<html><body><h1>" + html(path.substring(6)) + "</h1><p>"
                    + html(Objects.toString(exchange.getRequestURI().getQuery(), "")) + "</p></body></html>";
        } else {
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), UTF_8)).getAsJsonObject();
            body = answer(request.get("service").getAsString(), request.get("data")).toString();
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(String service, JsonElement data) {
        JsonObject result = new JsonObject();
        switch (service) {
            case "login":
                String account = UCGameSdk.accountOf(data.getAsJsonObject().get("sid").getAsString());
                if (account == null) {
                    return reply(101, "unknown sid", null);
                }
                result.addProperty("memo", account);
                return reply(0, "ok", result);
            case "order":
                JsonObject pay = data.getAsJsonObject();
                if (!pay.has("itemPrice")) {
                    return reply(201, "order without itemPrice", null);
                }
                String order = "DH" + NEXT_ORDER.incrementAndGet();
                int price = pay.get("itemPrice").getAsInt();
                String notifyUrl = address + "/notify";
                String uid = pay.has("sdk_memo") ? pay.get("sdk_memo").getAsString() : "";
                result.addProperty("dh_order", order);
                result.addProperty("notify_url", notifyUrl);
                result.addProperty("price", price);
                result.addProperty("sig", md5("accountId=" + uid + "amount=" + DHTextUtils.priceFenToYuan(price)
                        + "callbackInfo=" + order + "cpOrderId=" + order + "notifyUrl=" + notifyUrl + KEY));
                JsonObject kept = result.deepCopy();
                kept.addProperty("memo", pay.has("memo") ? pay.get("memo").getAsString() : "");
                ORDERS.add(kept);
                return reply(0, "ok", result);
            case "query":
                List<String> ids = Arrays.asList(data.getAsString().split(","));
                JsonArray found = new JsonArray();
                for (JsonObject held : ORDERS) {
                    if (ids.contains(held.get("memo").getAsString())) {
                        found.add(held);
                    }
                }
                return found.isEmpty() ? reply(301, "no orders for " + data.getAsString(), null)
                        : reply(0, "ok", found);
            default:
                return reply(1, "unknown service " + service, null);
        }
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
