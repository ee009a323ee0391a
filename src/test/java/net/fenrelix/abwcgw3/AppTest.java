package net.fenrelix.abwcgw3;

import android.app.Activity;

import com.tg.net.TGData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import net.fenrelix.luckycalendar.api.TGClient;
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

    /** Runs calls with TGClient's service built for url instead of the backend's. */
    static void callsTo(String url, Runnable calls) throws Exception {
        Field field = TGClient.class.getDeclaredField("luckApi");
        field.setAccessible(true);
        Object live = field.get(null);
        System.setProperty(TGData.URL_PROPERTY, url);
        field.set(null, null);
        try {
            calls.run();
        } finally {
            System.setProperty(TGData.URL_PROPERTY, backend.getUrl());
            field.set(null, live);
        }
    }

    /** A URL where nothing listens, as with the network down. */
    static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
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
