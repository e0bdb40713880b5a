// The start command (mvn -Pstart test): runs the app in Robolectric the way a phone would. It starts the stand-in
// servers, launches the manifest's MAIN/LAUNCHER activity, runs the main looper, follows every activity that the
// app starts (printing its name and saving a PNG of its screen under target/screens/) and stops after
// -Dstart.seconds (20 by default).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    /**
     * Holds every activity opened so far, in launch order; entries are never removed, so the last
     * one is what the run reports at the end.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Keeps one controller per service class name, so a repeated start of a service that is still
     * running reaches the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts the screenshots taken; its two-digit prefix keeps the PNG files sorted in the order
     * they were taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        StandIn.start();
        ShadowVpnService.setPrepareResult(null); // the user agreed to the app's VPN on this phone before
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(launch);
        // Integer.getInteger also falls back to the default when the property is not a number. The
        // deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (System.currentTimeMillis() < end) {
            // Each turn runs 100 ms of messages and delayed posts on the paused main looper. It
            // then sleeps 100 ms of real time so the app's own threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // At most one started activity and one started service are taken per turn, and later
            // ones wait for the next turn. Implicit intents with no component are taken off the
            // queue and dropped.
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null) open(next);
            Intent service = app.getNextStartedService();
            if (service != null && service.getComponent() != null) startService(service);
        }
        // This list is not empty here, because open added the launch activity before the loop
        // began.
        Activity last = running.get(running.size() - 1).get();
        screen(last, "end");
        System.out.println("[start] stopped after the time; on screen: " + last.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        System.out.println("[start] activity " + name);
        // The activity class is loaded by name and setup() runs it through create, start,
        // postCreate, resume and visible with the started intent, so its extras reach it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        // Idling lets the work posted during setup run before the screenshot is taken.
        shadowOf(Looper.getMainLooper()).idle();
        screen(controller.get(), "open");
    }

    // Robolectric records startService() but runs no service: run it as the phone would, one instance at a time.
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        System.out.println("[start] service " + name);
        ServiceController<? extends Service> controller = services.get(name);
        // A service that called stopSelf is destroyed and then rebuilt, while a running one just
        // receives the new intent. For a class not seen before the controller is null, so a new
        // one is created.
        if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) controller.destroy();
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
        }
        // Every start is delivered with no flags and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void screen(Activity activity, String when) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses a fixed 720x1280 canvas. The decor view is measured and laid out exactly to it, so
        // every screenshot has the same size whatever layout the window did itself.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names files like 03-MainActivity-open.png. The counter is incremented before use, so the
        // first file gets 01.
        File file = new File(dir, String.format("%02d-%s-%s.png", ++shots, activity.getClass().getSimpleName(), when));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen " + file);
    }
}
