package com.dh.callback;

/** action: 0 init, 1 login, 2 pay, 3 exit, 4 logout, 5 ad, 20 query, 99 plugin; result 0 success, 1 failure. */
public interface IDHSDKCallback {
    void onDHSDKResult(int action, int result, String data);
}
