package com.dh.platform.a;

import com.dh.platform.entities.DHPlatformLoginResult;

/** The channel server's answer to a login check. */
public interface b {
    void onResult(DHPlatformLoginResult result);

    void onFailed(int code, String msg);
}
