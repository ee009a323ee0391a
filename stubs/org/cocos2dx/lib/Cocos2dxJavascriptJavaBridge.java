/**
 * Stand-in for the Cocos engine's Java-to-JS bridge (the engine is not built here): logs the JS it
 * is asked to run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public final class Cocos2dxJavascriptJavaBridge {

    private Cocos2dxJavascriptJavaBridge() {
    }

    public static int evalString(String js) {
        Log.d("CocosJS", js);
        return 0;
    }
}
