package com.dh.platform;

import com.dh.platform.a.a;
import com.dh.platform.channel.uc.DHPlatform2uc;

/** Holds this build's channel (UC, the only one) and the channel server's client. */
public class DHPlatform {
    private static final DHPlatform INSTANCE = new DHPlatform();
    private final a sdkCfg = new a();

    public static DHPlatform getInstance() {
        return INSTANCE;
    }

    public IDHPlatformUnion getUnion() {
        return DHPlatform2uc.getInstance();
    }

    public a getSDKCfg() {
        return sdkCfg;
    }
}
