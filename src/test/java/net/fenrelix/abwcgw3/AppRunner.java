/*
 * Drives a Robolectric app run by hand. The constructor mounts shared storage and registers an
 * in-memory media store. launch builds an activity and records its controller for find, step and
 * teardown. run advances the main looper's clock in step with wall time and calls step on each
 * pass. step launches activities started by component, runs the download service, destroys
 * finishing activities and grants each new permission request once. startBackend starts one shared
 * server and publishes its URL through a system property.
 */
package net.fenrelix.abwcgw3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tg.net.TGData;

import java.io.File;
import java.io.FileNotFoundException;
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
    /**
     * Requests are compared by identity, so an activity's unchanged last request is answered only
     * once however many passes see it, while each new request object is still answered.
     */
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
            // The property is set only after start succeeds, so getUrl gives the address of a
            // running server.
            System.setProperty(TGData.URL_PROPERTY, backend.getUrl());
        }
        return backend;
    }

    public AppRunner() {
        // A device with its shared storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        // Registered under MediaStore's authority, so inserts, updates and file opens on media
        // URIs made through the resolver land in MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The device's media store, as far as saving a picture goes: each row and its file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insert order, and a row's id is its index plus one.
         */
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so later changes by the caller don't alter the stored row;
            // the id is the new size, so the first insert gets id 1.
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Maps the id back to an index, so id 3 updates rows.get(2); an id that insert never
            // returned throws IndexOutOfBoundsException.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // MODE_CREATE is added so that opening a row's file for writing works even though the
            // file doesn't exist yet.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        public File file(Uri uri) {
            // Each row's file sits in the cache directory, named by its id, for example media-1,
            // so tests can read back what was written.
            return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, post-create, resume and visible before
        // returning it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Pumps the main looper, its clock following real time as on a device (so delayed posts run when
     * due), until done holds or ms passed.
     */
    public boolean run(BooleanSupplier done, long ms) {
        long start = System.nanoTime(), last = start;
        while (true) {
            long now = System.nanoTime();
            // Advances the looper clock by exactly the real time since the last pass, so a 200 ms
            // run gives about 200 ms of looper time and runs the posts that fall due in it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            // step runs after idling, so the activities and services started by the posts that
            // just ran are handled in the same pass.
            step();
            // done is checked before the timeout, so a condition met on the last pass still
            // returns true; with () -> false the call simply runs for ms and returns false.
            if (done.getAsBoolean()) return true;
            // ms is converted to nanoseconds, so 200 ms becomes 200,000,000.
            if (now - start > ms * 1_000_000) return false;
            try {
                // The short sleep lets background threads, such as network calls and handler
                // threads, make progress between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    void step() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent without a component is consumed and skipped, since there is no class to
            // build.
            if (intent.getComponent() == null) continue;
            try {
                // The launch is synchronous; anything the new activity starts is picked up by this
                // same loop.
                launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Only the download library's shared main-process service is created and started, with
            // flags 0 and start id 1; any other service intent is consumed without being run.
            if (FileDownloadService.SharedMainProcessService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 1);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            Activity activity = controller.get();
            // A finishing activity is taken through pause, stop and destroy once; after that
            // isDestroyed holds, so later passes leave it alone.
            if (activity.isFinishing() && !activity.isDestroyed()) controller.pause().stop().destroy();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // answered.add returns false for a request that was already handled, and requests from
            // finishing activities are not answered at all.
            if (request != null && !activity.isFinishing() && answered.add(request)) {
                // Grants first, so that checkSelfPermission agrees with the result passed next.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested
                // permission is reported as granted.
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /** The live (not finishing) activity of the given class, or null. */
    public <T extends Activity> T find(Class<T> cls) {
        for (ActivityController<? extends Activity> controller : controllers) {
            // Returns the first match in launch order.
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
        // Once a view isn't shown, its whole subtree is skipped, since isShown also needs every
        // ancestor to be visible.
        if (!view.isShown()) return;
        // Empty texts are left out; TextView subclasses such as buttons and edit fields count as
        // well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
