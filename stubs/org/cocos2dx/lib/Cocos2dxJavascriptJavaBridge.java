// Stand-in for the Cocos2d-x engine's JS bridge (a host, not rebuilt): prints the JS it is given.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String js) {
        System.out.println(js);
        return 0;
    }
}
