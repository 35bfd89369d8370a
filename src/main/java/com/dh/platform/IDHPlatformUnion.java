/*
 * The contract a channel adapter fulfils. DHSDKHelper fetches the current adapter from DHPlatform
 * and forwards each game request to it, with pay and role data already converted from JSON. Each
 * request carries the callback for its own result, and a stored callback can also be read and
 * replaced.
 */
package com.dh.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;

/** One channel's SDK, as the game's requests reach it. */
public abstract class IDHPlatformUnion {
    public abstract String sdkVersion();

    public abstract IDHSDKCallback getDHSDKCallback();

    public abstract void setDHSDKCallback(IDHSDKCallback iDHSDKCallback);

    public abstract void setGameUserInfo(Activity activity, String action, DHPlatformGameUserInfo info);

    public abstract void init(Activity activity, IDHSDKCallback iDHSDKCallback);

    public abstract void login(Activity activity, IDHSDKCallback iDHSDKCallback);

    public abstract void pay(Activity activity, DHPlatformPayInfo order, IDHSDKCallback iDHSDKCallback);

    public abstract void logout(Activity activity, IDHSDKCallback iDHSDKCallback);

    public abstract void exit(Activity activity, IDHSDKCallback iDHSDKCallback);

    public abstract void onDestroy(Activity activity);
}
