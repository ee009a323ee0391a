package net.fenrelix.abwcgw3;

import android.app.Activity;

import net.fenrelix.luckycalendar.app.DataHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests that run the app: the backend stand-in is up, and each test leaves no activity
 * alive, no saved app state (Robolectric keeps static state between tests) and the backend's offer
 * and share mode as they were.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static backend.BackendServer backend;
    protected final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startBackend() {
        backend = AppRunner.startBackend();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : runner.controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        DataHelper.spUtils.clear();
        DataHelper.saveUser(null);
        DataHelper.saveToken("");
        DataHelper.xTime = 0;
        DataHelper.sKey = "";
        DataHelper.refreshAliyun = "";
        DataHelper.setConfig(null);
        backend.setRecommendApp("net.fenrelix.partnerapp");
        backend.setConfig("aShareMode", 1);
    }
}
