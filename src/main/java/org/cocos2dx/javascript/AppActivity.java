/*
 * The game's activity. onCreate initialises NativeMgr and creates the GameUnifiedRequest that
 * turns numbered requests into SDK calls, passing itself as the result callback. Every SDK result
 * then returns here and is forwarded to JS as an onDHSDKResult event.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/** The game's activity; SDK results reach JS through onDHSDKResult. */
public class AppActivity extends Cocos2dxActivity implements IDHSDKCallback {
    public Activity activity;
    public GameUnifiedRequest gameUnifiedRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        NativeMgr.init(this);
        // The activity is both the context and the callback, so every request's result comes back
        // to onDHSDKResult below.
        gameUnifiedRequest = new GameUnifiedRequest(this, this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity is still valid.
        DHSDKHelper.getInstance().onDestroy(this);
        super.onDestroy();
    }

    public GameUnifiedRequest getUnifiedRequest() {
        return gameUnifiedRequest;
    }

    @Override
    public void onDHSDKResult(int action, int result, String data) {
        try {
            // The key order action, code, msg is what GameTest.result searches for in the printed
            // JS call.
            NativeMgr.OnCallBackToJs("onDHSDKResult",
                    new JSONObject().put("action", action).put("code", result).put("msg", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void query(String orderIds) {
        // Reuses the request path: number 20 with orderIds as data reaches DHSDKHelper.query,
        // whose answer comes back to onDHSDKResult.
        gameUnifiedRequest.onDHSDKResult(20, 0, orderIds);
    }

    public void trackEvent(String eventName, HashMap<String, Object> map) {
        DHSDKHelper.getInstance().trackEvent(eventName, map);
    }

    public void openBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
