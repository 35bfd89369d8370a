package com.dh.platform.a;

import com.dh.platform.entities.DHPlatformOrderResult;

/** The channel server's answer to an order. */
public interface c {
    void onResult(DHPlatformOrderResult result);

    void onFailed(int code, String msg);
}
