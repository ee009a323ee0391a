package net.fenrelix.bridge;

import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Native to JS calls into the Cocos engine. Each call is evaluated on the engine's GL thread.
 */
public class CocosBridge {
    static AppActivity sActivity;
    static FrameLayout sNativeLayout;

    /**
     * frameLayout holds the native views laid over the game.
     */
    public static void init(AppActivity activity, FrameLayout frameLayout) {
        sActivity = activity;
        sNativeLayout = frameLayout;
    }

    public static void jsCallOnBackPressed() {
        evalJs("cc.game.emit('onBackPressed')");
    }

    public static void jsCallNetworkChanged(boolean connected, boolean wifi) {
        evalJs("cc.game.emit('onNetworkChanged', " + connected + ", " + wifi + ")");
    }

    public static void jsCallJumpToPage(String page) {
        evalJs("cc.game.emit('jumpToPage', '" + page + "')");
    }

    public static void hideNative() {
        if (sNativeLayout != null) sNativeLayout.setVisibility(View.GONE);
    }

    static void evalJs(String js) {
        LogUtils.d("CocosBridge", js);
        if (sActivity != null) sActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(js));
    }
}
