package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android system around the app under Robolectric, which records what an app asks of
 * the system and carries out none of it. This host plays that part and no more: it launches the
 * manifest's launcher activity, then, until nothing is pending, runs the main looper, starts and stops
 * the services the app starts, launches the activities the app starts (results go back to the caller
 * when one finishes), and answers permission requests as a user who taps Allow (or Deny, if a test says so).
 * The app's alarms fire when their time comes on the main looper's clock (see ShadowAlarmManagerOfTheSystem).
 * The device has one mounted external storage, with the public folders (Download) under its root, and
 * one back camera, which a test can show a QR code. The system's own screens (gallery, chooser) are not
 * drawn: the host keeps the last one the app opened, and a test can pick a picture in the gallery.
 */
public final class AppHost {

    private static final long QUIET_MILLIS = 600;
    private static final long MAX_SETTLE_MILLIS = 30000;
    private static final Duration CLOCK_STEP = Duration.ofMillis(100);

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, Object> answeredRequests = new HashMap<>();
    private boolean allowPermissions = true;
    private Intent systemScreen;
    private int startId;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** Launches the launcher activity with the launcher intent, as the home screen does, and settles. */
    public static AppHost launch() {
        AppHost host = new AppHost();
        // The device: alarms fire on the host's clock, one mounted external storage (Download under
        // its root), one back camera, none of it in use yet.
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backCamera.orientation = 90;
        ShadowCamera.addCameraInfo(0, backCamera);
        ShadowCameraOfTheSystem.forgetPreview();
        // The app runs in a fresh process: the support library's process-wide LocalBroadcastManager,
        // which Robolectric keeps from one test to the next, is dropped when it was made for an
        // earlier test's application (with the receivers of that test's screens).
        Object broadcasts = ReflectionHelpers.getStaticField(LocalBroadcastManager.class, "mInstance");
        if (broadcasts != null && ReflectionHelpers.getField(broadcasts, "mAppContext") != host.app) {
            ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(host.app.getPackageName());
        List<ResolveInfo> found = host.app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest declares no launcher activity");
        }
        intent.setComponent(new ComponentName(host.app.getPackageName(), found.get(0).activityInfo.name));
        host.startActivity(intent, -1);
        return host.settle();
    }

    /** From now on, permission requests are answered as the given tap. */
    public AppHost allowPermissions(boolean allow) {
        allowPermissions = allow;
        return this;
    }

    /** The last system screen (not the app's) the app opened, e.g. a chooser or the gallery; null if none. */
    public Intent systemScreen() {
        return systemScreen;
    }

    /** The person picks this picture in the gallery the current screen opened for a result, then settles. */
    public AppHost pickPicture(Uri picture) {
        shadowOf(current()).receiveResult(systemScreen, Activity.RESULT_OK, new Intent().setData(picture));
        systemScreen = null;
        return settle();
    }

    /**
     * Shows the back camera a QR code of the text: the camera's next preview frame (NV21, of the preview
     * size the app set) holds the code, dark on white, in its middle, and goes to the preview callback the
     * app set. Then settles.
     */
    public AppHost showCamera(String qrText) throws WriterException {
        Camera camera = ShadowCameraOfTheSystem.previewing();
        if (camera == null) {
            throw new IllegalStateException("No camera preview is running");
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                frame[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        // No colour: every chroma sample is neutral.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        return settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** The current activity's name and the texts a person sees on it, one a line. */
    public String describe() {
        Activity activity = current();
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append("  ").append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("  [").append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the current activity's window into a PNG file (needs Robolectric's NATIVE graphics mode). */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets the given time pass on the app's clock (timers and delayed work fire), then settles. */
    public AppHost advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return settle();
    }

    /** Presses Back on the current activity, then settles. */
    public AppHost pressBack() {
        current().onBackPressed();
        return settle();
    }

    /**
     * Runs everything the app has pending until it has been quiet for a while: main looper tasks
     * (the clock moves on to delayed ones), started services and activities, finished activities,
     * permission requests. Background threads run on their own, so quiet means nothing new for
     * QUIET_MILLIS of wall time.
     */
    public AppHost settle() {
        long deadline = System.currentTimeMillis() + MAX_SETTLE_MILLIS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            boolean busy = !looper.isIdle();
            looper.idle();
            busy |= startServices();
            busy |= startActivities();
            busy |= finishActivities();
            busy |= answerPermissions();
            if (!busy) {
                // Delayed work, on the main looper or on the app's own handler threads, waits for the
                // clock: while nothing else happens it moves on in small steps.
                looper.idleFor(CLOCK_STEP);
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MILLIS) {
                return this;
            } else {
                sleep(25);
            }
        }
        return this;
    }

    private boolean startServices() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean worked = false;
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
            worked = true;
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                // It stopped itself before this start arrived: the system ends it and starts anew.
                services.remove(name);
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            worked = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ServiceController<? extends Service> controller = services.get(name);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(name);
                controller.destroy();
                worked = true;
            }
        }
        return worked;
    }

    private boolean startActivities() {
        boolean worked = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            startActivity(started.intent, started.requestCode);
            worked = true;
        }
        return worked;
    }

    private void startActivity(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent: the system's own screens (permissions, settings, choosers, gallery)
            // are not drawn here, only kept as the last one opened; an app activity that matches is launched.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                systemScreen = intent;
                return;
            }
            component = new ComponentName(app.getPackageName(), info.activityInfo.name);
        }
        String name = component.getClassName();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass().getName().equals(name)) {
                    found = i;
                }
            }
            if (found >= 0) {
                while (stack.size() > found + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                Entry same = stack.get(found);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    same.controller.newIntent(intent);
                    same.controller.get().setIntent(intent);
                    resume(same);
                    return;
                }
                destroy(stack.remove(found));
            }
        }
        if (!stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            below.controller.pause().stop();
            below.stopped = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(name), intent);
        stack.add(new Entry(controller, requestCode));
        controller.setup();
    }

    private static void resume(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart().resume();
            entry.stopped = false;
        }
    }

    private boolean finishActivities() {
        boolean worked = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            destroy(entry);
            Entry caller = i > 0 && i - 1 < stack.size() ? stack.get(i - 1) : null;
            if (caller != null && entry.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(caller.controller.get()).callOnActivityResult(entry.requestCode,
                        shadow.getResultCode(), shadow.getResultIntent());
            }
            if (top && !stack.isEmpty()) {
                resume(stack.get(stack.size() - 1));
            }
            worked = true;
        }
        return worked;
    }

    private boolean answerPermissions() {
        boolean worked = false;
        for (Entry entry : new ArrayList<>(stack)) {
            Activity activity = entry.controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || answeredRequests.get(activity) == request) {
                continue;
            }
            answeredRequests.put(activity, request);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (allowPermissions) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(app).denyPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            worked = true;
        }
        return worked;
    }

    private void destroy(Entry entry) {
        Activity activity = entry.controller.get();
        if (entry.stopped) {
            entry.controller.destroy();
        } else if (!activity.isDestroyed()) {
            entry.controller.pause().stop().destroy();
        }
        answeredRequests.remove(activity);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        return (Class<? extends Activity>) load(name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        return (Class<? extends Service>) load(name);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No class " + name, e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
