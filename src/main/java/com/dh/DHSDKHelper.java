/*
 * Routes the game's SDK requests to one of three places. Channel calls go to the adapter that
 * DHPlatform returns, after pay and role JSON are turned into entity objects by Gson. FAQ, ad,
 * bind and plugin pages open as server web pages through DHUIHelper. Order queries go to the
 * server client from getSDKCfg(). Results reach the game only through the callback passed with
 * each call.
 */
package com.dh;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.ResultData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Map;

/** The channel SDK as the game calls it: requests go to this build's channel, pages to the channel server. */
public class DHSDKHelper {
    private static final DHSDKHelper INSTANCE = new DHSDKHelper();
    private static final Gson GSON = new Gson();

    public static DHSDKHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than cached, so whatever DHPlatform.getUnion() returns at
     * that moment receives the request.
     */
    private IDHPlatformUnion union() {
        return DHPlatform.getInstance().getUnion();
    }

    public void init(Activity activity, IDHSDKCallback callback) {
        union().init(activity, callback);
    }

    public void login(Activity activity, IDHSDKCallback callback) {
        union().login(activity, callback);
    }

    public void pay(Activity activity, String payJson, IDHSDKCallback callback) {
        // Gson fills DHPlatformPayInfo by field name, so payJson keys must match those fields
        // (itemPrice in fen, such as 600); keys with no matching field are ignored.
        union().pay(activity, GSON.fromJson(payJson, DHPlatformPayInfo.class), callback);
    }

    public void logout(Activity activity, IDHSDKCallback callback) {
        union().logout(activity, callback);
    }

    public void exit(Activity activity, IDHSDKCallback callback) {
        union().exit(activity, callback);
    }

    public void setGameUserInfo(Activity activity, String action, String roleJson) {
        // The role JSON is mapped the same way, so its creation-time key must be roleCreateTime,
        // the field name, not roleCTime.
        union().setGameUserInfo(activity, action, GSON.fromJson(roleJson, DHPlatformGameUserInfo.class));
    }

    public void onDestroy(Activity activity) {
        union().onDestroy(activity);
    }

    /**
     * Returns the helper itself, so getFaq().showFaqs(...) lands on the method below.
     */
    public DHSDKHelper getFaq() {
        return this;
    }

    public void showFaqs(Activity activity, Map<String, Object> roleInfo) {
        DHUIHelper.ShowWebPage(activity, "faq", roleInfo, null);
    }

    /** The ad page; the game gets (5, 0, json) when it is closed. */
    public void showAd(Activity activity, String json, IDHSDKCallback callback) {
        // The ad JSON travels as one query parameter, so {"id":7} becomes info=%7B%22id%22%3A7%7D.
        // The dismiss hook hands back the unchanged json on any dismissal, not only the close
        // button.
        DHUIHelper.ShowWebPage(activity, "ad", Collections.singletonMap("info", json),
                () -> callback.onDHSDKResult(5, 0, json));
    }

    public void bindAccount(Activity activity) {
        DHUIHelper.ShowWebPage(activity, "bind", null, null);
    }

    public void query(Activity activity, String orderIds, IDHSDKCallback callback) {
        DHPlatform.getInstance().getSDKCfg().c(activity, orderIds, callback);
    }

    /** Request 99: {pluginName, pluginType, methodName, methodEvent, methodParam}. */
    public void callPlugin(Activity activity, String json, IDHSDKCallback callback) {
        // json must be a JSON object; an array or primitive makes getAsJsonObject throw before any
        // branch runs.
        JsonObject call = JsonParser.parseString(json).getAsJsonObject();
        // A missing methodName becomes the empty string and so falls to the failure branch.
        String method = call.has("methodName") ? call.get("methodName").getAsString() : "";
        switch (method) {
            case "showPolicyDialogByKey":
                DHUIHelper.ShowWebPage(activity, call.get("methodEvent").getAsString(), null, null);
                break;
            case "showWebviewByKey":
                // methodParam is a string that itself holds a JSON object, and its entries become
                // the page's query parameters. For example, {"areaId":"3","roleId":"r1"} under key
                // notice opens notice?areaId=3&roleId=r1.
                DHUIHelper.ShowWebPage(activity, call.get("methodEvent").getAsString(), GSON.fromJson(
                        call.get("methodParam").getAsString(), new TypeToken<Map<String, String>>() {}.getType()), null);
                break;
            case "destroyAccount":
                DHUIHelper.ShowWebPage(activity, "destroyAccount", null, null);
                break;
            default:
                // Only this branch answers; the page branches send no result. For input {} the
                // data is {"code":0,"desc":"unknown plugin call: {}","cancel":false}.
                callback.onDHSDKResult(99, 1, new ResultData().desc("unknown plugin call: " + json).toString());
        }
    }

    /** trackPlatform "log" writes logContent under the event name at logLevel: d, w or e (any other d). */
    public void trackEvent(String name, Map<String, Object> map) {
        // A missing trackPlatform is null and also returns here, so only log events are handled.
        if (!"log".equals(map.get("trackPlatform"))) {
            return;
        }
        // A missing logContent becomes the text "null". A logLevel that is missing, or that is
        // "v", reaches the default branch and logs at debug.
        String content = String.valueOf(map.get("logContent"));
        switch (String.valueOf(map.get("logLevel"))) {
            case "w":
                Log.w(name, content);
                break;
            case "e":
                Log.e(name, content);
                break;
            default:
                Log.d(name, content);
        }
    }
}
