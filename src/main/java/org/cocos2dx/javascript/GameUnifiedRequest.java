/*
 * Dispatches the game's numbered requests to DHSDKHelper. It implements IDHSDKCallback only to
 * receive requests, reading the first argument as the request number and data as its payload.
 * Results go to the callback given at construction, not back here.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;

/** The game's numbered requests (see NativeMgr) sent to the channel SDK; their results go to callback. */
public class GameUnifiedRequest implements IDHSDKCallback {
    private final Activity activity;
    private final IDHSDKCallback callback;

    public GameUnifiedRequest(Activity activity, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onDHSDKResult(int request, int result, String data) {
        DHSDKHelper sdk = DHSDKHelper.getInstance();
        // result is ignored; only the request number and data matter. Unknown numbers fall to the
        // default and nothing answers.
        switch (request) {
            case 0:
                sdk.init(activity, callback);
                break;
            case 1:
                sdk.login(activity, callback);
                break;
            case 2:
                // data is the pay JSON, with itemPrice in fen.
                sdk.pay(activity, data, callback);
                break;
            case 3:
                sdk.exit(activity, callback);
                break;
            case 4:
                sdk.logout(activity, callback);
                break;
            case 5:
                sdk.showAd(activity, data, callback);
                break;
            case 20:
                // data is the comma-separated game order ids, for example q-8,q-9.
                sdk.query(activity, data, callback);
                break;
            case 23:
                // Bind opens a page and passes no callback, so request 23 never produces a result.
                sdk.bindAccount(activity);
                break;
            case 99:
                sdk.callPlugin(activity, data, callback);
                break;
            default:
                break;
        }
    }

    public void setGameUserInfo(String action, String gameUserInfo) {
        DHSDKHelper.getInstance().setGameUserInfo(activity, action, gameUserInfo);
    }
}
