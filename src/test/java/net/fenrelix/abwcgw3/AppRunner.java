package net.fenrelix.abwcgw3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tg.net.TGData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Android's part for the start and the tests: pumps the main looper, creates the activities and
 * services the app started, answers permission requests (granting them), and reads what is on screen.
 */
public class AppRunner {
    public static BackendServer backend;

    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Starts the backend stand-in once per JVM and points the app's API client at it. */
    public static BackendServer startBackend() {
        if (backend == null) {
            backend = new BackendServer();
            try {
                backend.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(TGData.URL_PROPERTY, backend.getUrl());
        }
        return backend;
    }

    public AppRunner() {
        // A device with its shared storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Pumps the main looper (also its delayed posts) until done holds or ms of real time passed. */
    public boolean run(BooleanSupplier done, long ms) {
        long end = System.nanoTime() + ms * 1_000_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
            if (done.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
        }
    }

    @SuppressWarnings("unchecked")
    void step() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) continue;
            try {
                launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (FileDownloadService.SharedMainProcessService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 1);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) controller.pause().stop().destroy();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !activity.isFinishing() && answered.add(request)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /** The live (not finishing) activity of the given class, or null. */
    public <T extends Activity> T find(Class<T> cls) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (cls.isInstance(controller.get()) && !controller.get().isFinishing()) return cls.cast(controller.get());
        }
        return null;
    }

    /** The texts of every shown TextView in every window on screen. */
    public static List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) collect(root, texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
