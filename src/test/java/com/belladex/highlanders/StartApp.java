/*
 * A single runnable test that starts the app from its manifest launcher entry against
 * RestaurantServer and prints what happens. It resolves the launcher activity class by name, waits
 * until the settings are saved and advances the main looper past the splash delay. It then prints
 * the served requests and both preference files, and builds the activity the splash started to
 * report its class and title.
 */
package com.belladex.highlanders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/*
* The start command (README): the plain test run skips this class, -Dtest=StartApp runs it.
* Starts the launcher activity of the manifest against the stand-in server, as a user would, and prints what happens.
* */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StandInTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the launcher intent from the manifest through the package manager, so the test
        // follows whichever activity is declared there.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launcher.getComponent().getClassName());
        // An unchecked cast, which is why the method suppresses that warning.
        Class<? extends Activity> splash = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(splash, launcher).setup().get();

        waitFor(() -> app.getSharedPreferences("Settings", 0).contains("RestaurantName"));
        // 3000 ms is the same splash delay the other tests advance by.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        System.out.println("Requests the stand-in served:");
        for (String request : server.served) System.out.println("  " + request);
        System.out.println("Settings saved: " + app.getSharedPreferences("Settings", 0).getAll());
        System.out.println("Session saved: " + app.getSharedPreferences("SilverSpoon", 0).getAll());
        // If the splash started nothing, for example after a failed settings load, next is null
        // and the following line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        System.out.println("Splash finished: " + activity.isFinishing() + "; now on screen: " + menu.getClass().getSimpleName() + " \"" + menu.getTitle() + "\"");
    }
}
