// Stand-in for the UC game SDK (sign-in and billing, not rebuilt here). Events reach each registered
// receiver's @Subscribe methods later, on the main thread. Pay answers unpaid unless a test asks otherwise.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();
    /** sid to UC account id, for the channel server's login check. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private final Set<SDKEventReceiver> receivers = new CopyOnWriteArraySet<>();
    private final String account = String.valueOf(100000 + new Random().nextInt(900000));
    private String sid;
    private boolean answersPaid;
    /** The last accepted params of pay or submitRoleData. */
    public SDKParams lastParams;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public static String accountOf(String sid) {
        return sid == null ? null : SESSIONS.get(sid);
    }

    public void initSdk(Activity activity, SDKParams params) {
        ParamInfo info = (ParamInfo) params.get("gameParams");
        if (info != null && info.getGameId() > 0) {
            send(1, null);
        } else {
            send(2, "no game id");
        }
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * No sign-in screen or UC server takes part here: each login makes a fresh random sid for the
     * one random account this object holds, records it for accountOf, and reports it as event 4
     * without any user action.
     */
    public void login(Activity activity, SDKParams params) {
        sid = UUID.randomUUID().toString();
        SESSIONS.put(sid, account);
        send(4, sid);
    }

    public void logout(Activity activity, SDKParams params) {
        send(sid != null ? 13 : 14, null);
        sid = null;
    }

    public void exit(Activity activity, SDKParams params) {
        send(15, "exit");
    }

    /** The user asked to switch accounts. */
    public void switchAccount() {
        send(23, account);
    }

    /** Only a test calls this. */
    public void setAnswersPaid(boolean paid) {
        answersPaid = paid;
    }

    /**
     * No payment screen appears and no money moves: pay checks only that the four named params are
     * non-null, then reports event 7 or 8 by the test flag, with an order id built from the clock.
     */
    public void pay(Activity activity, SDKParams params) {
        accept(params, "accountId", "cpOrderId", "amount", "sign");
        send(answersPaid ? 7 : 8, new OrderInfo("UC" + System.nanoTime()));
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        accept(params, "roleId", "roleName");
    }

    private void accept(SDKParams params, String... keys) {
        for (String key : keys) {
            if (params.get(key) == null) {
                throw new IllegalArgumentException("missing " + key);
            }
        }
        lastParams = params;
    }

    private void send(int event, Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method m : receiver.getClass().getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s != null && s.event() == event) {
                        m.setAccessible(true);
                        try {
                            m.invoke(receiver, m.getParameterCount() == 0 ? new Object[0] : new Object[] {arg});
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }
}
