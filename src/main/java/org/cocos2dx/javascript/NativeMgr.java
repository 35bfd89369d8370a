/*
 * Static bridge between the game's JavaScript layer and the Android SDK, holding the shared
 * AppActivity in app, which init must set before any method that uses it runs, or those calls
 * throw NullPointerException. Most methods forward a request to
 * app.getUnifiedRequest().onDHSDKResult as an integer action code, a zero, and a payload string
 * that is either empty, passed through, or built as JSON from numeric strings with a "{}"
 * fallback. The clipboard methods either hand the work to mJniHandler or do it here and answer
 * through OnCallBackToJs, which evaluates a NativeNotify.OnNativeNotify call on the GL thread.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.dh.DHSDKHelper;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeMgr {
    /**
     * Shared by every method except the handler branches of the clipboard methods; it stays null
     * until init runs.
     */
    public static AppActivity app;

    public static void init(AppActivity _app) {
        app = _app;
    }

    /**
     * Action code 0 with an empty payload.
     */
    public static void OnDHGameInit() {
        app.getUnifiedRequest().onDHSDKResult(
                0,
                0,
                "");
    }
    // 查询库存
    public static void OnDHGameQuery(String listItem) {

        // The item list string goes to app.query unchanged.
        app.query(listItem);
    }
    // 追踪
    public static void OnDHGameTrackEvent(String eventName, String logLevel, String logContent) {
        // trackPlatform is always "log"; only the level and content vary per call.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("trackPlatform", "log");
        map.put("logLevel", logLevel);
        map.put("logContent", logContent);
        app.trackEvent(eventName, map);
    }
    // 登录
    public static void OnDHGameLogin() throws RemoteException {
        // Action code 1 with an empty payload.
        app.getUnifiedRequest().onDHSDKResult(
                1,
                0,
                "");
    }
    // 角色信息
    public static void OnDHGameSetUserInfo(String action,
            String areaId,
            String areaName,
            String roleId,
            String roleName,
            String roleLevel,
            String rolePower,
            String roleCreateTime) throws RemoteException {
        // 上传角色信息
        // areaId: 角色所在区服ID（Integer类型）
        // areaName: 角色所在区服名称（String类型）
        // roleId: 角色ID（每个区服下面唯一）
        // roleName: 角色名称（每个区服下面唯一）
        // roleLevel: 角色等级（Integer类型）
        // roleVipLevel: 游戏内VIP等级（Integer类型）
        // roleType: 角色类型(yxb-游戏币; yb-元宝...)
        // rolePower: 角色战力（Integer类型）
        // partyId: 帮会ID（Integer类型）
        // partyName: 帮会名称（String类型）
        // roleBalance: 角色余额（Integer类型）
        // roleCreateTime: 角色创建时间（Integer类型）
        String gameUserInfo;
        // areaId, roleLevel, rolePower and roleCreateTime go through Integer.parseInt, so a value
        // such as "12.5", "" or null throws. The Throwable catch then replaces the whole payload,
        // not just the bad field. Fields the caller does not supply get fixed defaults (0, "" or
        // "无").
        try {
            gameUserInfo = new JSONObject()
                    .put("areaId", Integer.parseInt(areaId))
                    .put("areaName", areaName)
                    .put("roleId", roleId)                     // 角色ID
                    .put("roleName", roleName)                   // 角色名
                    .put("roleLevel", Integer.parseInt(roleLevel))               // 角色等级
                    .put("roleVipLevel", 0)
                    .put("roleType", "")
                    .put("rolePower", Integer.parseInt(rolePower))
                    .put("partyId", 0)
                    .put("partyName", "无")
                    .put("roleBalance", 0)
                    .put("roleCreateTime", Integer.parseInt(roleCreateTime))
                    .toString();
        } catch (Throwable e) {
            // After a failure setGameUserInfo is still called, with an empty object.
            gameUserInfo = "{}";
            e.printStackTrace();
        }
        // Goes through the gameUnifiedRequest field directly rather than getUnifiedRequest().
        app.gameUnifiedRequest.setGameUserInfo(action, gameUserInfo);
    }
    // 支付
    public static void OnDHGamePay(String accountId,
            String accountName,
            String areaId,
            String roleId,
            String currencyId,
            String currencyName,
            String itemNum,
            String orderInfo,
            String itemPrice,
            String rate,
            String ext) throws RemoteException {
        // 支付操作
        // rate 比例，如1元==10游戏币，整型
        // memo 订单描述
        // currency 冲值货币，如CNY，USD等
        String paramJson;
        // A price like "6.00" fails parseInt.
        try {
            // accountId, areaId, itemNum, itemPrice and rate must be integer strings; for example,
            // itemPrice "6" becomes 6. The currency arguments are renamed to itemId and itemName,
            // orderInfo becomes itemDesc, ext becomes memo, and currency is always CNY.
            paramJson = new JSONObject()
                    .put("accountId", Integer.parseInt(accountId))
                    .put("accountName", accountName)
                    .put("areaId", Integer.parseInt(areaId))
                    .put("roleId", roleId)
                    .put("itemId", currencyId)
                    .put("itemName", currencyName)
                    .put("itemNum", Integer.parseInt(itemNum))
                    .put("itemDesc", orderInfo)
                    .put("itemPrice", Integer.parseInt(itemPrice))
                    .put("rate", Integer.parseInt(rate))
                    .put("memo", ext)
                    .put("remark", "")
                    .put("currency", "CNY")
                    .toString();
        } catch (Throwable e) {
            paramJson = "{}";
            e.printStackTrace();
        }
        // Action code 2. A parse failure still sends the request, with "{}" as the payload.
        app.getUnifiedRequest().onDHSDKResult(
                2,
                0,
                paramJson);
    }

    /**
     * Builds one of two tools/platform plugin payloads, chosen by the userAgreement key.
     */
    public static void OnDHGameOpenExec(String userAgreement, String areaId, String roleId) {
        String paramJson;
        // These three keys open a policy dialog, and areaId and roleId are ignored. A null
        // userAgreement throws here, before any try block.
        if (userAgreement.equals("other_sdk_menu") || userAgreement.equals("dh_user_server") || userAgreement.equals("dh_user_private")) {
            try {
                paramJson = new JSONObject()
                        .put("pluginName", "tools")
                        .put("pluginType", "platform")
                        .put("methodName", "showPolicyDialogByKey")
                        .put("methodEvent", userAgreement)
                        .toString();
            } catch (Throwable e) {
                paramJson = "{}";
                e.printStackTrace();
            }
        } else {
            try {
                // methodParam is stored as a JSON string, not a nested object. For example, areaId
                // "3" and roleId "r1" give the string value {"areaId":3,"roleId":"r1"} with its
                // quotes escaped inside the outer JSON.
                String methodParam = new JSONObject()
                        .put("areaId", Integer.parseInt(areaId))
                        .put("roleId", roleId)
                        .toString();
                paramJson = new JSONObject()
                        .put("pluginName", "tools")
                        .put("pluginType", "platform")
                        .put("methodName", "showWebviewByKey")
                        .put("methodEvent", userAgreement)
                        .put("methodParam", methodParam)
                        .toString();
            } catch (Throwable e) {
                paramJson = "{}";
                e.printStackTrace();
            }
        }
        // Action code 99 is shared with OnDeleteAccount; the two payloads differ only by
        // methodName and its extra fields.
        app.getUnifiedRequest().onDHSDKResult(
                99,
                0,
                paramJson);
    }
    // 注销账号
    public static void OnDeleteAccount() {
        String paramJson;
        try {
            // Same plugin envelope as OnDHGameOpenExec, but with no methodEvent or methodParam.
            paramJson = new JSONObject()
                    .put("pluginName", "tools")
                    .put("pluginType", "platform")
                    .put("methodName", "destroyAccount")
                    .toString();
        } catch (Throwable e) {
            paramJson = "{}";
            e.printStackTrace();
        }

        app.getUnifiedRequest().onDHSDKResult(99, 0, paramJson);
    }
    // 退出游戏界面
    public static void OnDHGamedExit() {
        // Action code 3 with an empty payload.
        app.getUnifiedRequest().onDHSDKResult(
                3,
                0,
                "");
    }
    // 注销
    public static void OnDHLoginOut() {

        // Action code 4 with an empty payload.
        app.getUnifiedRequest().onDHSDKResult(
                4,
                0,
                "");
    }
    // 绑定账号
    public static void OnBindAccount() {
        // Action code 23 with an empty payload.
        app.getUnifiedRequest().onDHSDKResult(
                23,
                0,
                "");
    }
    // 广告
    public static void  OnDHGameAd(String jsonInfo) throws RemoteException {
        // Action code 5; jsonInfo is forwarded as given and is not parsed or checked here.
        app.getUnifiedRequest().onDHSDKResult(5, 0, jsonInfo);
    }
    
    public static void OnDHGamedCreateRole(String serverId, String areaName, String roleId, String roleName, String roleLevel) {}
    public static void OnDHGamedEnterGame(String serverId, String areaName, String roleId, String roleName, String roleLevel) {}
    public static void OnDHGamedReportRole(String serverId, String areaName, String roleId, String roleName, String roleLevel) {}
    public static void OnDHGamedSelectServer(String serverId, String areaName) {}
    public static void OnDHGameOpenService(String roleId, String roleName, String roleLevel) {
        // roleLevel stays a string here, unlike the integer parsing in the other role methods.
        HashMap<String, Object> jsonInfo = new HashMap<>();
        jsonInfo.put("roleId", roleId);
        jsonInfo.put("roleName", roleName);
        jsonInfo.put("roleLevel", roleLevel);
        // Opens the SDK FAQ screen on app.activity, with the role fields as its parameters.
        DHSDKHelper.getInstance().getFaq().showFaqs(app.activity,jsonInfo);
    }
    public static void OnDHGameQuerySkus(String orderId) {
        // Action code 20, with the raw orderId string as the payload.
        app.getUnifiedRequest().onDHSDKResult(20, 0, orderId);
    }
    public static void OnOpenBrowser(String url) {
        // The URL is passed unchanged to app.openBrowser.
        app.openBrowser(url);
    }
    /**
     * When this is non-null, both clipboard methods only post a message carrying a "msg" string to
     * it, and no callback to JS is sent from this class.
     */
    public static Handler mJniHandler;

    public static void copyText(String msg) {
        // The handler branch does not touch the clipboard here; the text travels in the Bundle
        // under "msg".
        if (mJniHandler != null){
            Message message = new Message();
            Bundle data = new Bundle();
            //传递消息
            data.putString("msg", msg);
            message.setData(data);
            mJniHandler.sendMessage(message);
        } else {
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Puts the text on the clipboard
            clipboard.setText(msg);
            // Replies with code 0 and echoes the copied text back to JS.
            JSONObject json = new JSONObject();
            try {
                json.put("code", 0);
                json.put("msg", msg);
                OnCallBackToJs("copyText", json);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void getClipboardText() {
        // As in copyText, a non-null handler takes the request, here with an empty "msg".
        if (mJniHandler != null){
            Message message = new Message();
            Bundle data = new Bundle();
            //传递消息
            data.putString("msg", "");
            message.setData(data);
            mJniHandler.sendMessage(message);
        } else {
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboard.getPrimaryClip();
            String msg = "";
            // An empty or missing clip leaves msg as "", and JS still receives code 0.
            if (clipData != null && clipData.getItemCount() > 0) {
                // Non-text clips (e.g. URIs) have no text
                CharSequence text = clipData.getItemAt(0).getText();
                if (text != null) {
                    msg = text.toString();
                }
                // Printed only when a clip with at least one item exists.
                System.out.println("getClipboardText: " + msg);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("code", 0);
                json.put("msg", msg);
                OnCallBackToJs("getClipboardText", json);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static final String TAG = "NativeMgr";
    /**
     * Builds a JS statement and evaluates it. The payload is wrapped in single quotes, so
     * backslashes are doubled first and quotes escaped second; reversing that order would double
     * the backslashes the quote escaping adds. For example, {"msg":"it's"} is sent as
     * '{"msg":"it\'s"}'. callType is inserted without escaping.
     */
    public static void OnCallBackToJs(String callType, JSONObject info) {
        try {
            String data = info.toString();
            // Logs every payload at error level, including clipboard text.
            Log.e("OnCallBackToJs", "callType=" + callType + ",data=" + data);
            // Escape for the single-quoted JS string literal
            String escapedData = data.replace("\\", "\\\\").replace("'", "\\'");
            final String callData = String.format("NativeNotify.OnNativeNotify('%s','%s')", callType, escapedData);
            // Evaluation is posted to the GL thread, so the JS engine is entered from its own
            // thread rather than from the caller's thread.
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(callData);
                }
            });
        } catch (Exception e){
            // Errors are only logged, and JS receives no callback for that call.
            e.printStackTrace();
            Log.e("OnCallBackToJs", "errror:callType=" + callType + ",errMsg=" + e.getMessage());
        }
    }
}
