/**
 * Stand-in for the Cocos engine's host activity (the engine is not built here): a plain dark view
 * stands for the game view, and there is no GL thread, so GL work runs on the UI thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameView = new FrameLayout(this);
        gameView.setBackgroundColor(Color.rgb(0x20, 0x20, 0x28));
        TextView label = new TextView(this);
        label.setText("Cocos game view");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        gameView.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(gameView);
        Log.d(TAG, "game view created");
    }

    public void runOnGLThread(Runnable r) {
        runOnUiThread(r);
    }
}
