// Stand-in for the Cocos2d-x engine's activity (a host, not rebuilt): no GL view, no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /** There is no GL thread here: the task runs at once. */
    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
