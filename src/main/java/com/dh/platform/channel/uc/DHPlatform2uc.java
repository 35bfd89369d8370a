/*
 * Adapts the UC game SDK to the platform's union interface through a single shared instance. Each
 * public entry point stores the current activity and callback, then calls the UC SDK. Results
 * arrive later through annotated receiver methods, which forward them to the game via
 * callbackToGame with an action code (0 init, 1 login, 2 pay, 3 exit, 4 logout) and a result of 0
 * or 1. init must have succeeded before login or pay will proceed. The uid from login and the role
 * info from setGameUserInfo are kept in fields and reused when paying, and onDestroy unregisters
 * the receiver until the next init.
 */
package com.dh.platform.channel.uc;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.a.b;
import com.dh.platform.a.c;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.ResultData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class DHPlatform2uc extends IDHPlatformUnion {

    /**
     * Created eagerly, and the constructor is private, so every caller of getInstance shares this
     * one object and the state fields below.
     */
    private static final DHPlatform2uc INSTANCE = new DHPlatform2uc();

    private static final String TAG = "DHUnion#uc";

    private DHPlatform2uc() {
    }

    public static DHPlatform2uc getInstance() {
        return INSTANCE;
    }

    @Override
    public String sdkVersion() {
        return "9.8.6.0_7.8.3.1";
    }

    /**
     * Each entry point replaces this callback, so a result is delivered to whichever callback was
     * passed most recently, not necessarily the one that started the operation.
     */
    private IDHSDKCallback mCallback;

    @Override
    public IDHSDKCallback getDHSDKCallback() {
        return mCallback;
    }

    @Override
    public void setDHSDKCallback(IDHSDKCallback iDHSDKCallback) {
        Log.d(TAG, "setup");
        mCallback = iDHSDKCallback;
    }

    /**
     * The field is read once into a local so that a null written by onDestroy cannot slip in
     * between the check and the call; when no callback is set, the result is dropped silently.
     */
    private void callbackToGame(int action, int result, String data) {
        IDHSDKCallback callback = mCallback;
        if (callback != null) {
            callback.onDHSDKResult(action, result, data);
        }
    }

    /**
     * Holds the latest activity passed in; the login and pay continuations below use this field
     * rather than the activity parameter of the call that started them.
     */
    private Activity mActivity;

    /**
     * Set to true only by the init-success event and never reset, so once it is true, every later
     * init call takes the short path.
     */
    private volatile boolean isInit;
    /**
     * Read from the "uc_gameId" meta-data during init and sent as game.gameId in the login request
     * body; it stays 0 until init has run.
     */
    private volatile int mGameId;
    /**
     * Filled from loginResult.memo after a successful login; pay sends it both as the order's sdk
     * memo and as accountId, so it is null if pay runs before any login.
     */
    private volatile String mUid;

    /**
     * Written by setGameUserInfo and copied into every order by pay.
     */
    private DHPlatformGameUserInfo mGameUserInfo;

    private final SDKEventReceiver mReceiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.d(TAG, "finish init");
            isInit = true;
            callbackToGame(0, 0, "success");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.e(TAG, "failed init: " + msg);
            callbackToGame(0, 1, new ResultData().desc(msg).toString());
        }

        // Builds {"id":"","service":"","sign":"","game":{"gameId":…},"data":{"sid":…}} and hands
        // it to the config object's a call; the game hears about the login only from that call's
        // callback, not from this event itself.
        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            final JsonObject postObject = new JsonObject();
            final JsonObject userObject = new JsonObject();
            final JsonObject gameObject = new JsonObject();
            userObject.addProperty("sid", sid);
            gameObject.addProperty("gameId", mGameId);
            postObject.addProperty("id", "");
            postObject.addProperty("service", "");
            postObject.addProperty("sign", "");
            postObject.add("game", gameObject);
            postObject.add("data", userObject);
            DHPlatform.getInstance().getSDKCfg().a(mActivity, postObject, new b() {

                @Override
                public void onResult(DHPlatformLoginResult loginResult) {
                    // Any exception while storing the uid or serializing the result is turned into
                    // a login failure, so the game still gets an action-1 answer.
                    try {
                        mUid = loginResult.memo;
                        String jsonStr = new Gson().toJson(loginResult);
                        Log.d(TAG, "finish login");
                        callbackToGame(1, 0, jsonStr);
                    } catch (Throwable e) {
                        Log.e(TAG, "failed login: " + e);
                        callbackToGame(1, 1, new ResultData().desc(e.toString()).toString());
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.e(TAG, "failed login: " + code + ", " + msg);
                    callbackToGame(1, 1, new ResultData().code(code).desc(msg).toString());
                }
            });
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            Log.e(TAG, "failed login: " + msg);
            callbackToGame(1, 1, new ResultData().desc(msg).toString());
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Log.d(TAG, "finish logout");
            callbackToGame(4, 0, "success");
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.e(TAG, "failed logout");
            callbackToGame(4, 1, new ResultData().desc("ON_LOGOUT_FAILED").toString());
        }

        // Exit completion and cancellation both report action 3, with plain text data "finish" or
        // "cancel" rather than ResultData text.
        @Subscribe(event = 15)
        private void onExit(String msg) {
            Log.d(TAG, "finish exit");
            callbackToGame(3, 0, "finish");
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            Log.e(TAG, "failed exit: " + msg);
            callbackToGame(3, 1, "cancel");
        }

        // The game receives only "finish" here; the UC order id goes to the log, not to the
        // callback.
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            Log.d(TAG, "finish pay: " + orderInfo.getOrderId());
            callbackToGame(2, 0, "finish");
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            Log.e(TAG, "failed pay: " + orderInfo.getOrderId());
            // A cancelled payment carries the order id as its description and sets the cancel
            // flag, which lets the game tell it apart from other pay failures.
            callbackToGame(2, 1, new ResultData().desc(orderInfo.getOrderId()).cancel(true).toString());
        }

        // Reported to the game exactly like a completed logout (action 4, result 0).
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String id) {
            Log.d(TAG, "finish logout");
            callbackToGame(4, 0, "success");
        }

    };

    @Override
    public void setGameUserInfo(Activity activity, String action, DHPlatformGameUserInfo info) {
        Log.d(TAG, action);
        mGameUserInfo = info;
        // The info is stored before this check, so passing null clears it and a later pay
        // substitutes an empty user info.
        if (activity == null || info == null) {
            return;
        }
        // Only these three actions are forwarded to UC; any other action is just stored. Area id
        // is sent as a string, so area 3 becomes zoneId "3".
        switch (action) {
            case "LOGIN_GAME":
            case "LEVEL_UP":
            case "CREATE_ROLE":
                SDKParams sdkParams = new SDKParams();
                sdkParams.put("roleId", info.getRoleId());
                sdkParams.put("roleName", info.getRoleName());
                sdkParams.put("roleLevel", info.getRoleLevel());
                sdkParams.put("roleCTime", info.getRoleCTime());
                sdkParams.put("zoneId", String.valueOf(info.getAreaId()));
                sdkParams.put("zoneName", info.getAreaName());
                Log.d(TAG, "start report");
                // Errors from the role submission are only logged; the game receives no callback
                // for this report.
                try {
                    UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
                } catch (Throwable e) {
                    Log.e(TAG, e.toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void init(Activity activity, IDHSDKCallback iDHSDKCallback) {
        mActivity = activity;
        mCallback = iDHSDKCallback;
        Log.d(TAG, "start init");
        // 如果已经初始化，重新注册事件接收器（onDestroy 会注销它）并直接通知游戏客户端
        if (isInit) {
            Log.w(TAG, "already init");
            UCGameSdk.defaultSdk().registerSDKEventReceiver(mReceiver);
            callbackToGame(0, 0, "success");
            return;
        }
        ParamInfo gameParamInfo = new ParamInfo();
        //设置游戏ID，从 meta-data 读取
        mGameId = DHMetaDataUtils.getInt(activity, "uc_gameId");
        gameParamInfo.setGameId(mGameId);
        //设为 UCOrientation.LANDSCAPE 或是 UCOrientation.PORTRAIT
        gameParamInfo.setOrientation(DHMetaDataUtils.getBoolean(activity, "isLandScape") ?
                UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        //初始化SDK并注册事件接收器
        try {
            // The outcome of initSdk arrives through event 1 or 2. If initSdk throws, the receiver
            // is not registered, and the failure is reported with the bare exception message
            // rather than ResultData text.
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
            UCGameSdk.defaultSdk().registerSDKEventReceiver(mReceiver);
        } catch (Throwable e) {
            Log.e(TAG, "failed init: " + e);
            callbackToGame(0, 1, e.getMessage());
        }
    }

    @Override
    public void login(Activity activity, IDHSDKCallback iDHSDKCallback) {
        mActivity = activity;
        mCallback = iDHSDKCallback;
        Log.d(TAG, "start login");
        // Without a finished init, login fails at once with "Not initialized" and shows a toast;
        // with it, the outcome arrives through events 4 and 5.
        if (isInit) {
            try {
                UCGameSdk.defaultSdk().login(activity, null);
            } catch (Throwable e) {
                Log.e(TAG, "failed login: " + e);
                callbackToGame(1, 1, new ResultData().desc("登录失败：" + e.getMessage()).toString());
            }
        } else {
            Log.w(TAG, "Not initialized");
            callbackToGame(1, 1, "Not initialized");
            DHUIHelper.ShowToast(activity, "初始化未完成，请稍后再重试");
        }
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo order, IDHSDKCallback iDHSDKCallback) {
        mActivity = activity;
        mCallback = iDHSDKCallback;
        Log.d(TAG, "start pay");
        // pay likewise requires a finished init; the check runs before the order is changed.
        if (!isInit) {
            Log.w(TAG, "Not initialized");
            callbackToGame(2, 1, "Not initialized");
            return;
        }
        // The empty info created here is also stored in the field, so later pays reuse it until
        // setGameUserInfo is called.
        if (mGameUserInfo == null) {
            Log.d(TAG, "No call setGameUserInfo");
            mGameUserInfo = new DHPlatformGameUserInfo();
        }
        // 设置UID
        order.setSdk_memo(mUid);
        // 覆盖信息
        order.setGameUserInfo(mGameUserInfo);
        // The order goes to the config object's b call; its onResult maps the returned order into
        // UC pay parameters, where dh_order serves as both callbackInfo and cpOrderId and the
        // price passes through DHTextUtils.priceFenToYuan.
        DHPlatform.getInstance().getSDKCfg().b(activity, order, new c() {

            @Override
            public void onResult(DHPlatformOrderResult result) {
                SDKParams sdkParams = new SDKParams();
                sdkParams.put("callbackInfo", result.getDh_order());
                sdkParams.put("notifyUrl", result.getNotify_url());
                sdkParams.put("amount", DHTextUtils.priceFenToYuan(result.getPrice()));
                sdkParams.put("cpOrderId", result.getDh_order());
                sdkParams.put("accountId", mUid);
                sdkParams.put("signType", "MD5");
                sdkParams.put("sign", result.getSig());
                try {
                    // The payment outcome arrives through events 7 and 8; only an exception thrown
                    // here is reported from this method.
                    UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
                } catch (Throwable e) {
                    Log.e(TAG, e.toString());
                    callbackToGame(2, 1, new ResultData().desc("支付失败：" + e.getMessage()).toString());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "failed pay: " + code + ", " + msg);
                callbackToGame(2, 1, new ResultData().code(code).desc(msg).toString());
            }

        });
    }

    /**
     * The logout outcome arrives through events 13 and 14; a synchronous exception is reported at
     * once as action 4, result 1.
     */
    @Override
    public void logout(Activity activity, IDHSDKCallback iDHSDKCallback) {
        mActivity = activity;
        mCallback = iDHSDKCallback;
        Log.d(TAG, "start logout");
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
            callbackToGame(4, 1, new ResultData().desc("登出失败：" + e.getMessage()).toString());
        }
    }

    /**
     * The exit outcome arrives through events 15 and 16; a synchronous exception reports action 3
     * with "failed".
     */
    @Override
    public void exit(Activity activity, IDHSDKCallback iDHSDKCallback) {
        mActivity = activity;
        mCallback = iDHSDKCallback;
        Log.d(TAG, "start exit");
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
            callbackToGame(3, 1, "failed");
        }
    }

    /**
     * Errors from unregistering are only logged. Because mCallback is cleared here, events that
     * arrive afterwards reach no game callback.
     */
    @Override
    public void onDestroy(Activity activity) {
        // isInit is left unchanged here; init on the next activity registers the receiver again.
        mActivity = null;
        mCallback = null;
        try {
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(mReceiver);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

}
