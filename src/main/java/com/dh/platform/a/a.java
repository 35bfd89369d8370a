/*
 * Client for the channel server: a asks it to check a login, b creates an order and c looks up
 * orders. Each builds a post, and send adds the service name and POSTs it on a new thread to
 * dh_server_url. The reply's code then picks the success or failure consumer, and both are posted
 * to the main looper. Callbacks therefore always run on the main thread, even after a network
 * exception.
 */
package com.dh.platform.a;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.ResultData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The channel server's client: posts {id, service, sign, game, data} to the manifest's dh_server_url
 * off the main thread and answers on the main thread. The server answers {code, msg, data}; code 0 is success.
 */
public class a {
    private static final Gson GSON = new Gson();

    /** Checks a login's sid. */
    public void a(Activity activity, JsonObject post, b callback) {
        // The caller supplies the whole post; send only adds service, so any other top-level
        // fields must already be in it.
        send(activity, "login", post,
                data -> callback.onResult(GSON.fromJson(data, DHPlatformLoginResult.class)), callback::onFailed);
    }

    /** Creates an order. */
    public void b(Activity activity, DHPlatformPayInfo info, c callback) {
        send(activity, "order", post(GSON.toJsonTree(info)),
                data -> callback.onResult(GSON.fromJson(data, DHPlatformOrderResult.class)), callback::onFailed);
    }

    /** Gives the orders whose game order ids (memo) are among the comma-separated ids, as request 20's result. */
    public void c(Activity activity, String ids, IDHSDKCallback callback) {
        // String.valueOf sends a null ids as the text "null" rather than JSON null. On failure the
        // server's code and msg are wrapped in ResultData, so unknown ids q-8,q-9 come back inside
        // desc.
        send(activity, "query", post(new JsonPrimitive(String.valueOf(ids))),
                data -> callback.onDHSDKResult(20, 0, data.toString()),
                (code, msg) -> callback.onDHSDKResult(20, 1, new ResultData().code(code).desc(msg).toString()));
    }

    /**
     * Wraps the payload as the data member; send fills in service later.
     */
    private static JsonObject post(JsonElement data) {
        JsonObject post = new JsonObject();
        post.add("data", data);
        return post;
    }

    private void send(Activity activity, String service, JsonObject post, Consumer<JsonElement> onResult,
            BiConsumer<Integer, String> onFailed) {
        // This mutates the caller's object, so reusing a post object overwrites its service.
        post.addProperty("service", service);
        // Read on the caller's thread, so the worker needs only the string and not the activity.
        String address = DHMetaDataUtils.getString(activity, "dh_server_url");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                conn.setDoOutput(true);
                // The request body is written and closed before the reply is read; getInputStream
                // is what waits for the server.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(post.toString().getBytes(UTF_8));
                }
                JsonObject reply;
                try (Reader in = new InputStreamReader(conn.getInputStream(), UTF_8)) {
                    reply = JsonParser.parseReader(in).getAsJsonObject();
                }
                // A reply without code, or a body that is not a JSON object, throws here and lands
                // in the catch as code -1.
                int code = reply.get("code").getAsInt();
                if (code == 0) {
                    main.post(() -> onResult.accept(reply.get("data")));
                } else {
                    main.post(() -> onFailed.accept(code, reply.get("msg").getAsString()));
                }
            } catch (Exception e) {
                // Connection errors arrive as -1 with the exception text, for example a
                // ConnectException when the server is down.
                main.post(() -> onFailed.accept(-1, e.toString()));
            }
        }).start();
    }
}
