/*
 * The host's part that Robolectric leaves out: it launches the manifest's launcher activity and, as
 * Android would, starts each activity that the app asks for, running the main looper meanwhile.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Host {

    /** Starts the app as its launcher icon would, and follows it to the loaded programme list. */
    public static ActivityController<? extends Activity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (!activity.get().getClass().getSimpleName().equals("ProgramList")) {
            activity = follow(activity.get());
        }
        ListView list = activity.get().findViewById(app.getResources().getIdentifier("listPrograms", "id", app.getPackageName()));
        idleUntil(() -> list.getAdapter() != null);
        return activity;
    }

    /** Starts the activity the intent names, as Android would. */
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity that this one starts, and starts it. */
    public static ActivityController<? extends Activity> follow(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
