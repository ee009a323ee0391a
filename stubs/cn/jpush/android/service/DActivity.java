/**
 * Stand-in for JPush's wake-up activity (not served: io.github.jpush:jiguang-sdk:5.1.17 is the
 * server-side SDK and holds no such class). Plain activity.
 */
package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

public class DActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
